package app.gopay;

import android.text.TextUtils;

import com.midtrans.sdk.corekit.callback.GetTransactionStatusCallback;
import com.midtrans.sdk.corekit.models.snap.TransactionStatusResponse;

/**
 * TransactionStatusCallback
 * Listener untuk status transaksi
 * Meneruskan status ke view jika transaksi tidak lagi pending
 */
public final class TransactionStatusCallback implements GetTransactionStatusCallback {

    /**
     * Only non-pending statuses change presenter state; pending results are ignored so polling can
     * continue.
     */
    public final GoPayPresenter presenter;

    @Override
    public void onError(Throwable throwable) {

        // ===============================
        // HANDLE ERROR SAAT CEK STATUS
        // ===============================

        // Kirim error ke view presenter
        presenter.view.onPaymentFailed(throwable);
    }

    /**
     * A failed status lookup is ignored, so neither the view nor the stored response changes.
     */
    @Override
    public void onFailure(TransactionStatusResponse response, String message) {

        // ===============================
        // FAILED STATUS TIDAK DITANGANI
        // ===============================
    }

    /**
     * A null response is ignored silently, like a pending one.
     */
    @Override
    public void onSuccess(TransactionStatusResponse response) {

        // ===============================
        // CEK PAYMENT STATUS
        // ===============================
        if (response != null) {

            // Either field alone marks the transaction pending; an empty or null field never does,
            // so a response with both empty counts as finished.
            String statusCode = response.getStatusCode();
            // The status text is matched case-insensitively, so "PENDING" and "Pending" also
            // count.
            String transactionStatus = response.getTransactionStatus();

            // Transaksi dianggap pending jika status code 201 atau status "pending"
            boolean pending = (!TextUtils.isEmpty(statusCode) && statusCode.equals("201"))
                    || (!TextUtils.isEmpty(transactionStatus) && transactionStatus.equalsIgnoreCase("pending"));

            // ===============================
            // STATUS BUKAN PENDING
            // ===============================
            if (!pending) {

                // Update state presenter dengan TransactionResponse
                presenter.transactionResponse = presenter.convertTransactionStatus(response);

                // Notify UI via callback
                presenter.view.onPaymentSucceeded(presenter.transactionResponse);
            }
        }
    }

    // ===============================
    // CONSTRUCTOR
    // ===============================
    public TransactionStatusCallback(GoPayPresenter presenter) {

        // Simpan reference presenter
        this.presenter = presenter;

    }

}
