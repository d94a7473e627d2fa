/*
 * Holds the payment view so that PaymentCallback can report transaction results to it.
 */
package payment;

import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;
import com.midtrans.sdk.uikit.abstracts.BasePaymentView;

public final class GciPaymentPresenter extends BasePaymentPresenter<BasePaymentView> {
   public GciPaymentPresenter(BasePaymentView view) {
      this.view = view;
   }
}
