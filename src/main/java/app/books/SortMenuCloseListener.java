package app.books;

import android.view.View;

/** Dismisses the sort menu when its close button is tapped. */
public final class SortMenuCloseListener implements View.OnClickListener {

    public final DonationCatalogueFragment fragment;

    public SortMenuCloseListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Dismisses only; sort state and items stay as they were.
        fragment.sortMenu.dismiss();
    }
}
