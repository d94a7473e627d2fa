/*
 * Handles a book-return action from a bookshelf row by posting that row's loan id and letting
 * BookListResponseHandler handle the reply.
 */
package app.books;

import android.view.View;

import app.adapters.LogUtil;

import okhttp3.FormBody;

public final class ReturnBookListener implements BookshelfFragment.BookAdapter.ReturnListener {
   public final BookshelfFragment presenter;

   public ReturnBookListener(BookshelfFragment presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onReturn(int position) {
      try {
         // The position indexes bookItems directly, so it must match the adapter's current list;
         // an out-of-range position ends up in the catch below.
         String value = presenter.bookItems.get(position).get("id_pinjam");
         FormBody postBody = new FormBody.Builder().add("id_pinjam", value).build();
         // The list is hidden and the progress shown until the handler receives the reply.
         presenter.swipeRefreshLayout.setVisibility(View.GONE);
         presenter.progressLayout.setVisibility(View.VISIBLE);
         presenter.apiClient.postJson("https://library.example/api/wl/returnPinjam", postBody, new BookListResponseHandler(presenter), null);
      } catch (Exception ex) {
         LogUtil.logError(ex, "[LIBRARY]");
      }

   }
}
