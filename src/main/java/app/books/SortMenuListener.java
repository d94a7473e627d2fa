/*
 * Click handler for the catalogue's floating button that shows the sort sheet built in
 * onViewCreated.
 */
package app.books;

import android.view.View;

public final class SortMenuListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public SortMenuListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sortMenu.show();
    }
}
