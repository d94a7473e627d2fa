package app.callbacks;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import broadcast.BroadcastSender;
import localbroadcast.LocalBroadcastHelper;

/**
 * Closes the reader once the finish request succeeds.
 */
public final class ReaderFinishResponseHandler implements AppStorageHelper.ResponseListener {
	public final Reader reader;

	public ReaderFinishResponseHandler(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void onError(JSONObject jSONObject) {
		Reader reader = this.reader;

		Snackbar.make(reader.mainContainer,
				reader.getString(R.string.error_authentication),
				Snackbar.LENGTH_SHORT).show();
		// Error replies are treated as lost authentication and log the user out.
		BroadcastSender.sendAction("BROADCAST_LOGOUT",
				LocalBroadcastHelper.getInstance(this.reader.activity));
	}

	@Override
	public final void onSuccess(JSONObject jSONObject) {
		// Any success reply closes the reader, whatever its code.
		this.reader.finish();
	}
}
