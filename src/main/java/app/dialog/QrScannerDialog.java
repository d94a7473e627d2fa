package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import id.weldelin.kbk1911494.R;

/**
 * Dialog untuk melakukan pemindaian QR pada sebuah kode QR.
 */
public final class QrScannerDialog extends AlertDialog.Builder {

    public AlertDialog dialog;
    public TextView captionLabel;
    public DecoratedBarcodeView barcodeView;
    public Intent intent;
    /**
     * Created fresh on every create() call; resultListener must be set beforehand or the callback
     * fails when a code is read.
     */
    public BarcodeCallback scanCallback;
    public ScanResultListener resultListener;
    public BeepManager beepManager;
    public ImageButton closeButton;

    /**
     * Constructor baru untuk kelas {@link QrScannerDialog}.
     * @param context Objek <code>Context</code> dari <code>Activity</code> yang memanggil dialog ini.
     */
    public QrScannerDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.qr_scanner_dialog, null);
        this.captionLabel = view.findViewById(R.id.labelCaption);
        super.setView(view);
        // The dialog cannot be closed with the back button or an outside tap; only a successful
        // scan or the close button dismisses it.
        super.setCancelable(false);

        this.barcodeView = view.findViewById(R.id.decoratedBarcodeView);
        this.closeButton = view.findViewById(R.id.btnCloseMenu);
    }

    /**
     * Membuat dialog pemindai kode QR.
     * @return Objek {@link AlertDialog} yang sudah disetel seperti yang
     * diinginkan.
     */
    @Override
    public final AlertDialog create() {
        this.dialog = super.create();
        // Untuk menghilangkan latar belakang default dialog
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Kebutuhan untuk inisialisasi barcode view
        this.scanCallback = new BarcodeCallback() {
            /**
             * Callback yang akan dijalankan jika kode QR telah berhasil dipindai.
             * @param result Hasil pemindaian kode QR.
             */
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Beeps (and vibrates) for the scan, then closes the dialog; the barcode view
                // decodes a single result, so the callback fires once.
                beepManager.playBeepSoundAndVibrate();
                // Menutup dialog ini; the camera stops with it
                QrScannerDialog.this.barcodeView.pause();
                QrScannerDialog.this.dialog.dismiss();
                // Mengirim teks hasil pemindaian kode QR ke listener.
                QrScannerDialog.this.resultListener.onScanResult(result.getText());
            }
        };
        // Untuk menutup dialog
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol 'Close' diklik. Aksi dari
             * callback ini adalah untuk menutup dialog yang aktif saat ini.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                // Menutup dialog; the camera stops with it
                QrScannerDialog.this.barcodeView.pause();
                QrScannerDialog.this.dialog.dismiss();
            }
        });
        // The intent must be assigned before create() is called, because the barcode view is
        // initialised from it here; fields set after create() have no effect on this dialog.
        this.barcodeView.initializeFromIntent(this.intent);
        this.barcodeView.setStatusText("");
        // The callback is registered on the barcode view after the intent initialisation, and the
        // camera is resumed after it, so the first decoded result already reaches the callback.
        this.barcodeView.decodeSingle(this.scanCallback);
        this.barcodeView.resume();
        return this.dialog;
    }

    /**
     * Interface untuk melakukan tindakan saat memperoleh hasil pemindaian kode QR.
     */
    public interface ScanResultListener {
        /**
         * Dipanggil saat pemindaian kode QR selesai, dan memperoleh hasilnya.
         * @param result Hasil pemindaian kode QR.
         */
        void onScanResult(String result);
    }
}
