/*
 * Swipe-to-refresh handler for DetailCategory that resets its paging state to the first page and
 * reloads the book list from scratch.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.DetailCategory;

public final class DetailCategoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final DetailCategory category;

	public DetailCategoryRefreshListener(DetailCategory category) {
		this.category = category;
	}

	@Override
	public final void onRefresh() {
		this.category.refreshLayout.setRefreshing(false);
		this.category.books.clear();
		DetailCategory category = this.category;
		// With both counts at zero and page at 1, the next load starts over from the first page.
		category.totalCount = 0;
		category.loadedCount = 0;
		category.page = 1;

		// The adapter may not exist yet, so it is notified only when set.
		RecyclerView.Adapter adapter = category.categoryAdapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		this.category.loadBooks();
	}
}
