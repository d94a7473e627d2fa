/*
 * Click handler that puts the owner's gender and phone number into the Intent extras. It starts
 * the screen through the owner's resultLauncher rather than startActivity.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.AccountDetails;

// Opens the account details screen
public final class AccountDetailsClickListener implements View.OnClickListener {

    public final ProfileFragment owner;

    public AccountDetailsClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(owner.context, AccountDetails.class);
        // The extras are read from the fragment at click time, so they carry its current values.
        it.putExtra("gender", owner.gender);
        it.putExtra("mobile_phone", owner.phoneNumber);
        owner.resultLauncher.launch(it);
    }
}
