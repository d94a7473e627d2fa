/*
 * Fills Reader's partner list from a server response. Code 200 with a positive total converts the
 * data array into maps in partnerItems and refreshes the adapter. Other codes show msg in a
 * Snackbar, and an error shows the authentication Snackbar and broadcasts a logout.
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

public final class ReaderListResponseHandler implements AppStorageHelper.ResponseListener {
	public final Reader reader;

	public ReaderListResponseHandler(Reader reader) {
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
				// A total of 0 leaves partnerItems and the adapter untouched.
				if (response.getInt("total") > 0) {
					Reader reader = this.reader;

					reader.apiClient.jsonArrayToMaps(reader.partnerItems,
							response.getJSONArray("data"));
					this.reader.partnerAdapter.notifyDataSetChanged();
				}
			} else {
				Snackbar.make(this.reader.mainContainer,
						response.getString("msg"),
						Snackbar.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Parse failures, such as a missing data array, are logged under the [LIBRARY] tag.
			LogUtil.logError(e, "[LIBRARY]");
		}
	}
}
