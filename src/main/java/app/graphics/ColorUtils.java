/*
 * Color arithmetic on packed ARGB ints. compositeColors draws one color over another by computing
 * the result alpha first and passing it to blendChannel for each channel, and withAlpha swaps the
 * alpha byte.
 */
package app.graphics;

import android.graphics.Color;

public final class ColorUtils {

    public static final ThreadLocal<double[]> tempDoubles = new ThreadLocal<>();

    /**
     * Composite two potentially translucent colors over each other and returns the result.
     */
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // Both alphas at 128 give 255 - 127*127/255 = 255 - 63 = 192.
        int a = 255 - (255 - fgAlpha) * (255 - bgAlpha) / 255;

        int r = blendChannel(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, a);
        int g = blendChannel(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, a);
        int b = blendChannel(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    public static int blendChannel(int fc, int fca, int bc, int bca, int a) {
        // a is zero only when both alphas are zero, and returning here avoids dividing by zero.
        if (a == 0) {
            return 0;
        }
        int bc0 = bc * bca;
        int fc0 = fc * 255 * fca;
        int fca0 = 255 - fca;
        int a0 = a * 255;
        // A red foreground (255) at alpha 128 over opaque black with a = 255 gives 255*255*128 /
        // 65025 = 128.
        return (fca0 * bc0 + fc0) / a0;
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // 0xFF112233 with alpha 0x80 gives 0x80112233.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
