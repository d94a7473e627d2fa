/*
 * Swipe-to-refresh handler that resets PublisherContent to page 1 with zero counts and an emptied
 * list, then loads content again.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.PublisherContent;

public final class PublisherContentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	public final PublisherContent content;

	public PublisherContentRefreshListener(PublisherContent content) {
		this.content = content;
	}

	@Override
	public final void onRefresh() {
		this.content.swipeRefresh.setRefreshing(false);
		this.content.page = 1;
		this.content.totalCount = 0;
		this.content.loadedCount = 0;
		this.content.contents.clear();
		// The adapter is told of the cleared list before loadContent runs.
		this.content.adapter.notifyDataSetChanged();
		this.content.loadContent();
	}
}
