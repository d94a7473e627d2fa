/*
 * Swipe-to-refresh for UserQuotes: sets page back to 1 and calls loadQuotes. Unlike the other
 * refresh listeners here, it clears no list itself.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.UserQuotes;

public final class QuotesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final UserQuotes quotes;

  @Override
  public void onRefresh() {
    quotes.page = 1;
    quotes.loadQuotes();
  }

  public QuotesRefreshListener(UserQuotes userQuotes) {
    this.quotes = userQuotes;
  }
}
