/*
 * Switches the search page to its generic tab, but only when the generic fragment exists and the
 * shared active flag is false. It then sets the flag to true, restyles both tab buttons, and in
 * one transaction shows the generic fragment and hides the word fragment. With no generic fragment
 * it shows the keyword-empty snackbar instead.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.SearchPage;

public final class SearchGenericTabClick implements View.OnClickListener {
    public final SearchPage page;


    @Override
    public final void onClick(View view) {
        if (this.page.genericFragment != null) {
            // A true active flag means the generic tab is already selected, so a repeated tap does
            // nothing.
            if (!this.page.active) {
                this.page.active = !this.page.active;
                this.page.genericButton.setBackground(this.page.self.getDrawable(R.drawable.search_generic_selected));
                this.page.genericTitle.setTextColor(this.page.self.getColor(R.color.white));
                this.page.wordButton.setBackground(this.page.self.getDrawable(R.drawable.search_word_default));
                this.page.wordTitle.setTextColor(this.page.self.getColor(R.color.primary_dark_color));
                this.page.fragmentTransaction = this.page.getSupportFragmentManager().beginTransaction();
                this.page.fragmentTransaction.show(this.page.genericFragment);
                this.page.fragmentTransaction.hide(this.page.wordFragment);
                this.page.fragmentTransaction.commit();
              return;
            }
            return;
        }
        Snackbar.make(this.page.mainContainer, this.page.getString(R.string.error_keyword_empty), Snackbar.LENGTH_SHORT).show();
    }

    public SearchGenericTabClick(SearchPage searchPage) {
        this.page = searchPage;
    }
}
