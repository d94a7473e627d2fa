/*
 * Shows a citation's title and HTML-formatted text in a non-cancelable dialog with a close button
 * and a copy button. The constructor fills the views, and create() builds the AlertDialog with a
 * transparent window background and wires the buttons. Copy closes the dialog, puts plain text on
 * the system clipboard through the reader activity reached via the listener, and confirms with a
 * snackbar on the reader's main container.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import app.callbacks.ReaderCitationCallback;

public final class CitationDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    public ImageButton closeButton;
    public TextView titleView;
    public TextView citationView;
    public MaterialButton copyButton;
    public CitationCopyListener listener;


    public CitationDialog(Context context, String citationTitle, String citationContent, CitationCopyListener listener) {
        super(context);
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.citation_dialog, null);
        setView(v);
        // Back presses and outside taps do not close it; only the close and copy buttons do.
        setCancelable(false);

        this.titleView = v.findViewById(R.id.title);
        this.citationView = v.findViewById(R.id.citationContent);
        this.copyButton = v.findViewById(R.id.btnCopy);
        this.closeButton = v.findViewById(R.id.btnCloseMenu);

        this.titleView.setText(citationTitle);
        // The content is parsed as HTML in legacy mode, so its tags render as styled text instead
        // of showing literally.
        this.citationView.setText(Html.fromHtml(citationContent, Html.FROM_HTML_MODE_LEGACY));

        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        // Handlers are attached only after the dialog exists, because each one dismisses this
        // dialog field.
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing comes first, so the dialog is already closed even if the cast below
                // throws.
                dialog.dismiss();
                // This cast requires a ReaderCitationCallback; the copied label (its author field) and
                // text (its title field) come from it, not from the displayed views.
                ReaderCitationCallback callback = (ReaderCitationCallback) listener;
                ((ClipboardManager) callback.reader.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(callback.author, callback.title));
                Reader reader = callback.reader;
                Snackbar.make(reader.mainContainer, reader.getString(R.string.copy_to_clipboard), Snackbar.LENGTH_SHORT).show();
            }
        });
        return dialog;
    }

    public interface CitationCopyListener {
    }
}
