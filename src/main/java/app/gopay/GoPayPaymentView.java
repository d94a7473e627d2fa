package app.gopay;

import com.midtrans.sdk.corekit.models.TransactionResponse;

import presenter.PaymentView;

/**
 * GoPayPaymentView

 * View untuk presenter GoPay
 */
public interface GoPayPaymentView extends PaymentView
{
    // Status transaksi sudah diterima dan bukan pending
    void onPaymentSucceeded(TransactionResponse response);

    // Pengecekan status transaksi gagal karena error
    void onPaymentFailed(Throwable throwable);
}
