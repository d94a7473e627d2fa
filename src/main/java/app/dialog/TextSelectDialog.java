package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;

import app.callbacks.ReaderCopyResponse;
import app.callbacks.ReaderTextSelectCallback;

import okhttp3.FormBody;

/**
 * Dialog ketika ingin memilih sebuah kata dalam proses membaca buku.
 */
public final class TextSelectDialog extends AlertDialog.Builder {

    public String text;
    public Context context;
    public TextToSpeech tts;
    public AlertDialog dialog;
    public View rootView;
    public LinearLayout copyButton;
    public TextSelectListener listener;
    public LinearLayout speakButton;
    public ImageButton closeButton;

    /**
     * Constructor baru untuk kelas {@link TextSelectDialog}.
     * @param context Objek <code>Context</code> dari <code>Activity</code> yang memanggil dialog ini.
     * @param text Kata yang dipilih dari dokumen elektronik.
     * @param listener Pemanggil dari <code>TextSelectListener</code>.
     * @param tts Referensi dari <code>TextToSpeech</code> yang digunakan, jika diperlukan oleh
     * pengguna.
     */
    public TextSelectDialog(Context context, String text, TextSelectListener listener, TextToSpeech tts) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.text_select_dialog, null);
        super.setView(this.rootView);
        this.closeButton = this.rootView.findViewById(R.id.btnCloseMenu);
        this.copyButton = this.rootView.findViewById(R.id.btnCopyText);
        this.speakButton = this.rootView.findViewById(R.id.btnTextToSpeech);
        this.text = text;
        this.tts = tts;
    }

    @Override
    public final AlertDialog create() {
        this.dialog = super.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin menutup dialog ketika tombol 'tutup' diklik.
             * Hasil dari callback ini adalah menutup dialog aktif.
             * @param v Objek <code>View</code> yang diklik.
             */
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin menjalankan aksi 'Salin' ketika tombol 'Salin' diklik.
             * Callback ini mengirim informasi penyalinan teks ke server, lalu responsnya diproses
             * oleh {@link ReaderCopyResponse}.
             * @param v Objek <code>View</code> yang diklik.
             */
            @Override
            public void onClick(View v) {
                // The listener must be a ReaderTextSelectCallback, since the reader's
                // content id, page count and API client are read through it.
                ReaderTextSelectCallback handler = (ReaderTextSelectCallback) listener;
                FormBody.Builder form = new FormBody.Builder();
                // Copying is not done locally; a check request is sent with the content id and
                // total page count, and ReaderCopyResponse decides what to do with the selected
                // text.
                form.add("type", "check");
                form.add("id_konten", handler.listener.reader.contentId);
                // The total is the reader's full page count, sent as a decimal string.
                form.add("total", String.valueOf(handler.listener.reader.readerView.getPageCount()));
                FormBody body = form.build();
                handler.listener.reader.apiClient.postJson("https://app.example/api/wl/copyTextInfo", body, new ReaderCopyResponse(handler, text), null);
                // The dialog closes right after the request is started, without waiting for the
                // response.
                dialog.dismiss();
            }
        });
        this.speakButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin mengubah teks ke suara
             * melalui menjalankan dialog ini. Callback ini hanya akan menjalankan perubahan (jika dapat
             * dijalankan) jika referensi dari variabel <code>tts</code> tidak bernilai <code>null</code>.
             * @param v Objek <code>View</code> yang diklik.
             */
            @Override
            public void onClick(View v) {
                // A null tts means speech is unavailable, so a short Snackbar explains it instead.
                if (tts != null){
                    // QUEUE_FLUSH drops anything still being spoken so only the newly selected
                    // text is heard.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
                else{
                    // The Snackbar is anchored to the calling activity's content, which stays
                    // when this dialog is dismissed right after.
                    Snackbar info = Snackbar.make(((Activity) context).findViewById(android.R.id.content), context.getString(R.string.text_to_speech_prohibited), Snackbar.LENGTH_SHORT);
                    info.show();
                }
                dialog.dismiss();
            }
        });
        return this.dialog;
    }

    /**
     * Listener untuk menerima event dari user dan dikirimkan ke activity yang bersangkutan.
     */
    public interface TextSelectListener {
    }
}
