/*
 * Pairs a bitmap with an int color, both held in public mutable fields.
 */
package app.cover;

import android.graphics.Bitmap;

public final class ColoredBitmap {
    public Bitmap bitmap;
    public int color;

    public ColoredBitmap(Bitmap bitmap, int color)
    {
        this.bitmap = bitmap;
        this.color = color;
    }
}
