package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.EditDonationProfile;

import imagecache.ImageCacheStrategy;

import imageoptions.ImageCacheStrategies;

import network.FileRequestBody;
import network.MediaBody;
import network.MediaType;

public final class ProfilePhotoPickerCallback implements ActivityResultCallback {

    public final EditDonationProfile profile;

    public ProfilePhotoPickerCallback(EditDonationProfile e) {
        profile = e;
    }

    @Override
    public final void onActivityResult(Object result) {

        //Getting the Uri of the selected set and setting
        //it to the imageView

        if (((ActivityResult)result).f == Activity.RESULT_OK) {

            // A successful result can still carry no data intent; that case is ignored.
            Intent intent = ((ActivityResult)result).g;
            if (intent != null) {
                Uri filePath = intent.getData();

                try {
                    profile.photoBitmap = MediaStore.Images.Media.getBitmap(profile.context.getContentResolver(), filePath);

                    // The picked image is written to a new file so it can be uploaded like a
                    // camera photo.
                    profile.photoFile =
                            profile.apiClient.saveBitmapToFile(profile.photoBitmap, profile.apiClient.generateFileName() + ".jpg");

                    // If saving fails and returns null, no body is built and hasPhoto keeps its
                    // old value.
                    if (profile.photoFile != null) {
                        profile.photoBody =
                                (MediaBody) FileRequestBody.create(
                                        profile.photoFile,
                                        MediaType.Companion.parse("images/jpg"));

                        RequestManager glideRequests = Glide.with(profile.context);

                        // Builds the drawable request for the bitmap directly
                        RequestBuilder grb = new RequestBuilder<>(glideRequests.f, glideRequests, Drawable.class, glideRequests.g);
                        // The bitmap already in memory is loaded directly instead of reading back
                        // the saved file.
                        grb.K = profile.photoBitmap;
                        grb.M = true;
                        ImageCacheStrategy cacheStrategy = ImageCacheStrategy.DEFAULT;
                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) grb
                                .a(ImageCacheStrategies.forStrategy(cacheStrategy))
                                .h()).b()).g(R.mipmap.ic_launcher))
                                .f(cacheStrategy)).q())
                                .into(profile.profileImage);

                        // Set only after the body and preview exist, so callers can rely on
                        // photoBody being set whenever this is true.
                        profile.hasPhoto = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
