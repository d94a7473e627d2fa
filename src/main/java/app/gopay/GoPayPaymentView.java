package app.gopay;

import com.midtrans.sdk.corekit.models.TransactionResponse;

import com.midtrans.sdk.uikit.abstracts.BasePaymentView;

/**
 * GoPayPaymentView

 * View untuk presenter GoPay
 */
public interface GoPayPaymentView extends BasePaymentView
{
    // Status transaksi sudah diterima dan bukan pending
    void onPaymentSucceeded(TransactionResponse response);

    // Pengecekan status transaksi gagal karena error
    void onPaymentFailed(Throwable throwable);
}
