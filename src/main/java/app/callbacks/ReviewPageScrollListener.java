/*
 * Loads the next page of reviews for ReviewPage when EndlessScrollListener signals the end of the
 * list. It does so only when no load is running and loadedCount is below totalCount.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.scroll.EndlessScrollListener;

import id.weldelin.kbk1911494.main.ReviewPage;

public final class ReviewPageScrollListener extends EndlessScrollListener {

  public final ReviewPage page;

  @Override
  public void onLoadMore() {
    if (!page.loading && page.loadedCount < page.totalCount) {

      page.page++;
      page.loadReviews();
    }
  }

  public ReviewPageScrollListener(ReviewPage rp, int threshold, LinearLayoutManager layoutManager) {
    super(threshold, layoutManager);
    this.page = rp;
  }
}
