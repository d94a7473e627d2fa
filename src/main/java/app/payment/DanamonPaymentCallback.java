/*
 * Forwards the SDK's payment outcome to the presenter's view, first recording the response on the
 * presenter.
 */
package app.payment;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;

public final class DanamonPaymentCallback implements TransactionCallback {

    public final DanamonOnlinePresenter owner;

    public DanamonPaymentCallback(final DanamonOnlinePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(TransactionResponse response) {
        this.owner.transactionResponse = response;
        this.owner.view.onPaymentSuccess(response);
    }

    @Override
    public void onFailure(TransactionResponse response, String error) {
        // A failure also stores its response, so the presenter holds the latest response whether
        // the payment succeeded or failed.
        this.owner.transactionResponse = response;
        this.owner.view.onPaymentFailure(response);
    }

    @Override
    public void onError(Throwable error) {
        // An error carries no response, so transactionResponse keeps its previous value.
        this.owner.view.onPaymentError(error);
    }
}
