package app.callbacks;

import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;

import id.weldelin.kbk1911494.main.SignUpEx;

/**
 * Receives the camera result for the sign-up photo.
 */
public final class SignUpImageResult implements androidx.activity.result.a_2 {
    public final SignUpEx signUp;

    public SignUpImageResult(SignUpEx signUpEx) {
        this.signUp = signUpEx;
    }

    @Override
    public final void a(Object output) {
        ActivityResult activityResult = (ActivityResult) output;
        // -1 is Activity.RESULT_OK; cancelled captures leave the photo and photoTaken unchanged.
        if (activityResult.f == -1) {
            // The "data" extra is the thumbnail bitmap returned by the camera intent.
            this.signUp.photo = (Bitmap) activityResult.g.getExtras().get("data");
            this.signUp.photoView.setImageBitmap(this.signUp.photo);
            this.signUp.photoTaken = true;
        }
    }
}
