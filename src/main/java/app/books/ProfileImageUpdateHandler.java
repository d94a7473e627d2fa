/*
 * Applies the server's reply to a profile photo upload. On code 200 it stores the returned url
 * under URL_PROFILE, which ProfileLoadHandler reads on later loads, and loads that URL into the
 * profile image. Any other code shows the server's msg in a snackbar.
 */
package app.books;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ProfileImageUpdateHandler implements AppStorageHelper.ResponseListener {

    public final ProfileFragment fragment;

    public ProfileImageUpdateHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {

                String imageUrl = response.getString("url");
                fragment.appStorage.prefsEditor.putString("URL_PROFILE", imageUrl);
                fragment.appStorage.prefsEditor.apply();

                RequestCreator creator = Picasso.get().load(imageUrl);
                creator.fit();
                creator.centerCrop();
                // With no placeholder, the current image stays visible until the new one is drawn.
                creator.noPlaceholder();
                creator.transform(new RoundedCornersTransformation(30));
                creator.into(fragment.profileImage, null);

            } else {

                Snackbar.make(fragment.scrollView, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport errors are ignored: no message is shown and nothing is broadcast.
     */
    @Override
    public void onError(JSONObject response) {
    }
}
