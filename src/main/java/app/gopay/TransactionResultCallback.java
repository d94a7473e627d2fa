package app.gopay;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;

/**
 * TransactionResultCallback
 * Listener untuk hasil proses payment (success, failed atau error)
 * Menyimpan respons di presenter dan meneruskannya ke view
 */
public final class TransactionResultCallback implements TransactionCallback {

    /**
     * The response is written to this presenter before the view is notified, so view code can read
     * presenter.transactionResponse during the callback.
     */
    public final GoPayPresenter presenter;

    /**
     * An error leaves transactionResponse untouched, so it still holds the previous response, or
     * none.
     */
    @Override
    public void onError(Throwable throwable) {

        // ===============================
        // HANDLE ERROR PROSES PAYMENT
        // ===============================

        // Kirim error ke view presenter
        presenter.view.onPaymentError(throwable);
    }

    /**
     * Order matters: the stored response must be set before the view reacts, because retry and
     * deeplink listeners read it from the presenter.
     */
    @Override
    public void onFailure(TransactionResponse response, String message) {

        // ===============================
        // HANDLE PAYMENT FAILED
        // ===============================

        // Simpan response terakhir
        presenter.transactionResponse = response;

        // Teruskan ke view presenter
        presenter.view.onPaymentFailure(response);
    }

    @Override
    public void onSuccess(TransactionResponse response) {

        // ===============================
        // HANDLE PAYMENT SUCCESS
        // ===============================

        // Simpan response terakhir
        presenter.transactionResponse = response;

        // Teruskan ke view presenter
        presenter.view.onPaymentSuccess(response);
    }

    // ===============================
    // CONSTRUCTOR
    // ===============================
    public TransactionResultCallback(GoPayPresenter presenter) {

        // Simpan reference presenter
        this.presenter = presenter;

    }

}
