package payment;

import base.BasePresenter;
import base.PaymentView;

/**
 * Holds the payment view that PaymentCallback reports results to.
 */
public final class GciPaymentPresenter extends BasePresenter<PaymentView> {
   public GciPaymentPresenter(PaymentView view) {
      this.view = view;
   }
}
