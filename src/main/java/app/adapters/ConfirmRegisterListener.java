/*
 * Runs the registration request once the user confirms it in the dialog raised by
 * RegisterClickListener. It reads the adapter and row map from that listener and shows a progress
 * dialog. It then posts the row's "id_mitra" as a form field through the adapter's
 * AppStorageHelper, and a RegistrationCallback bound to the same adapter handles the reply.
 */
package app.adapters;

import androidx.appcompat.app.AlertDialog;

import id.weldelin.kbk1911494.R;

import okhttp3.FormBody;

import app.dialog.CustomAlertDialog;
import app.dialog.ProgressDialog;

import java.util.HashMap;

public final class ConfirmRegisterListener implements CustomAlertDialog.ChoiceListener {
    /**
     * Holds the adapter, for its context and api, and the map of the row that was clicked.
     */
    public final RegisterClickListener registerListener;

    @Override
    public final void onConfirmed() {
        PartnerAdapter partnerAdapter = this.registerListener.adapter;
        HashMap item = this.registerListener.item;

        String idMitra = (String) item.get("id_mitra");

        ProgressDialog progressDialog = new ProgressDialog(partnerAdapter.context);
        progressDialog.setTitle(partnerAdapter.context.getString(R.string.registering_account));
        final AlertDialog alertDialog = progressDialog.create();
        alertDialog.show();

        FormBody formBody = new FormBody.Builder().add("id_mitra", idMitra).build();

        partnerAdapter.api.postJson(
                "https://library.example/api/wl/directRegistration",
                formBody,
                new RegistrationCallback(partnerAdapter),
                alertDialog
        );
    }

    public ConfirmRegisterListener(RegisterClickListener register) {
        super();
        this.registerListener = register;
    }
}
