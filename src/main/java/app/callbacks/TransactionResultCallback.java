/*
 * Receives the result of a Midtrans payment flow started from TransactionDetail. It maps the
 * status text to a numeric code, opens TransactionStatus with that code under the "status" extra,
 * and finishes the detail screen.
 */
package app.callbacks;

import android.content.Intent;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import id.weldelin.kbk1911494.main.TransactionDetail;
import id.weldelin.kbk1911494.main.TransactionStatus;

public final class TransactionResultCallback implements TransactionFinishedCallback {
    public final TransactionDetail detail;
    public TransactionResultCallback(TransactionDetail t) {
        detail = t;
    }
    @Override
    public final void onTransactionFinished(TransactionResult result) {
        String R_STATUS = "status";
        // A result with no response is ignored entirely, so the detail screen stays open.
        if (result.getResponse() != null) {
            try {
                int status;
                // Success maps to 1, failed to 2 and pending to 3; any other text maps to -1. For
                // example, "pending" opens TransactionStatus with status 3. A null status throws
                // here and is caught, so the screen is not finished.
                switch (result.getStatus()){
                    case "success":
                        status = 1;
                        break;
                    case "pending":
                        status = 3;
                        break;
                    case "failed":
                        status = 2;
                        break;
                    default:
                        status = -1;
                }
                // An unknown status opens no status screen.
                if (status != -1) {
                    Intent d2Intent =
                            new Intent(detail.activity, TransactionStatus.class);
                    d2Intent.putExtra(R_STATUS, status);
                    detail.startActivity(d2Intent);
                }
                // Runs for known and unknown statuses alike, closing the detail screen.
                detail.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
