/*
 * Click handler for the catalogue's close-info button that hides infoContainer.
 */
package app.books;

import android.view.View;

public final class InfoCloseListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public InfoCloseListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Remove from layout completely
        fragment.infoContainer.setVisibility(View.GONE);
    }
}
