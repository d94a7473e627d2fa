/*
 * Requests the next search page when the endless-scroll base class calls onLoadMore.
 */
package app.books;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.scroll.EndlessScrollListener;

public final class SearchScrollListener extends EndlessScrollListener {

    public final SearchFragment fragment;

    public SearchScrollListener(SearchFragment f, int lowerBoundary, LinearLayoutManager lm) {
        super(lowerBoundary, lm);
        fragment = f;
    }

    @Override
    public void onLoadMore() {
        // Loads only while rows remain and no request is pending. With loadedCount 50 and
        // totalRows 120 it moves to page 2.
        if (fragment.loadedCount < fragment.totalRows && !fragment.loading) {
            fragment.page += 1;
            fragment.fetchResults();
        }
    }
}
