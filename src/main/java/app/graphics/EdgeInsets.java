/*
 * Value type holding four integer edge offsets, with conversions from a Rect and to the platform
 * Insets. The factory reuses one shared all-zero instance. Equality and hashing compare all four
 * fields, so a shared zero and a freshly built zero still compare equal.
 */
package app.graphics;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * Immutable left, top, right and bottom insets.
 */

public final class EdgeInsets {
    public static final EdgeInsets ZERO = new EdgeInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static EdgeInsets of(int left, int top, int right,
            int bottom) {
        // Every all-zero request returns the shared ZERO without allocating, while each non-zero
        // call builds a new object.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return ZERO;
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check rejects null and every other type.
        if (obj == null || EdgeInsets.class != obj.getClass()) {
            return false;
        }
        EdgeInsets other = (EdgeInsets) obj;
        if (this.bottom != other.bottom) {
            return false;
        }
        if (this.left != other.left) {
            return false;
        }
        if (this.right != other.right) {
            return false;
        }
        if (this.top != other.top) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier hash over left, top, right and bottom in that order, so (1,2,3,4)
        // gives ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Output reads Insets{left=1, top=2, right=3, bottom=4}.
        sb.append("Insets{left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append('}');
        return sb.toString();
    }

    public static EdgeInsets ofRect(Rect rect) {
        // Copies the rect's four coordinates directly as inset widths, so an all-zero Rect yields
        // ZERO.
        return EdgeInsets.of(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final Insets toPlatformInsets() {
        // android.graphics.Insets is available only from API level 29.
        return Insets.of(left, top, right, bottom);
    }
}
