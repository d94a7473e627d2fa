/*
 * Builds a color filter that clears every pixel it draws over, using the blend-mode API on Android
 * Q and later and the Porter-Duff API on older releases.
 */
package app.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public final class ColorFilters {

    /**
     * Returns a new ColorFilter which clears the drawn pixels.
     */
    public static ColorFilter createBlendFilter() {
        // BlendModeColorFilter exists only from API level 29, so older devices take the
        // PorterDuffColorFilter branch instead. Both branches pair a transparent color with CLEAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.CLEAR;
            if (blendMode != null) {
                ColorFilter blendModeColorFilter = new BlendModeColorFilter(Color.TRANSPARENT,
                        blendMode);
                return blendModeColorFilter;
            }
        } else {
            PorterDuff.Mode mode = PorterDuff.Mode.CLEAR;
            if (mode != null) {
                ColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.TRANSPARENT,
                        mode);
                return porterDuffColorFilter;
            }
        }
        return null;
    }
}
