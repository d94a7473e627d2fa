package app.adapters;

import id.weldelin.kbk1911494.R;

import http.FormBody;
import http.UrlEncoder;

import app.dialog.CustomAlertDialog;
import app.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs when the user confirms registration and posts only "id_mitra" as a form-encoded body.
 */
public final class ConfirmRegisterListener implements CustomAlertDialog.ChoiceListener {
    public final RegisterClickListener registerListener;

    @Override
    public final void onConfirmed() {
        PartnerAdapter partnerAdapter = this.registerListener.adapter;
        HashMap item = this.registerListener.item;

        String idMitra = (String) item.get("id_mitra");
        // Read but not used in the request.
        String namaMitra = (String) item.get("nama_mitra");

        ProgressDialog progressDialog = new ProgressDialog(partnerAdapter.context);
        progressDialog.setTitle(partnerAdapter.context.getString(R.string.registering_account));
        final androidx.appcompat.app.e_2 alertDialog = progressDialog.create();
        alertDialog.show();

        // form-encoded field name and value
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        names.add(UrlEncoder.Companion.encode("id_mitra", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
        // A null "id_mitra" goes straight into the encoder as is.
        values.add(UrlEncoder.Companion.encode(idMitra, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null, 91));
        FormBody formBody = new FormBody(names, values);

        // The shown dialog is passed along with the request; RegistrationCallback never closes it
        // itself.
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
