package app.books;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import common.BroadcastSender;

import org.json.JSONObject;

/**
 * Handles the response that checks whether a book may be opened. Code 200 opens the reader for
 * bookId with read_mode false; any other code shows the server message.
 */
public final class ReaderOpenResponseHandler implements AppStorageHelper.ResponseListener {

    public final String bookId;
    public final BookshelfFragment.BookAdapter bookAdapter;

    public ReaderOpenResponseHandler(BookshelfFragment.BookAdapter bookAdapter, String bookId) {

        this.bookAdapter = bookAdapter;
        this.bookId = bookId;

    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (response.getInt("code") == 200) {

                Intent intent = new Intent(bookAdapter.context, Reader.class);
                intent.putExtra("read_mode", false);
                intent.putExtra("data", bookId);
                bookAdapter.context.startActivity(intent);

            } else {
                Toast.makeText(bookAdapter.context, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject response) {
        // Errors are treated as an expired session.
        LocalBroadcastManager.getInstance(bookAdapter.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
