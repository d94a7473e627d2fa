/*
 * Restarts the catalogue with the typed text as its keyword when the keyboard's search action
 * fires. It resets paging and the item list, hides the keyboard and requests page 1.
 */
package app.books;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Triggers a keyword search when the IME search action is fired. */
public final class KeywordSearchListener implements TextView.OnEditorActionListener {

    public final DonationCatalogueFragment fragment;

    public KeywordSearchListener(DonationCatalogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Text is taken as typed. An empty field gives an empty keyword, so the request goes
            // out without a keyword parameter and lists the whole catalogue.
            fragment.keyword  = fragment.keywordInput.getText().toString();
            fragment.page     = 1;
            fragment.total    = 0;
            fragment.loaded   = 0;

            fragment.items.clear();
            fragment.adapter.notifyDataSetChanged();

            // The input method service comes from the helper's context.
            InputMethodManager mgr =
                    (InputMethodManager) fragment.api.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(fragment.keywordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            fragment.loadCatalogue();
            return true;
        }
        // Other editor actions return false, so the editor keeps its default handling for them.
        return false;
    }
}
