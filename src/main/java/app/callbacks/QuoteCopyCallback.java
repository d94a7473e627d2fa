/*
 * Copies a quote to the clipboard once the server accepts it. It holds the ReaderQuoteHolder,
 * which supplies the reader and the quote, plus the page label. On code 200 it builds a plain-text
 * clip from the quote followed by labelled title, page, quote, author, publisher, year and ISBN
 * lines. It then shows a copied snackbar and broadcasts BROADCAST_QUOTE. Other codes show the
 * server's "msg". onError shows an authentication error and broadcasts BROADCAST_LOGOUT.
 */
package app.callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class QuoteCopyCallback implements AppStorageHelper.ResponseListener {
    public final ReaderQuoteHolder owner;
    public final String page;
    public QuoteCopyCallback(ReaderQuoteHolder owner, String page) {
        this.owner = owner;
        this.page = page;
    }
    @Override
    public final void onSuccess(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 200) {
                // Reached only on code 200, so a rejected quote never reaches the clipboard.
                ClipboardManager clipboard = (ClipboardManager)this.owner.reader.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The page label comes from this callback, while the quote text comes from the
                // holder.
                ClipData clip = ClipData.newPlainText("ReadLib",this.owner.quote+"\n\nJUDUL : "+this.owner.reader.title+"\nHALAMAN : "+this.page+"\nKUTIPAN : "+this.owner.quote+"\nPENULIS : "+this.owner.reader.author+"\nPENERBIT : "+this.owner.reader.publisher+"\nTAHUN TERBIT : "+this.owner.reader.publicationYear+"\nISBN : "+this.owner.reader.isbn);
                clipboard.setPrimaryClip(clip);
                Snackbar.make(this.owner.reader.mainContainer,this.owner.reader.getString(R.string.copy_to_clipboard),Snackbar.LENGTH_SHORT).show();
                // Sent only after the clip has been set.
                LocalBroadcastManager.getInstance(this.owner.reader.activity).sendBroadcast(new Intent("BROADCAST_QUOTE"));
            }
            else {
                Snackbar.make(this.owner.reader.mainContainer,response.getString("msg"),Snackbar.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onError(JSONObject response) {
        Snackbar.make(this.owner.reader.mainContainer,this.owner.reader.getString(R.string.error_authentication),Snackbar.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(this.owner.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
    }
}
