/*
 * Switches the search page to its word tab, but only when the word fragment exists and the shared
 * active flag is true. It then sets the flag to false, restyles both tab buttons, and in one
 * transaction shows the word fragment and hides the generic fragment. With no word fragment it
 * shows the keyword-empty snackbar instead.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.SearchPage;

public final class SearchWordTabClick implements View.OnClickListener {
    public final SearchPage page;

    public SearchWordTabClick(SearchPage searchPage) {
        this.page = searchPage;
    }

    @Override
    public final void onClick(View view) {
        if (this.page.wordFragment != null) {
            // A false active flag means the word tab is already selected, since the generic tab's
            // handler sets it to true, so a repeated tap here does nothing.
            if (this.page.active) {
                this.page.active = !this.page.active;
                this.page.wordButton.setBackground(this.page.self.getDrawable(R.drawable.search_word_selected));
                this.page.wordTitle.setTextColor(this.page.self.getColor(R.color.white));
                this.page.genericButton.setBackground(this.page.self.getDrawable(R.drawable.search_generic_default));
                this.page.genericTitle.setTextColor(this.page.self.getColor(R.color.primary_dark_color));
                this.page.fragmentTransaction = this.page.getSupportFragmentManager().beginTransaction();
                this.page.fragmentTransaction.show(this.page.wordFragment);
                this.page.fragmentTransaction.hide(this.page.genericFragment);
                this.page.fragmentTransaction.commit();
              return;
            }
            return;
        }
        Snackbar.make(this.page.mainContainer, this.page.getString(R.string.error_keyword_empty), Snackbar.LENGTH_SHORT).show();
    }
}
