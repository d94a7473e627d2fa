/*
 * Handles the order response for PaymentMethods. On code 200 with the MIDTRANS provider it
 * resolves the payment method, starts its payment flow with the order token, opens the returned
 * url in WebActivity, broadcasts a cart refresh and closes the screen. Other codes show msg in the
 * warning layout. An error response shows an authentication Snackbar and broadcasts a logout, and
 * any exception outside the inner try ends in a Snackbar with its message.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.PaymentMethods;
import id.weldelin.kbk1911494.main.WebActivity;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.Objects;

import org.json.JSONObject;

public final class PaymentMethodsResponseHandler implements AppStorageHelper.ResponseListener {
	public final PaymentMethods methods;

	public PaymentMethodsResponseHandler(PaymentMethods methods) {
		this.methods = methods;
	}

	@Override
	public final void onError(JSONObject response) {
		PaymentMethods paymentMethods = this.methods;
		Snackbar.make(paymentMethods.container,
				paymentMethods.getString(R.string.error_authentication),
				Snackbar.LENGTH_SHORT).show();
		LocalBroadcastManager.getInstance(this.methods.activity)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject jSONObject) {
		try {
			if (jSONObject.getInt("code") == 200) {
				// The id_po value is not kept; reading it makes a response without id_po throw
				// into the outer catch.
				jSONObject.getString("id_po");
				Objects.requireNonNull(this.methods);
				// Only MIDTRANS acts on a successful order; for any other provider the screen is
				// left as it is.
				if (this.methods.selectedProvider.equals("MIDTRANS")) {
					PaymentMethods paymentMethods;
					paymentMethods = this.methods;
					// The resolved method is stored on the screen, then read back from it for the
					// null check and the payment call.
					paymentMethods.selectedMethod = PaymentMethods
							.resolveSelectedMethod(paymentMethods);
					paymentMethods = this.methods;
					// A null SDK means the Midtrans payment UI could not be set up, so an error is
					// shown instead.
					if (paymentMethods.selectedMethod != null) {
						try {
							// Starts the Midtrans payment for the order's Snap token; throws if token is
							// absent, skipping the web page but still falling through to the cart
							// broadcast and finish.
							paymentMethods.selectedMethod.startPaymentUiFlow(this.methods.activity,
									jSONObject.getString("token"));
							String url = jSONObject.getString("url");
							Intent webIntent = new Intent(this.methods.activity,
									WebActivity.class);
							webIntent.putExtra("url", url);
							this.methods.startActivity(webIntent);
						} catch (Exception e) {
							// Failures of the payment flow or the url lookup become a toast of the
							// exception message and never reach the outer catch.
							e.printStackTrace();
							Toast.makeText(this.methods.activity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						LocalBroadcastManager.getInstance(this.methods.activity)
								.sendBroadcast(new Intent("BROADCAST_CART"));
						this.methods.finish();
					} else {
						Toast.makeText(paymentMethods.activity,
								paymentMethods.getString(R.string.
										error_payment_ui),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// On a non-200 code the progress view gives way to the warning layout carrying the
				// server's msg.
				this.methods.progressLayout.setVisibility(View.GONE);
				this.methods.warningLayout.setVisibility(View.VISIBLE);
				this.methods.warningText.setText(
						jSONObject.getString("msg"));
			}
		} catch (Exception e) {
			Snackbar.make(this.methods.container,
					new StringBuilder("ERROR : ").append(e.getMessage()).toString(),
					Snackbar.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
