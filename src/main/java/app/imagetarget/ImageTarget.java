package app.imagetarget;

import android.widget.ImageView;

import app.callback.ImageCallback;

/**
 * Callback whose target type is fixed to ImageView.
 */
public interface ImageTarget extends ImageCallback<ImageView> {

}
