package app.books;

import android.view.View;

import app.adapters.LogUtil;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import java.util.ArrayList;

/**
 * Sends a return request for the loan at the given shelf position.
 */
public final class ReturnLoanListener implements BookshelfFragment.BookAdapter.ReturnListener {
   public final BookshelfFragment presenter;

   public ReturnLoanListener(BookshelfFragment presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onReturn(int position) {
      try {
         BookshelfFragment presenter = this.presenter;
         // The position indexes bookItems directly; an out-of-range index or missing id ends up in
         // the catch below.
         String value = presenter.bookItems.get(position).get("id_pinjam");
         ArrayList<String> encoded = new ArrayList<>();
         ArrayList<String> values = new ArrayList<>();
         // Form-encode the loan id the same way a form body builder would.
         encoded.add(HttpUrl.Companion.canonicalize("id_pinjam", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
         values.add(HttpUrl.Companion.canonicalize(value, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
         // One field, id_pinjam, sent as the encoded name and value lists.
         FormBody postBody = new FormBody(encoded, values);
         // The shelf is hidden while the request runs; BookListResponseHandler handles the result.
         presenter.swipeRefreshLayout.setVisibility(View.GONE);
         presenter.progressLayout.setVisibility(View.VISIBLE);
         presenter.apiClient.postJson("https://library.example/api/wl/returnPinjam", postBody, new BookListResponseHandler(presenter), null);
      } catch (Exception ex) {
         LogUtil.logError(ex, "[LIBRARY]");
      }

   }
}
