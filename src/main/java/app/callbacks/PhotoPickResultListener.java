/*
 * Receives the result of picking the ID card photo for sign-up. On RESULT_OK it loads the returned
 * image URI with Picasso, fitted, center-cropped and with rounded corners, into idCardImage, and
 * marks hasIdCardImage.
 */
package app.callbacks;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;
import id.weldelin.kbk1911494.main.SignUpEx;

public final class PhotoPickResultListener implements ActivityResultCallback {
    public final SignUpEx signUpActivity;
    public PhotoPickResultListener(SignUpEx signUpActivity) {
        this.signUpActivity = signUpActivity;
    }
    @Override
    public final void onActivityResult(Object o) {
        // The class implements the raw ActivityResultCallback type, so the result arrives as
        // Object and must be cast.
        ActivityResult result = (ActivityResult) o;
        // A cancelled pick leaves the photo and flag untouched.
        if(result.getResultCode() == Activity.RESULT_OK) {
            Picasso picasso = Picasso.get();
            Uri data = result.getData().getData();
            RequestCreator requestCreator = picasso.load(data);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.transform(new RoundedCornersTransformation(12));
            requestCreator.into(this.signUpActivity.idCardImage, null);
            // Set as soon as loading is requested, without waiting for the image to finish
            // loading.
            this.signUpActivity.hasIdCardImage = true;
        }
    }
}
