/*
 * Shows a QR code for a user id in a cancelable dialog that also closes when a local broadcast
 * arrives. The constructor encodes the id into a 250 by 250 bit matrix, paints it into a bitmap,
 * and registers a receiver for the BROADCAST_ADD_QR action; the dismiss listener unregisters that
 * receiver. create() builds the dialog and wires the close button, and the receiver dismisses that
 * same dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import id.weldelin.kbk1911494.R;


public final class QrDialog extends AlertDialog.Builder {
    public Context context;
    public AlertDialog dialog;
    public ImageButton closeButton;
    public ImageView qrImage;
    /**
     * An inner class instance, so a received broadcast can dismiss this builder's dialog.
     */
    public QrCloseReceiver closeReceiver = new QrCloseReceiver();

    public QrDialog(Context context, String userId) {
        super(context);
        this.context = context;
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.user_qr_dialog, null);
        setView(v);
        setCancelable(true);

        this.qrImage = v.findViewById(R.id.imageQR);
        this.closeButton = v.findViewById(R.id.btnCloseMenu);

        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            final int QR_SIZE = 250;
            Bitmap bitmap = null;
            // The labeled block lets an IllegalArgumentException from encode skip the painting
            // steps and leave bitmap null.
            encode:
            {
                final BitMatrix encodedMatrix;
                try {
                    encodedMatrix = writer.encode(userId, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                } catch (IllegalArgumentException ignored) {
                    // text that cannot be encoded leaves the image empty
                    break encode;
                }
                int w = encodedMatrix.getWidth();
                int h = encodedMatrix.getHeight();
                final int blackColor = 0xFF000000;
                final int whiteColor = 0xFFFFFFFF;
                int[] pixels = new int[w * h];
                for (int rowNum = 0; rowNum < h; rowNum++) {
                    for (int colNum = 0; colNum < w; colNum++) {
                        // BitMatrix.get takes x then y, so the column comes first. Set bits become
                        // opaque black and clear bits opaque white, stored row by row.
                        pixels[rowNum * w + colNum] = encodedMatrix.get(colNum, rowNum) ? blackColor : whiteColor;
                    }
                }
                // ARGB_4444 uses half the memory of ARGB_8888, and pure black and white lose
                // nothing at that depth.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, w, h);
            }
            // A null bitmap leaves the image view empty.
            this.qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // Encoding errors other than bad arguments are only logged, and the image stays unset.
            e.printStackTrace();
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Unregistering on dismiss means the receiver stops holding on to this builder and
                // its dialog once the dialog closes.
                LocalBroadcastManager.getInstance(QrDialog.this.context).unregisterReceiver(closeReceiver);
            }
        });

        // Registered in the constructor, so the receiver listens from this point on, even before
        // create() assigns the dialog field.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(closeReceiver, new IntentFilter("BROADCAST_ADD_QR"));
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public final class QrCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialog.dismiss();
        }
    }
}
