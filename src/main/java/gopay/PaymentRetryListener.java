/*
 * Click handler bound to one order id that, on each click, calls the activity's d0 and then its r0
 * with that id and the activity's K.
 */
package gopay;

import android.view.View;

import com.midtrans.sdk.uikit.views.gopay.status.GoPayStatusActivity;

public final class PaymentRetryListener implements View.OnClickListener
{
    public final GoPayStatusActivity activity;
    public final String orderId;

    public PaymentRetryListener(GoPayStatusActivity activity, String orderId)
    {
        this.activity = activity;
        this.orderId = orderId;
    }

    public final void onClick(View view)
    {
        this.activity.d0();
        this.activity.r0(this.orderId, this.activity.K);
    }
}
