/*
 * Lists patrons from a JSON array in a cancelable dialog and, on continue, opens the Reader
 * activity for a book. The constructor converts the JSON into a list of string maps through
 * AppStorageHelper and shows them with PatronsAdapter, and create() wires the continue button. The
 * book data and the context to start the activity from are reached through the listener, which the
 * click casts to ReaderChoiceCallback.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.ReaderChoiceCallback;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.PatronsAdapter;
import app.download.support.VerticalSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class DonorDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    public RecyclerView recyclerView;
    public MaterialButton continueButton;
    public ArrayList<HashMap<String,String>> donors = new ArrayList<>();
    public LinearLayoutManager layoutManager = null;
    public DonorDialogListener listener;
    public JSONArray donorsJson;

    public DonorDialog(Context context, JSONArray donorsJson, DonorDialogListener listener) {
        super(context);

        layoutManager = new LinearLayoutManager(context);

        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.donatur_dialog, null);
        setView(v);
        // Cancelable, so back or an outside tap closes it without opening the reader.
        setCancelable(true);

        this.recyclerView = v.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(layoutManager);
        this.continueButton = v.findViewById(R.id.btnContinue);

        this.listener = listener;
        this.donorsJson = donorsJson;

        AppStorageHelper helper = AppStorageHelper.getInstance(context);

        try {
            // Fills the donors list in place from donorsJson. If this step or the adapter setup
            // throws, the error is only logged and the list has no adapter.
            helper.jsonArrayToMaps(donors, donorsJson);

            PatronsAdapter adapter = new PatronsAdapter(donors, context);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Wired in create() because the handler dismisses the dialog field set just above.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // open the book in the reader
                ReaderChoiceCallback callback = (ReaderChoiceCallback) listener;
                // The book's JSON goes in as a string extra named data, with read_mode set to
                // true, and the activity is started from the detail screen's context.
                String data = callback.readClickListener.detailBook.bookData.toString();
                Intent intent = new Intent(callback.readClickListener.detailBook.context, Reader.class);
                intent.putExtra("read_mode", true);
                intent.putExtra("data", data);
                callback.readClickListener.detailBook.startActivity(intent);
            }
        });

        return dialog;
    }

    public interface DonorDialogListener {
    }
}
