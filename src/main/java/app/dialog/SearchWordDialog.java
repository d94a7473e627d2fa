package app.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import app.adapters.LogUtil;

import app.callbacks.ReaderSearchCallback;

public final class SearchWordDialog extends AlertDialog.Builder {

    public AlertDialog dialog;
    public EditText searchBox;
    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public ImageButton closeButton;
    public SearchListener listener;

    public SearchWordDialog(Context context, SearchListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_word_layout, null);
        super.setView(view);
        this.searchBox = view.findViewById(R.id.searchBox);
        this.previousButton = view.findViewById(R.id.btnPrevious);
        this.nextButton = view.findViewById(R.id.btnNext);
        this.closeButton = view.findViewById(R.id.btnCloseMenu);
    }

    @Override
    public final AlertDialog create() {
        this.dialog = super.create();
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin mencari string selanjutnya ketika tombol 'next' diklik.
             * Hasil dari pencarian string dari callback ini adalah untuk mencari string yang sama, tetapi dengan
             * urutan selanjutnya.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                // An empty box ignores the click and keeps the dialog open; the same holds for the
                // previous button.
                if (searchBox.getText().toString().length() > 0){
                    String query = searchBox.getText().toString();
                    // The listener must be a ReaderSearchCallback, since its reader field is read
                    // directly; another type throws before the try block.
                    ReaderSearchCallback callback = (ReaderSearchCallback) listener;
                    try {
                        Reader reader = callback.reader;
                        // Hanya mencari ke depan jika belum berada di halaman terakhir
                        if (reader.documentOpened && reader.readerView.getPageIdx() != callback.reader.readerView.getPageCount() - 1) {
                            Thread searchThread = callback.reader.searchThread;
                            if (searchThread != null) {
                                // Any search still in progress is interrupted first, so two
                                // searches never write results for the same reader at once.
                                searchThread.interrupt();
                            }
                            // The direction argument is 1 for next, -1 for previous and 0 for a
                            // new search from the Enter key.
                            Reader.searchWord(callback.reader, query, 1);
                        }
                    } catch (Exception e) {
                        LogUtil.logError(e, "[APP]");
                    }
                    dialog.dismiss();
                }
            }
        });
        this.previousButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin mencari string sebelumnya ketika tombol 'previous' diklik.
             * Hasil dari pencarian string dari callback ini adalah untuk mencari string yang sama, tetapi dengan
             * urutan sebelum string aktif yang sedang ditemukan.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                if (searchBox.getText().toString().length() > 0){
                    String query = searchBox.getText().toString();
                    ReaderSearchCallback callback = (ReaderSearchCallback) listener;
                    try {
                        Reader reader = callback.reader;
                        // Hanya mencari ke belakang jika belum berada di halaman pertama
                        if (reader.documentOpened && reader.readerView.getPageIdx() > 0) {
                            Thread searchThread = callback.reader.searchThread;
                            if (searchThread != null) {
                                searchThread.interrupt();
                            }
                            Reader.searchWord(callback.reader, query, -1);
                        }
                    } catch (Exception e) {
                        LogUtil.logError(e, "[APP]");
                    }
                    dialog.dismiss();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika ingin menutup dialog aktif ketika tombol 'close' diklik.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * Callback yang akan dijalankan jika ada sebuah aksi yang dipencet pada editor teks di dalam <code>Dialog</code>.
             * Hasil dari callback ini jika aksi dari komponen teks editor dipencet, maka akan menjalankan pencarian dari
             * data yang diisikan pada komponen editor teks tersebut.
             * @param view Objek <code>View</code> dari editor teks.
             * @param actionId ID dari aksi yang ada pada komponen editor teks.
             * @param event Informasi tambahan terkait tombol apa yang ditekan pada sebuah komponen.
             * @return <code>true</code> jika aksi yang diterima adalah aksi pencarian. Sebaliknya,
             * <code>false</code>.
             */
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (!searchBox.getText().toString().isEmpty()){
                        String query = searchBox.getText().toString();
                        ReaderSearchCallback callback = (ReaderSearchCallback) listener;
                        try {
                            Reader reader = callback.reader;
                            // The Enter key search has no page bound; it runs from any page as
                            // long as a document is open.
                            if (reader.documentOpened) {
                                Thread searchThread = reader.searchThread;
                                if (searchThread != null) {
                                    searchThread.interrupt();
                                }
                                Reader.searchWord(callback.reader, query, 0);
                            }
                        } catch (Exception e) {
                            LogUtil.logError(e, "[APP]");
                        }
                    }
                    else {
                        // With an empty box the search action is consumed but the dialog stays
                        // open so the user can type a query.
                        return true;
                    }
                    dialog.dismiss();
                    return true;
                }
                // Other editor actions are returned unhandled so the default behaviour still
                // applies.
                return false;
            }
        });
        return this.dialog;
    }

    public interface SearchListener{
    }
}
