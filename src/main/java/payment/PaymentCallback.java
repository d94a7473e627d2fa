/*
 * Passes Midtrans transaction results to the presenter's view and keeps the latest response on the
 * presenter.
 */
package payment;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;

public final class PaymentCallback implements TransactionCallback {
   public final GciPaymentPresenter presenter;

   public PaymentCallback(GciPaymentPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onSuccess(TransactionResponse response) {
      this.presenter.transactionResponse = response;
      this.presenter.view.onPaymentSuccess(response);
   }

   @Override
   public final void onFailure(TransactionResponse response, String reason) {
      // A failure still returns a response, which is stored just as on success.
      this.presenter.transactionResponse = response;
      this.presenter.view.onPaymentFailure(response);
   }

   @Override
   public final void onError(Throwable error) {
      // A thrown error has no response, so the previously stored transactionResponse stays in
      // place.
      this.presenter.view.onPaymentError(error);
   }
}
