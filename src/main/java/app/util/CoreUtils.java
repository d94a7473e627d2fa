package app.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import kotlin.ExceptionsKt;

/**
 * Collection of utility methods.
 */

public final class CoreUtils implements Lifecycle {
    /**
     * With no original exception, a failure from close propagates to the caller. Otherwise any
     * Throwable from close is caught and added to the original as suppressed, so this path never
     * throws.
     */
    public final static void closeWithSuppressed(Closeable resource, Throwable originalException)
            throws IOException {
        if (resource == null) {
            return;
        }

        if (originalException == null) {
            resource.close();
        } else {
            try {
                resource.close();
            } catch (Throwable th) {
                ExceptionsKt.addSuppressed(originalException, th);
            }
        }
    }

    /**
     * Computes n choose k, multiplying n down to the larger of k and n-k while dividing by 1, 2, 3
     * and so on. Each division is exact because a product of t consecutive integers is divisible
     * by t!. For example, binomial(5, 2) gives 5/1 = 5, then 20/2 = 10. Intermediate products must
     * fit in an int.
     */
    public static int binomial(int n, int k) {
        int minimum = n - k;
        if (minimum > k) {
            minimum = k;
            k = n - k;
        }
        int result = 1;
        int i = 1;
        for (; n > k; n--) {
            result *= n;
            if (i <= minimum) {
                result /= i;
                i++;
            }
        }
        for (; i <= minimum; i++) {
            result /= i;
        }
        return result;
    }

    /**
     * Computes a combinatorial value from the given widths.
     */
    public static int countWays(int[] balls, int maxWidth, boolean noNarrow) {
        int n = 0;
        for (int width : balls) {
            n += width;
        }
        int ways = 0;
        int m = 0;
        // The last entry of balls is never iterated. After the inner loop, j equals balls[i] when
        // it is at least 1, so n drops by that width. When it is 0, n still drops by 1.
        for (int i = 0, last = balls.length - 1; i < last; i++) {
            int mask = 1 << i;
            m |= mask;
            int j = 1;
            // Bit i of m is set only while j == 1. The update clears it, so m == 0 for every later
            // j of each entry.
            for (; j < balls[i]; j++, m &= ~mask) {
                int n2 = n - j;
                int remaining = balls.length - i;
                int balls1 = remaining - 2;
                int paths = binomial(n2 - 1, balls1);
                if (noNarrow && m == 0) {
                    final int k = remaining - 1;
                    if (n2 - k >= k)
                        paths -= binomial(n2 - remaining, balls1);
                }
                if (remaining - 1 > 1) {
                    int tmp = 0;
                    for (int m0 = n2 - balls1; m0 > maxWidth; m0--)
                        tmp += binomial(n2 - m0 - 1, remaining - 3);
                    paths -= (last - i) * tmp;
                } else if (n2 > maxWidth) {
                    paths--;
                }
                ways += paths;
            }
            n -= j;
        }
        return ways;
    }

    /**
     * Returns false for null, and only accepts a content scheme whose authority is the media
     * store.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) &&
                MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Ensures that an expression checking an argument is true.
     */
    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the argument, throwing if it is null.
     */
    public static Object requireNotNull(Object o) {
        Objects.requireNonNull(o, "Argument must not be null");
        return o;
    }

    /**
     * Returns the simple name of the object's class.
     */
    public static final String simpleNameOf(Object obj) {
        return obj.getClass().getSimpleName();
    }

    /**
     * Returns the hex string of the identityHashCode.
     */
    public static final String identityHashHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    @Override
    public void addListener(LifecycleListener value) {
        value.onStart();
    }

    @Override
    public void removeListener(LifecycleListener value) {

    }
}
