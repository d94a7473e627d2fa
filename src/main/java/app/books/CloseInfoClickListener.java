/*
 * Hides the owning donation fragment's info container, removing it from the layout, whenever the
 * attached view is clicked.
 */
package app.books;

import android.view.View;

public final class CloseInfoClickListener implements View.OnClickListener {

    public final DonationPointFragment owner;

    public CloseInfoClickListener(DonationPointFragment o) {
        owner = o;
    }

    @Override
    public void onClick(View view) {
        owner.infoContainer.setVisibility(View.GONE);
    }
}
