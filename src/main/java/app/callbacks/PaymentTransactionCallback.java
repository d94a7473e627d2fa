/*
 * Receives the Midtrans result for a PaymentMethods screen. When the result carries a response, it
 * broadcasts a cart refresh for type 0 or a point-donation notice otherwise, maps the status
 * string to a TransactionStatus code, opens that screen for a known status and finishes
 * PaymentMethods.
 */
package app.callbacks;

import android.content.Intent;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.PaymentMethods;
import id.weldelin.kbk1911494.main.TransactionStatus;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PaymentTransactionCallback implements TransactionFinishedCallback {
	public final PaymentMethods methods;

	public PaymentTransactionCallback(PaymentMethods methods) {
		this.methods = methods;
	}

	@Override
	public final void onTransactionFinished(TransactionResult result) {
		// A result without a response does nothing: no broadcast, no status screen, and the
		// payment screen stays open.
		if (result.getResponse() != null) {
			try {
				if (this.methods.type == 0) {
					Intent requestBroadcast = new Intent("BROADCAST_CART");
					LocalBroadcastManager.getInstance(
							this.methods.activity).sendBroadcast(requestBroadcast);
				} else {
					Intent requestBroadcast = new Intent("BROADCAST_NEW_POINT_DONATION");
					// The message extra gives receivers of the donation broadcast the
					// please_check_your_transaction text.
					requestBroadcast.putExtra("message",
							this.methods.getString(R.string.
							please_check_your_transaction));
					LocalBroadcastManager.getInstance(
							this.methods.activity).sendBroadcast(requestBroadcast);
				}
				// A null status throws on hashCode below and is only printed, so the screen is not
				// finished.
				String status = result.getStatus();
				int code = -1;

				// Each hash case is confirmed with equals, so only the three exact strings set a
				// code; any other status keeps -1.
				switch (status.hashCode()) {
					case -1867169789: {
						if (status.equals("success")) {
							code = 0;
						}
						break;
					}
					case -1281977283: {
						if (status.equals("failed")) {
							code = 2;
						}
						break;
					}
					case -682587753: {
						if (status.equals("pending")) {
							code = 1;
						}
						break;
					}
				}

				// Status codes passed to TransactionStatus: success 1, failed 2, pending 3.
				switch (code) {
					case 0: {
						code = 1;
						break;
					}
					case 1: {
						code = 3;
						break;
					}
					case 2: {
						code = 2;
						break;
					}
					default: {
						code = -1;
						break;
					}
				}

				// Unknown statuses skip the status screen but still finish PaymentMethods.
				if (code != -1) {
					PaymentMethods methods;

					methods = this.methods;
					Intent intent = new Intent(methods.activity,
							TransactionStatus.class);
					intent.putExtra("status", code);
					methods.startActivity(intent);
				}
				this.methods.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
