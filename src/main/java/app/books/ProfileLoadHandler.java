/*
 * Fills a ProfileFragment from its profile reply. On code 200 it shows and saves the name as
 * FULLNAME, shows the stored USERNAME as the email, keeps gender and phone number on the fragment,
 * and loads the photo from URL_PROFILE or a default image. It also sets the read, quote and
 * donation figures. Any other code shows a fetch-error snackbar; a transport error shows an
 * authentication error and broadcasts BROADCAST_LOGOUT.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapters.LogUtil;
import app.download.support.RoundedCornersTransformation;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ProfileLoadHandler implements AppStorageHelper.ResponseListener {

    public final ProfileFragment fragment;

    public ProfileLoadHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {

                // The user fields come from the nested data object; the counts come from the top
                // level of the reply.
                JSONObject user = response.getJSONObject("data");
                fragment.fullName.setText(user.getString("nama"));
                fragment.appStorage.prefsEditor.putString("FULLNAME", user.getString("nama"));
                fragment.appStorage.prefsEditor.apply();
                fragment.appStorage.prefsEditor.commit();
                // The email line shows the stored USERNAME, or - when none is saved; it does not
                // come from the reply.
                fragment.email.setText(fragment.appStorage.prefs.getString("USERNAME", "-"));
                fragment.gender = user.getString("gender");
                fragment.phoneNumber = user.getString("no_telepon");

                RequestCreator creator = Picasso
                        .get()
                        .load(fragment.appStorage.prefs
                                .getString("URL_PROFILE",
                                        "https://books-service.example/prod/img/profil/user.png"));

                creator.fit();
                creator.centerCrop();
                creator.placeholder(R.drawable.ic_image_placeholder);
                creator.transform(new RoundedCornersTransformation(22));
                creator.into(fragment.profileImage, null);

                fragment.booksReadText.setText(response.getString("books_read"));
                fragment.quotesText.setText(response.getString("books_quote"));
                // Resetting quoteCount to the server's count means quoteReceiver counts up from
                // this value.
                fragment.quoteCount = response.getInt("books_quote");
                fragment.donationTotal = response.getInt("total_donasi");

                // A total of zero or less leaves the entry hidden as onViewCreated set it; nothing
                // here hides it again.
                if (fragment.donationTotal > 0) {
                    fragment.donationLayout.setVisibility(View.VISIBLE);
                    fragment.divider1.setVisibility(View.VISIBLE);
                }
            } else {

                Snackbar.make(fragment.scrollView
                        , fragment.context.getString(R.string.error_fetching_data), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A missing key or a wrong type stops the update part way, and the views set before
            // the failure keep their new values.
            LogUtil.logError(e, "[BOOKSHELF]");
        }
    }

    @Override
    public void onError(JSONObject response) {

        Snackbar.make(fragment.scrollView
                , fragment.context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
