/*
 * Starts the online payment on click, using the presenter held by the activity and the SDK's
 * stored authentication token. Results go to a DanamonPaymentCallback bound to that presenter.
 */
package app.payment;

import android.view.View;

import com.midtrans.sdk.uikit.views.danamon_online.DanamonOnlineActivity;

import id.weldelin.kbk1911494.R;

public final class DanamonPayClickListener implements View.OnClickListener {

    public final DanamonOnlineActivity activity;

    public DanamonPayClickListener(final DanamonOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.e0(activity.getString(R.string.processing_payment));
        DanamonOnlinePresenter presenter = (DanamonOnlinePresenter) this.activity.K;
        // The token is read at click time, so the payment uses whatever token the SDK holds at
        // that moment.
        presenter.getMidtransSDK().paymentUsingDanamonOnline(
                presenter.getMidtransSDK().readAuthenticationToken(),
                new DanamonPaymentCallback(presenter)
        );
    }
}
