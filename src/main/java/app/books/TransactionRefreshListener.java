/*
 * Reloads the transaction list from page 1 on a swipe gesture. The spinner is stopped at once and
 * the list is emptied and redrawn before loadTransactions runs.
 */
package app.books;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Objects;

public final class TransactionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final TransactionListFragment owner;

    public TransactionRefreshListener(TransactionListFragment o) {
        owner = o;
    }

    @Override
    public void onRefresh() {
        owner.swipeRefreshLayout.setRefreshing(false);
        owner.transactions.clear();
        owner.adapter.notifyDataSetChanged();
        owner.page = 1;
        Objects.requireNonNull(owner).loadTransactions();
    }
}
