/*
 * Loads the next page of BooksRead when EndlessScrollListener reports that the end of the list is
 * near. Nothing is loaded once loaded reaches count, or while a load is already running.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.scroll.EndlessScrollListener;

import id.weldelin.kbk1911494.main.BooksRead;

public final class BooksReadScrollListener extends EndlessScrollListener {

  public final BooksRead read;

  @Override
  public void onLoadMore() {
    if (read.loaded < read.count && !read.loading) {
      read.page++;
      read.loadBooks();
    }
  }

  public BooksReadScrollListener(BooksRead booksRead, int threshold, LinearLayoutManager llm) {
    super(threshold, llm);
    this.read = booksRead;
  }
}
