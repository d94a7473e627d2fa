package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.RegexTemplate;
import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailUserDonation;

import app.callbacks.DetailUserDonationResponseHandler;

import okhttp3.FormBody;

/**
 * Dialog untuk mengirim laporan dari pengguna.
 */
public final class ReportDialog extends AlertDialog.Builder {

    public AlertDialog dialog;
    public Context context;
    public ReportListener listener;
    public EditText descriptionField;
    public ImageButton closeButton;
    public MaterialButton positiveButton;
    public MaterialButton negativeButton;

    /**
     * Constructor baru untuk kelas {@link ReportDialog}.
     * @param context Objek <code>Context</code> dari <code>Activity</code> yang memanggil dialog ini.
     * @param listener Objek <code>ReportListener</code> yang berguna untuk
     *                 memproses laporan dari pengguna.
     */
    public ReportDialog(Context context, ReportListener listener) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.report_dialog, null);
        super.setView(view);
        this.listener = listener;
        this.descriptionField = view.findViewById(R.id.description);
        this.positiveButton = view.findViewById(R.id.btnPositive);
        this.negativeButton = view.findViewById(R.id.btnNegative);
        this.closeButton = view.findViewById(R.id.btnCloseMenu);
    }

    /**
     * Membuat dialog baru untuk melakukan laporan dari pengguna.
     * @return Objek {@link AlertDialog} yang sudah
     * disetel seperti yang diinginkan.
     */
    @Override
    public final AlertDialog create() {
        // Each call to create() builds a new dialog and reattaches all button listeners, which
        // then refer to the latest dialog.
        this.dialog = super.create();
        // Untuk menghilangkan latar belakang default dialog
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Untuk menutup dialog ini
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol 'Tutup' dipencet.
             * Digunakan untuk menutup dialog ini.
             * @param view Objek <code>View</code> yang memanggil callback ini.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Untuk mengirim laporan
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol 'Kirim' diklik. Jika isian
             * alasan lolos validasi, dialog ditutup lalu laporan dikirim ke server.
             * @param view Objek <code>View</code> yang memanggil callback ini.
             */
            @Override
            public void onClick(View view) {
                AwesomeValidation validator = new AwesomeValidation(ValidationStyle.BASIC);
                validator.addValidation(descriptionField, RegexTemplate.NOT_EMPTY, context.getString(R.string.validate_reason));
                // Nothing is sent while the description is empty; the validator shows the
                // validate_reason message on the field and the dialog stays open.
                if (validator.validate()){
                    // The dialog closes before the request is sent, so the text is read from the
                    // field after the dismissal; the field's content is unaffected by closing.
                    dialog.dismiss();
                    String report = descriptionField.getText().toString();
                    // The listener is cast to the report handler of DetailUserDonation, so any
                    // other ReportListener implementation makes this click throw a
                    // ClassCastException.
                    DetailUserDonation donation = ((DetailUserDonation.ReportHandler) listener).activity;
                    FormBody.Builder form = new FormBody.Builder();
                    // The donor id is taken from the owning DetailUserDonation, not from this
                    // dialog, so that activity must already hold the userId of the profile being
                    // reported.
                    form.add("id_donatur", donation.userId);
                    form.add("laporan", report);
                    FormBody body = form.build();
                    // The response is handled by DetailUserDonationResponseHandler bound to the
                    // same activity; this dialog has no further part in the result.
                    donation.apiClient.postJson("https://app.example/api/wl/laporProfilDonasi", body, new DetailUserDonationResponseHandler(donation), null);
                }
            }
        });
        // Untuk menutup dialog
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol 'Batal' dipencet.
             * Digunakan untuk menutup dialog ini.
             * @param view Objek <code>View</code> yang memanggil callback ini.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return this.dialog;
    }

    /**
     * Listener untuk memproses laporan pengguna.
     */
    public interface ReportListener {
    }
}
