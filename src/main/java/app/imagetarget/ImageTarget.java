/*
 * Adds no members of its own. Implementers supply Material's TransformationCallback for an
 * ImageView.
 */
package app.imagetarget;

import android.widget.ImageView;

import com.google.android.material.animation.TransformationCallback;

public interface ImageTarget extends TransformationCallback<ImageView> {

}
