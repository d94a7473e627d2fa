/*
 * Shows a non-cancelable progress layout with a settable title and no buttons, so callers must
 * close it through the dialog field.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import id.weldelin.kbk1911494.R;

public final class ProgressDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    public TextView titleView;

    public ProgressDialog(Context context) {
        super(context);
        // Inflated with a null parent, so the inflater does not apply the layout root's
        // parameters.
        View v = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        setView(v);
        setCancelable(false);
        this.titleView = v.findViewById(R.id.progressTitle);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Works before or after create(), since titleView is found in the constructor.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
