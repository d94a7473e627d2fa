/*
 * Receives the result of an image-capture activity for the sign-up screen. When the result is
 * RESULT_OK, it shows the returned bitmap in the ID card image view and marks that an image is
 * present.
 */
package app.callbacks;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import id.weldelin.kbk1911494.main.SignUpEx;

public final class SignUpImageResult implements ActivityResultCallback {
    public final SignUpEx signUp;

    public SignUpImageResult(SignUpEx signUpEx) {
        this.signUp = signUpEx;
    }

    @Override
    public final void onActivityResult(Object output) {
        ActivityResult activityResult = (ActivityResult) output;
        // Cancelled captures leave the photo and hasIdCardImage unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // The image is read from the "data" extra of the result intent as a Bitmap.
            this.signUp.selectedBitmap = (Bitmap) activityResult.getData().getExtras().get("data");
            this.signUp.idCardImage.setImageBitmap(this.signUp.selectedBitmap);
            this.signUp.hasIdCardImage = true;
        }
    }
}
