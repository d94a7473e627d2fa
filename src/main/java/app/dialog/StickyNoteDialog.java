package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;

import app.callbacks.NoteSaveAction;

public final class StickyNoteDialog extends AlertDialog.Builder {

    public AlertDialog dialog;
    public EditText titleField;
    public EditText contentField;
    public ImageButton closeButton;
    public MaterialButton saveButton;
    public NoteListener listener;

    public StickyNoteDialog(Context context, String currentTitle, String currentContent, NoteListener listener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sticky_note_dialog, null);
        super.setView(view);
        this.listener = listener;
        this.titleField = view.findViewById(R.id.noteTitle);
        this.contentField = view.findViewById(R.id.noteContent);
        this.closeButton = view.findViewById(R.id.btnCloseMenu);
        // Tombol hapus belum digunakan
        MaterialButton deleteButton = view.findViewById(R.id.btnDelete);
        this.saveButton = view.findViewById(R.id.btnSave);
        // The existing note text is prefilled so that saving without edits keeps it unchanged.
        this.contentField.setText(currentContent);
        this.titleField.setText(currentTitle);
    }

    @Override
    public final AlertDialog create() {
        this.dialog = super.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol close pada <code>Dialog Note</code> diklik.
             * Callback ini dibuat untuk melakukan dismiss dialog yang sedang aktif.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol untuk menyimpan <code>Dialog Note</code> diklik.
             * Callback ini dibuat untuk melakukan aksi 'simpan' untuk sticky note, dan secara otomatis
             * menutup dialog yang aktif ketika hal itu dilakukan.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                // Title and content are saved as typed, including empty strings; no validation is
                // done.
                String title = titleField.getText().toString();
                String content = contentField.getText().toString();
                // The listener must be a NoteSaveAction.NoteHandler; other types fail with a
                // ClassCastException on save.
                NoteSaveAction.NoteHandler handler = (NoteSaveAction.NoteHandler) listener;
                // An index of -1 means a new note: it is added to the page currently shown, at the
                // position of the handler's annotation. Any other index edits that existing
                // annotation in place.
                if (handler.index == -1) {
                    // Catatan baru ditambahkan pada halaman yang sedang aktif
                    handler.owner.reader.readerView.getPlugPDFDisplay().getPageView(handler.owner.reader.readerView.getPageIdx())
                            .addNoteAnnot(handler.annot.getPos(), title, content);
                } else {
                    handler.annot.setTitle(title);
                    handler.annot.setContents(content);
                }
                dialog.dismiss();
            }
        });
        return this.dialog;
    }

    public interface NoteListener {
    }
}
