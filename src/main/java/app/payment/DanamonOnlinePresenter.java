/*
 * Presenter for the online payment screen; it only stores the view that the payment callbacks
 * later report to.
 */
package app.payment;

import com.midtrans.sdk.uikit.abstracts.BasePaymentPresenter;
import com.midtrans.sdk.uikit.abstracts.BasePaymentView;

public final class DanamonOnlinePresenter extends BasePaymentPresenter<BasePaymentView> {

    public DanamonOnlinePresenter(BasePaymentView view) {
        this.view = view;
    }
}
