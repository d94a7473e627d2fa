/*
 * Picasso transformation that redraws an image with its corners rounded to a fixed radius,
 * replacing the source bitmap with the new one.
 */
package app.download.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class RoundedCornersTransformation implements Transformation
{
    public final int radius;

    public RoundedCornersTransformation(int radius)
    {
        this.radius = radius;
    }

    public final void release()
    {
    }

    /**
     * Picasso caches transformed images under this key, so it names the radius.
     */
    public final String key()
    {
        return "rounded(" + this.radius + ")";
    }

    public final Bitmap transform(Bitmap source)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // The shader fills whatever shape is drawn with source pixels, so a rounded rectangle the
        // image's size copies it with the corners cut off.
        paint.setShader(new BitmapShader(source, tileMode, tileMode));
        // ARGB_8888 keeps an alpha channel so the cut corners stay transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(bounds, this.radius, this.radius, paint);
        // output is a freshly created bitmap, so this check holds and the source is recycled, as
        // Picasso expects when a transformation returns a different bitmap.
        if (source != output)
        {
            source.recycle();
        }

        return output;
    }
}
