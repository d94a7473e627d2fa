/*
 * Handles the result of a gallery pick for EditDonationProfile. It decodes the chosen image into a
 * bitmap, writes a JPEG copy to a file through the profile's apiClient, and wraps that file as a
 * request body for upload. It then shows the bitmap as a circular image. Each step writes into
 * shared fields of the profile, and hasPhoto is raised only when the file was saved.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.EditDonationProfile;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProfilePhotoPickerCallback implements ActivityResultCallback {

    public final EditDonationProfile profile;

    public ProfilePhotoPickerCallback(EditDonationProfile e) {
        profile = e;
    }

    @Override
    public final void onActivityResult(Object result) {

        //Getting the Uri of the selected set and setting
        //it to the imageView

        if (((ActivityResult)result).getResultCode() == Activity.RESULT_OK) {

            // A RESULT_OK result that carries no data intent is ignored.
            Intent intent = ((ActivityResult)result).getData();
            if (intent != null) {
                Uri filePath = intent.getData();

                try {
                    // Decodes the whole picked image through the content resolver; if this fails,
                    // none of the later fields are touched.
                    profile.photoBitmap = MediaStore.Images.Media.getBitmap(profile.context.getContentResolver(), filePath);

                    // The file name is generateFileName plus a .jpg suffix; a null return means
                    // the bitmap was not saved.
                    profile.photoFile =
                            profile.apiClient.saveBitmapToFile(profile.photoBitmap, profile.apiClient.generateFileName() + ".jpg");

                    // When the file is null, photoBitmap stays set but photoBody, the displayed
                    // image and hasPhoto keep their earlier values.
                    if (profile.photoFile != null) {
                        profile.photoBody =
                                RequestBody.create(
                                        profile.photoFile,
                                        MediaType.parse("image/jpeg"));

                        RequestManager glideRequests = Glide.with(profile.context);

                        // Builds the drawable request for the bitmap directly
                        // The bitmap already in memory is loaded directly instead of reading back
                        // the saved file.
                        glideRequests.load(profile.photoBitmap)
                                .centerCrop().circleCrop().placeholder(R.mipmap.ic_launcher)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                                .into(profile.profileImage);

                        // Only reached after the file, the request body and the image load request
                        // are all in place.
                        profile.hasPhoto = true;
                    }

                } catch (Exception e) {
                    // Failures are only logged here; unlike the camera callback, no message is
                    // shown to the user.
                    e.printStackTrace();
                }
            }
        }
    }
}
