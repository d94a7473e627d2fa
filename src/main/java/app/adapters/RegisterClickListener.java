/*
 * Asks the user to confirm registering with the partner in the clicked row. It shows a
 * CustomAlertDialog whose confirm choice goes to a ConfirmRegisterListener built from this
 * listener.
 */
package app.adapters;

import android.view.View;

import id.weldelin.kbk1911494.R;

import app.dialog.CustomAlertDialog;

import java.util.HashMap;

public final class RegisterClickListener implements View.OnClickListener {
    public final PartnerAdapter adapter;
    /**
     * Raw row map, read later by ConfirmRegisterListener for "id_mitra".
     */
    public final HashMap item;

    @Override
    public final void onClick(View view) {
        CustomAlertDialog dialog = new CustomAlertDialog(
                adapter.context,
                new ConfirmRegisterListener(this)
        );

        dialog.setMessage(adapter.context.getString(R.string.confirm_register_affiliate));
        dialog.setTitle(adapter.context.getString(R.string.confirmation));
        dialog.create().show();
    }

    public RegisterClickListener(PartnerAdapter adapter, HashMap item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }
}
