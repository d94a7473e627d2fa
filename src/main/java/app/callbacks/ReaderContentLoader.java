package app.callbacks;

import android.view.View;

import com.epapyrus.plugpdf.core.annotation.tool.AnnotSetting;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
 Menangani hasil load PDF dari server:
 - Inisialisasi ReaderView
 - Set style annotation
 - Atur mode halaman
 - Pasang semua listener Reader
 - Tangani error dan fallback UI
*/
public final class ReaderContentLoader implements Callback {

    // ================= GLOBAL ===================
    public final Reader reader;

    // ================= CONSTRUCTOR ==============
    public ReaderContentLoader(Reader reader) {
        // The reader must outlive the request; every result path posts work to its UI thread.
        this.reader = reader;
    }

    // ========== HANDLER JIKA KONEKSI GAGAL ==========
    @Override
    public void onFailure(Call call, IOException e) {
        // A connection failure shows the error and returns the book, as a non-OK status does.
        e.printStackTrace();  // log error
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(reader.mainContainer, reader.getString(R.string.error_opening_content), Snackbar.LENGTH_SHORT).show();
                Reader.returnBook(reader);
            }
        });
    }

    // ========== HANDLER KETIKA SERVER RETURN RESPONSE ==========
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        try {
            // Only the status text "OK" opens the content; any other status returns the book with
            // an error.
            if (response.message().equals("OK")) {

                // Ambil isi PDF dari response body
                final byte[] bytes = response.body().bytes();

                // Kembali ke UI thread
                reader.runOnUiThread(new Runnable() {
                    // The body is read on the callback thread, and all view changes run on the UI
                    // thread.
                    @Override
                    public void run() {

                        // Sembunyikan loading & tampilkan reader container
                        reader.progressLayout.setVisibility(View.GONE);
                        // The container is shown before openData, so the reader view is visible
                        // when the PDF is opened.
                        reader.readerContainer.setVisibility(View.VISIBLE);

                        // Buka PDF dari byte array ke ReaderView
                        reader.readerView.openData(bytes, bytes.length, "");

                        // Inisialisasi Annotation Setting
                        AnnotSetting setting = AnnotSetting.instance();

                        // ===== Highlight Style =====
                        setting.setLineWidth(1, BaseAnnotTool.AnnotToolType.HIGHLIGHT);
                        // The four annotation tools share width 1 and differ only in colour
                        // resource; change width per tool to keep them distinct.
                        setting.setLineColor(reader.activity.getColor(R.color.colorAnnotHighlight), BaseAnnotTool.AnnotToolType.HIGHLIGHT);

                        // ===== Underline Style =====
                        setting.setLineWidth(1, BaseAnnotTool.AnnotToolType.UNDERLINE);
                        // The underline colour comes from its own resource, separate from the
                        // highlight colour.
                        setting.setLineColor(reader.activity.getColor(R.color.colorAnnotUnderline), BaseAnnotTool.AnnotToolType.UNDERLINE);

                        // ===== Strikeout Style =====
                        setting.setLineWidth(1, BaseAnnotTool.AnnotToolType.STRIKEOUT);
                        // The strikeout colour comes from its own resource, separate from the
                        // other annotation tools.
                        setting.setLineColor(reader.activity.getColor(R.color.colorAnnotStrike), BaseAnnotTool.AnnotToolType.STRIKEOUT);

                        // ===== Ink Style =====
                        setting.setLineWidth(1, BaseAnnotTool.AnnotToolType.INK);
                        // Settings go through AnnotSetting.instance(), so they apply to every tool
                        // that reads that instance.
                        setting.setLineColor(reader.activity.getColor(R.color.colorAnnotInk), BaseAnnotTool.AnnotToolType.INK);

                        // ===== Mode Tampilan Halaman =====
                        reader.readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.BILATERAL_VERTICAL);

                        // ===== Listener Reader =====
                        reader.readerView.setAnnotEventListener(new ReaderAnnotListener(reader));
                        // The listeners are attached after openData, so none of them receives
                        // events from opening the document.
                        reader.readerView.setAnnotToolListener(new ReaderAnnotToolListener(reader));
                        // Each listener gets the same reader, so all of them share its state, such
                        // as the selected annotation.
                        reader.readerView.setPageViewListener(new ReaderPageViewListener(reader));
                        // The text-select listener is attached after the document is open,
                        // together with the others.
                        reader.readerView.setTextSelectListener(new ReaderTextSelectListener(reader));

                        // Listener event ReaderView
                        reader.readerView.setReaderListener(new ReaderEventListener(reader));
                    }
                });

            } else {

                // Gagal buka PDF → tampilkan notifikasi + kembalikan buku
                reader.runOnUiThread(new Runnable() {
                    // A non-OK status shows the error and returns the book, the same as an
                    // exception.
                    @Override
                    public void run() {
                        // The Snackbar is shown before returnBook runs on the same UI pass.
                        Snackbar.make(reader.mainContainer, reader.getString(R.string.error_opening_content), Snackbar.LENGTH_SHORT).show();
                        // returnBook is static and takes the reader, so the book is returned from
                        // this screen's state.
                        Reader.returnBook(reader);
                    }
                });
            }

        } catch (Exception e) {

            // Terjadi exception → fallback
            reader.runOnUiThread(new Runnable() {
                // An exception anywhere in the response path, including reading the body, lands
                // here.
                @Override
                public void run() {
                    // This is the same message and return as the non-OK path, so users cannot tell
                    // the two cases apart.
                    Snackbar.make(reader.mainContainer, reader.getString(R.string.error_opening_content), Snackbar.LENGTH_SHORT).show();
                    // The book is returned whenever opening fails, so a failed open does not keep
                    // the content checked out.
                    Reader.returnBook(reader);
                }
            });

            // The stack trace is logged after the UI fallback is queued, so logging never delays
            // it.
            e.printStackTrace();
        }
    }
}
