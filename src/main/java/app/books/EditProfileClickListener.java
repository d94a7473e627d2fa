/*
 * Click handler that opens the EditDonationProfile activity with no extras, starting it from the
 * owner's context rather than through the fragment.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.EditDonationProfile;

public final class EditProfileClickListener implements View.OnClickListener {
    public final ProfileFragment owner;

    public EditProfileClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(owner.context, EditDonationProfile.class);
        owner.context.startActivity(it);
    }
}
