/*
 * Populates the transaction detail screen from one server reply. On code 200 it shows the
 * container, fills the invoice number, amounts, date and method name from the payment object,
 * stores result_midtrans and provider on the owner, and sets the status badge and pay button from
 * payment.status. It then lists the data items, or, for any jenis other than DONASI_BELI, shows
 * only the first item's sub_total. Other codes and any exception show the warning layout, while
 * onError changes nothing.
 */
package id.weldelin.kbk1911494.main;

import android.view.View;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.callbacks.TransactionPayClickListener;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionDetailCallback implements AppStorageHelper.ResponseListener {
    public final TransactionDetail owner;

    public TransactionDetailCallback(TransactionDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            owner.progressLayout.setVisibility(View.GONE);
            if (response.getInt("code") == 200) {
                owner.container.setVisibility(View.VISIBLE);
                // Grouping uses the default locale's separator, so 1500000 shows as 1,500,000
                // where the locale groups with commas and as 1.500.000 where it groups with dots.
                DecimalFormat formatter = new DecimalFormat("#,###,###");

                String jenis = response.getString("jenis");
                JSONObject payment = response.getJSONObject("payment");
                // cara_bayar arrives as a JSON string, so it is parsed into its own object before
                // transaction_details and order_id are read.
                if (response.has("cara_bayar")) {
                    // a malformed cara_bayar aborts the rest of the update
                    JSONObject bayar = new JSONObject(response.getString("cara_bayar"));
                    JSONObject transaction_details = bayar.getJSONObject("transaction_details");
                    transaction_details.getString("order_id");
                }

                owner.invoiceNo.setText(payment.getString("nomor_po"));
                // Each amount gets the Rp. prefix and the shared formatter; for example, a
                // total_harga of 250000 shows as Rp. 250,000 under a comma-grouping locale.
                owner.total.setText("Rp. " + formatter.format(payment.getInt("total_harga")));
                owner.discount.setText("Rp. " + formatter.format(payment.getInt("diskon_rupiah")));
                owner.grandTotal.setText("Rp. " + formatter.format(payment.getInt("grand_total")));
                owner.paymentFee.setText("Rp. " + formatter.format(payment.getInt("fee")));
                owner.invoiceDate.setText(payment.getString("date"));
                // These two values go into owner fields rather than views, so code holding the
                // owner can read them after this reply.
                owner.midtransResult = payment.getString("result_midtrans");
                owner.provider = payment.getString("provider");
                owner.paymentMethod.setText(payment.getString("name"));

                int status = payment.getInt("status");
                // Status 0 shows the waiting badge and the how-to-pay button with its listener.
                // Status 1 only attaches the listener and leaves the badge and button visibility
                // as they were. Statuses 2 and 9 show the paid or cancelled badge, and any other
                // value changes nothing.
                switch (status) {
                    case 0:
                        owner.statusBadge.setText(owner.getString(R.string.waiting_payment));
                        owner.statusBadge.setBackground(owner.activity.getDrawable(R.drawable.badge_primary));
                        owner.statusBadge.setVisibility(View.VISIBLE);

                        owner.btnHowToPay.setVisibility(View.VISIBLE);
                        owner.btnHowToPay.setOnClickListener(new TransactionPayClickListener(owner));
                        break;
                    case 1:
                        owner.btnHowToPay.setOnClickListener(new TransactionPayClickListener(owner));
                        break;
                    case 2:
                        owner.statusBadge.setText(owner.getString(R.string.paid));
                        owner.statusBadge.setBackground(owner.activity.getDrawable(R.drawable.badge_green));
                        owner.statusBadge.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        owner.statusBadge.setText(owner.getString(R.string.cancelled));
                        owner.statusBadge.setBackground(owner.activity.getDrawable(R.drawable.badge_red));
                        owner.statusBadge.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // For DONASI_BELI the recycler lists every data item. Any other jenis hides the
                // list and shows the first item's sub_total in the point container, so an empty
                // data array throws into the catch.
                if (jenis.equals("DONASI_BELI")) {
                    JSONArray json = response.getJSONArray("data");
                    owner.api.jsonArrayToMaps(owner.items, json);
                    owner.adapter.notifyDataSetChanged();
                } else {
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.pointContainer.setVisibility(View.VISIBLE);
                    JSONArray json = response.getJSONArray("data");
                    JSONObject jsonData = json.getJSONObject(0);
                    int sub_total = jsonData.getInt("sub_total");
                    owner.pointValue.setText("Rp. " + formatter.format(sub_total));
                }
            } else {
                owner.warningLayout.setVisibility(View.VISIBLE);
                owner.warningText.setText(response.getString("msg"));
            }
        } catch (Exception e) {
            // The warning can appear while the container is already visible, because an exception
            // can occur after the container was shown.
            e.printStackTrace();
            owner.warningText.setText(owner.getString(R.string.error_fetching_data));
            owner.warningLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error replies leave every view untouched, including the progress layout.
     */
    @Override
    public void onError(JSONObject response) {}
}
