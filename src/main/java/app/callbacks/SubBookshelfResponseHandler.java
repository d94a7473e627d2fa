/*
 * Handles the reply to a bookshelf request such as a book return. Code 200 clears the shelf and
 * reloads it. Other codes hide progress and show msg in the warning layout, and an error response
 * broadcasts a logout.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.SubBookshelf;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class SubBookshelfResponseHandler implements AppStorageHelper.ResponseListener {
	public final SubBookshelf bookshelf;

	public SubBookshelfResponseHandler(SubBookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}

	@Override
	public final void onError(JSONObject response) {
		SubBookshelf bookshelf = this.bookshelf;

		LocalBroadcastManager.getInstance(bookshelf.activity)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			if (response.getInt("code") == 200) {
				// Clearing and notifying before loadBookshelf removes the old rows at once instead
				// of keeping them until the reload.
				bookshelf.items.clear();
				bookshelf.adapter.notifyDataSetChanged();
				bookshelf.loadBookshelf();
			} else {
				// The warning takes the place of the progress view that was shown when the request
				// was sent.
				bookshelf.progressLayout.setVisibility(View.GONE);
				bookshelf.warningText.setText(response.getString(
						"msg"));
				bookshelf.warningLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
