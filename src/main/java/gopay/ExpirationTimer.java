/*
 * Countdown for a GoPay payment that rewrites the activity's H text with the remaining time on
 * each tick. When time runs out, it hides H and puts the expired message into M.
 */
package gopay;

import android.os.CountDownTimer;
import android.view.View;

import com.midtrans.sdk.uikit.views.gopay.status.GoPayStatusActivity;

public final class ExpirationTimer extends CountDownTimer
{
    public final GoPayStatusActivity activity;

    public final void onFinish()
    {
        this.activity.H.setVisibility(View.GONE);
        this.activity.M.setText(this.activity.getString(id.weldelin.kbk1911494.R.string.gopay_expiration_expired));
    }

    public final void onTick(long millisUntilFinished)
    {
        this.activity.H.setText(new StringBuilder(" ")
            .append(GoPayStatusActivity.formatRemaining(this.activity, millisUntilFinished))
            .append(".")
            .toString());
    }

    public ExpirationTimer(GoPayStatusActivity activity, long millisInFuture)
    {
        // Ticks every 1000 ms, so onTick runs about once a second until millisInFuture has passed,
        // and then onFinish runs.
        super(millisInFuture, 1000L);
        this.activity = activity;
    }
}
