/*
 * Handles the reply to the reader's book-return request: code 200 moves on to saving annotations,
 * and any other code goes through Reader.returnBook again. An error response shows an
 * authentication Snackbar and broadcasts a logout.
 */
package app.callbacks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import app.adapters.LogUtil;

public final class ReaderReturnResponseHandler implements AppStorageHelper.ResponseListener {
	public final Reader reader;

	public ReaderReturnResponseHandler(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void onError(JSONObject response) {
		Reader reader = this.reader;

		Snackbar.make(reader.mainContainer,
				reader.getString(R.string.error_authentication),
				Snackbar.LENGTH_SHORT).show();
		LocalBroadcastManager.getInstance(this.reader.activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			if (response.getInt("code") == 200) {
				Reader.saveAnnotations(reader);
			} else {
				Reader.returnBook(reader);
			}
		} catch (Exception e) {
			// A response without code is logged here and neither step runs.
			LogUtil.logError(e, "[LIBRARY]");
		}
	}
}
