/*
 * Handles the server's reply to a request made for a BookshelfFragment. On code 200 it empties the
 * fragment's item list, refreshes the adapter and calls loadShelf. Any other code hides the
 * progress view and shows the server's msg in the warning view. A transport error broadcasts
 * BROADCAST_LOGOUT.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class BookListResponseHandler implements AppStorageHelper.ResponseListener {

    public final BookshelfFragment fragment;

    public BookListResponseHandler(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {

                // The list is emptied and the adapter notified before loadShelf runs, so the old
                // rows are gone first.
                fragment.bookItems.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.loadShelf();

            } else {
                fragment.progressLayout.setVisibility(View.GONE);
                fragment.warningText.setText(response.getString("msg"));
                fragment.warningLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject response) {
        LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
