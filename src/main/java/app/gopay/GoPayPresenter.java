/*
 * Presenter for GoPay payment that keeps the GoPayPaymentView given to its constructor.
 */
package app.gopay;

import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;

/**
 * Presenter GoPay
 * Bawahan BasePaymentPresenter
 */
public final class GoPayPresenter extends BasePaymentPresenter<GoPayPaymentView> {

    public GoPayPresenter(GoPayPaymentView view) {
        this.view = view;
    }

}
