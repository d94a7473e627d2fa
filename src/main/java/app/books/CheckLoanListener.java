package app.books;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

/**
 * Handles the response that checks whether a book may be opened. Code 200 opens the reader with
 * the shelf book's JSON and read_mode false; any other code shows the server message.
 */
public final class CheckLoanListener implements AppStorageHelper.ResponseListener {

    /**
     * This JSON is passed to the reader unchanged as the "data" extra.
     */
    public final String bookJson;
    public final BookshelfFragment.BookAdapter bookAdapter;

    public CheckLoanListener(BookshelfFragment.BookAdapter bookAdapter, String bookJson) {

        this.bookAdapter = bookAdapter;
        this.bookJson = bookJson;

    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A missing "code" goes to the catch, so neither the reader nor a message appears.
            if (response.getInt("code") == 200) {

                Intent intent = new Intent(bookAdapter.context, Reader.class);
                intent.putExtra("read_mode", false);
                intent.putExtra("data", bookJson);
                bookAdapter.context.startActivity(intent);

            } else {
                // A reply without "msg" throws into the catch, and nothing is shown.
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
