/*
 * Offers two dialogs from one builder. The first is a confirm dialog with a title, message, OK and
 * cancel taken from an inflated layout. The second is a plain list of string choices whose picked
 * entry is written into an EditText. The confirm form gets a transparent background and calls
 * ChoiceListener.onConfirmed after dismissing on OK. The list form keeps the default background
 * and leaves the button and text view fields null, which create() checks before wiring them.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;

import java.util.ArrayList;

public final class CustomAlertDialog  extends AlertDialog.Builder {
    public AlertDialog dialog;
    public ChoiceListener listener;
    public MaterialButton okButton;
    public MaterialButton cancelButton;
    public TextView titleView;
    public TextView messageView;
    /**
     * Only the list constructor sets this; when it is true, create() leaves the window background
     * alone.
     */
    public boolean keepDefaultBackground = false;

    public CustomAlertDialog(Context context, ChoiceListener listener){
        super(context);
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);

        setCancelable(false);
        setView(v);
        this.okButton = v.findViewById(R.id.btnOK);
        this.cancelButton = v.findViewById(R.id.btnCancel);
        this.titleView = v.findViewById(R.id.titleLabel);
        this.messageView = v.findViewById(R.id.message);

        this.listener = listener;
    }

    /**
     * No custom view is set here, so okButton, cancelButton, titleView and messageView stay null,
     * and setTitle and setMessage work only with the first constructor.
     */
    public CustomAlertDialog(Context context, ArrayList<String> choices, EditText textView) {
        super(context);

        this.keepDefaultBackground = true;

        // Row clicks are handled inside ChoiceAdapter, so the dialog's own item listener does
        // nothing.
        setAdapter(new ChoiceAdapter(context, choices, textView), new NoOpClickListener());
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();

        if (!this.keepDefaultBackground) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // okButton is wired only when a listener exists; with the first constructor and a null
        // listener, OK does nothing.
        if (listener != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onConfirmed();
                }
            });
        }

        return dialog;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    /**
     * A non-static inner class, so its row clicks can dismiss the enclosing builder's dialog
     * field.
     */
    public final class ChoiceAdapter extends ArrayAdapter<String> {

        public ArrayList<String> items;
        public Context context;
        public EditText target;

        public ChoiceAdapter(Context context, ArrayList<String> choices, EditText textView) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(context, 0, choices);
            this.items = choices;
            this.context = context;
            this.target = textView;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused, and the click listener is set again on each bind, so it
            // always captures the current position.
            if (convertView == null) {
                @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.choices_item, parent, false);
                convertView = v;
            }
            TextView text = convertView.findViewById(R.id.choice);
            RelativeLayout layout = convertView.findViewById(R.id.itemView);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Picking a row closes the list and copies that choice's text into the target
                // field.
                dialog.dismiss();
                target.setText(items.get(position));
            }
        });
            text.setText(items.get(position));

            return convertView;
        }
    }

    public interface ChoiceListener {
        void onConfirmed();
    }
}
