package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.midtrans.sdk.corekit.core.MidtransSDK;

import id.weldelin.kbk1911494.main.TransactionDetail;
import id.weldelin.kbk1911494.main.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the Midtrans payment page for a pending transaction.
 */
public final class TransactionPayClickListener implements View.OnClickListener {
	public final TransactionDetail detail;

	public TransactionPayClickListener(TransactionDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onClick(View view) {
		// Only MIDTRANS transactions react; other labels ignore the click.
		if (this.detail.provider.equals("MIDTRANS")) {
			try {
				// midtransResult must be JSON with redirect_url; otherwise nothing opens.
				String redirectUrl = new JSONObject(this.detail.midtransResult).
						getString("redirect_url");
				TransactionDetail.setupMidtrans(this.detail);
				Intent i = new Intent(this.detail.activity,
						WebActivity.class);
				i.putExtra("url", redirectUrl);
				this.detail.startActivity(i);
				// The SDK set up above pays the order again with its Snap token; its answer reaches
				// TransactionResultCallback.
				MidtransSDK.getInstance().startPaymentUiFlow(this.detail.activity,
						new JSONObject(this.detail.midtransResult).getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
