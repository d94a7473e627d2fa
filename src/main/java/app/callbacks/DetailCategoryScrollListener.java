/*
 * Endless-scroll hook for DetailCategory that asks for the next page only while items remain and
 * no load is running.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;

import id.weldelin.kbk1911494.main.DetailCategory;

import app.scroll.EndlessScrollListener;

public final class DetailCategoryScrollListener extends EndlessScrollListener {
	public final DetailCategory category;

	public DetailCategoryScrollListener(DetailCategory category,
			int visibleThreshold, LinearLayoutManager layoutManager) {
		super(visibleThreshold, layoutManager);
		this.category = category;
	}

	@Override
	public final void onLoadMore() {
		DetailCategory category = this.category;

		// Example: loadedCount 20 of totalCount 45 bumps page and loads; at 45 of 45 nothing
		// happens.
		if (category.loadedCount < category.totalCount) {
			if (!category.isLoading) {
				category.page++;
				category.loadBooks();
			}
		}
	}
}
