/*
 * Click handler that loads the tablet QR-scan confirmation string and passes it to the activity's
 * s0.
 */
package gopay;

import android.view.View;

import com.midtrans.sdk.uikit.views.gopay.status.GoPayStatusActivity;

public final class QrScanListener implements View.OnClickListener
{
    public final GoPayStatusActivity activity;

    public final void onClick(View view)
    {
        String message = this.activity.getString(id.weldelin.kbk1911494.R.string.confirm_gopay_qr_scan_tablet);
        this.activity.s0(message);
    }

    public QrScanListener(GoPayStatusActivity activity)
    {
        this.activity = activity;
    }
}
