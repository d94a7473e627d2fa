/*
 * Builds a transparent-background menu dialog with close, delete and send actions for one PDF
 * annotation. The constructor inflates the layout and finds the buttons. create() builds the
 * AlertDialog and only then attaches the click handlers, because each handler dismisses the dialog
 * stored in the dialog field. Delete removes the annotation from the PDF through the reader view,
 * while send passes it to the reader reached through the listener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.callbacks.ReaderActionListener;

public final class AnnotationMenuDialog extends AlertDialog.Builder {
    public Context context;
    public AlertDialog dialog;
    public String label;
    public BaseAnnot annotation;
    public ImageButton closeButton;
    public LinearLayout sendButton;
    public LinearLayout deleteButton;
    public AnnotationMenuListener listener;
    public ReaderView readerView;

    public AnnotationMenuDialog(Context context, ReaderView readerView, BaseAnnot annotation, String label, AnnotationMenuListener listener) {
        super(context);
        this.context = context;
        this.readerView = readerView;
        this.annotation = annotation;
        this.label=label;
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.annotation_menu_dialog, null);
        setView(v);
        this.closeButton = v.findViewById(R.id.btnCloseMenu);
        this.sendButton = v.findViewById(R.id.btnSendAnnotation);
        this.deleteButton = v.findViewById(R.id.btnDeleteAnnotation);

        AppStorageHelper.getInstance(this.context);

        this.listener = listener;
    }

    /**
     * The dialog field is assigned here before any handler can run, so every handler's dismiss
     * call depends on create() having been called.
     */
    @Override
    public AlertDialog create() {
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the annotation from the current page view by its object id, then closes
                // the menu.
                readerView.getPlugPDFDisplay().getPageView().removeAnnotFromPDF(annotation.getObjID());
                dialog.dismiss();
            }
        });

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hand the annotation to the reader and open its send dialog
                Reader reader = ((ReaderActionListener) AnnotationMenuDialog.this.listener).outer.reader;
                // The cast on the line above requires the listener to be a ReaderActionListener;
                // any other implementation makes this click throw ClassCastException.
                reader.selectedAnnotation = annotation;
                reader.partnerDialog.show();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface AnnotationMenuListener {
    }
}
