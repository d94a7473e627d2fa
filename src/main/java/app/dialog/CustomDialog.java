/*
 * Builds a non-cancelable two-button dialog with a title, a message and a close button, and
 * reports the choice through CustomDialogListener. Each of the two buttons dismisses first and
 * then calls its matching listener method. The close button dismisses without calling either
 * method, so the listener hears nothing in that case.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;

public final class CustomDialog extends AlertDialog.Builder {
    public ImageButton closeButton;
    public AlertDialog dialog;
    public TextView titleView;
    public TextView messageView;
    public MaterialButton positiveButton;
    public MaterialButton negativeButton;
    /**
     * Must be non-null by the time a positive or negative button is pressed, since both call it
     * without a check.
     */
    public CustomDialogListener listener;


    public CustomDialog(Context context, String dialogTitle, String dialogMessage, CustomDialogListener listener) {
        super(context);
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        setView(v);
        // Back presses and outside taps are ignored, so one of the three buttons has to close the
        // dialog.
        setCancelable(false);

        this.titleView = v.findViewById(R.id.dialogTitle);
        this.messageView = v.findViewById(R.id.dialogMessage);
        this.positiveButton = v.findViewById(R.id.btnPositive);
        this.negativeButton = v.findViewById(R.id.btnNegative);
        this.closeButton = v.findViewById(R.id.btnCloseMenu);

        this.titleView.setText(dialogTitle);
        this.messageView.setText(dialogMessage);
        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        // Handlers are attached after creation because each one dismisses this dialog field.
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when onNegativeClick runs, and the positive
                // button works the same way.
                dialog.dismiss();
                listener.onNegativeClick();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onPositiveClick();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface CustomDialogListener {
        void onPositiveClick();
        void onNegativeClick();
    }


}
