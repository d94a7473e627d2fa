/*
 * Handles the result of a camera capture started from an EditDonationProfile screen. On success it
 * shows the captured file in the profile image, wraps the same file as a JPEG request body and
 * marks the profile as having a photo. photoFile must be set before the result arrives, or the
 * error path runs.
 */
package app.callbacks;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.EditDonationProfile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProfileCameraCallback implements ActivityResultCallback {

    public final EditDonationProfile profile;

    public ProfileCameraCallback(EditDonationProfile e) {
        profile = e;
    }

    @Override
    public final void onActivityResult(Object result) {

        // Cancelled or failed captures fall through with no change, so any earlier photo state is
        // kept.
        if (((ActivityResult)result).getResultCode() == Activity.RESULT_OK) {
            try {
                profile.profileImage.setImageURI(Uri.parse(profile.photoFile.getPath()));

                // The request body reads from the same file shown above, so the upload carries the
                // image the user just saw.
                profile.photoBody =
                        RequestBody.create(
                                profile.photoFile,
                                MediaType.parse("image/jpeg")
                        );

                // Set only after both steps above succeed; an exception in either one skips it.
                profile.hasPhoto = true;

            } catch (Exception e) {
                // Any failure, such as a null photoFile, shows a short toast instead of crashing.
                Toast.makeText(profile.context,
                        profile.getString(R.string.error_image_capture),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
