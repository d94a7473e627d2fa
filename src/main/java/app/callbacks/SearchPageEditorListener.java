/*
 * Runs a search when the keyboard's search action fires on the SearchPage keyword field. It stores
 * the text, hides the keyboard and clears focus. On the first search, a non-empty keyword creates
 * the GENERIC and WORD SearchFragments and shows them. Later searches reuse both fragments through
 * startNewSearch.
 */
package app.callbacks;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.books.SearchFragment;

import id.weldelin.kbk1911494.main.SearchPage;

public final class SearchPageEditorListener implements TextView.OnEditorActionListener {

  public final SearchPage page;

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      page.keyword = page.keywordField.getText().toString();
      InputMethodManager in = (InputMethodManager) page.apiClient.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
      in.hideSoftInputFromWindow(page.keywordField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      page.keywordField.clearFocus();

      // An empty field still hides the keyboard but starts no search.
      if (page.keyword.length() > 0) {

        if (page.firstSearch) {
          page.firstSearch = false;
          page.genericFragment = SearchFragment.newInstance("GENERIC", page.keyword);
          page.wordFragment = SearchFragment.newInstance("WORD", page.keyword);
          page.showFragments();
        } else {
          page.genericFragment.startNewSearch(page.keyword);
          page.wordFragment.startNewSearch(page.keyword);
        }

      }

      return true;

    }

    // Other editor actions return false, so the field handles them as usual.
    return false;
  }

  public SearchPageEditorListener(SearchPage searchPage) {
    this.page = searchPage;
  }
}
