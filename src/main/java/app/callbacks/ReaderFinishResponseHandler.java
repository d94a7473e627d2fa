/*
 * Response callback that closes the Reader on any success response, whatever its code. An error
 * response shows an authentication Snackbar and broadcasts a logout to local receivers.
 */
package app.callbacks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;


public final class ReaderFinishResponseHandler implements AppStorageHelper.ResponseListener {
	public final Reader reader;

	public ReaderFinishResponseHandler(Reader reader) {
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
		// The response body is not read, so even a non-200 code finishes the reader.
		this.reader.finish();
	}
}
