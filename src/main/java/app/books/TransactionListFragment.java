/*
 * Shows a list of transactions from the server, filtered by status. onCreate sets the status from
 * the "type" argument, and onViewCreated attaches an adapter that holds the same transactions
 * list. loadTransactions then posts page, status and limit as a form body and, on success, hands
 * the response's "data" array and that list to the helper before refreshing the adapter. Each row
 * shows formatted amounts and a status label, and tapping a row opens TransactionDetail with the
 * row's id. An error callback broadcasts BROADCAST_LOGOUT locally.
 */
package app.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.TransactionDetail;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.download.support.VerticalSpacingDecoration;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.FormBody;

public class TransactionListFragment extends Fragment {
    public View progressLayout;
    public View warningLayout;
    public View emptyLayout;
    public TextView warningText;
    public TextView progressText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public TransactionAdapter adapter;
    /**
     * Sent as form fields on each request: page 1 and at most 50 rows.
     */
    public int page = 1;
    public int limit = 50;
    /**
     * "-" is kept only when the fragment has no arguments; otherwise onCreate replaces it.
     */
    public String status = "-";

    /**
     * The adapter keeps this same list object, so changes to it show up after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
    public AppStorageHelper api;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        api = AppStorageHelper.getInstance(context);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, so a bundle without "type" gets status "2", the
            // same as any value other than 3.
            int type = getArguments().getInt("type");
            if(type == 3){
                status = "0";
            } else {
                status = "2";
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = view.findViewById(R.id.progressLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningLayout = view.findViewById(R.id.warningLayout);
        warningText = warningLayout.findViewById(R.id.warningText);
        Button btnWarning = warningLayout.findViewById(R.id.btnWarning);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        TextView emptyText = emptyLayout.findViewById(R.id.emptyText);
        Button btnEmpty = emptyLayout.findViewById(R.id.btnEmpty);
        recyclerView = view.findViewById(R.id.recyclerView);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the shared list instead of a copy, which is what lets the response
        // callback fill it.
        adapter = new TransactionAdapter(transactions, context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));

        // The refresh listener receives this fragment.
        swipeRefreshLayout.setOnRefreshListener(new TransactionRefreshListener(this));
        // The first load happens as soon as the views are bound.
        loadTransactions();
    }

    /**
     * While loading, the swipe layout is hidden and the progress layout shown; the callbacks below
     * undo this.
     */
    public final void loadTransactions() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.please_wait));
        swipeRefreshLayout.setVisibility(View.GONE);

        FormBody.Builder params = new FormBody.Builder();
        params.add("page", String.valueOf(page));
        params.add("status", status);
        params.add("limit", String.valueOf(limit));
        FormBody body = params.build();

        AppStorageHelper.ResponseListener listener = new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try{
                    progressLayout.setVisibility(View.GONE);
                    // "code" is a field in the JSON body, compared with 200; it is not the HTTP
                    // status line.
                    if (response.getInt("code") == HttpURLConnection.HTTP_OK){
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        int show = response.getInt("show");
                        // When "show" is 0 or less, the list and adapter are left as they were.
                        if(show > 0){
                            // the counters are read but not displayed
                            response.getInt("count");
                            response.getInt("show");
                            // The helper receives the shared list and the data array, and the
                            // adapter is then notified to redraw from that same list.
                            api.jsonArrayToMaps(transactions, response.getJSONArray("data"));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a non-200 code the swipe layout stays hidden and the server's "msg"
                        // is shown in the warning layout.
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText(response.getString("msg"));
                    }
                } catch (Exception e){
                    Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull JSONObject response) {
                progressLayout.setVisibility(View.GONE);
                Snackbar.make(swipeRefreshLayout, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        };
        api.postJson("https://api.example/api/wl/listPO", body, listener,null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    /**
     * Static, so it needs the context passed in; it inflates rows and reads strings and colours
     * through that context.
     */
    public static final class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public Context context;
        public ArrayList<HashMap<String,String>> items;

        public TransactionAdapter(ArrayList<HashMap<String,String>> items, Context context){
            this.items = items;
            this.context = context;
        }

        public final class TransactionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public TextView transactionDate;
            public TextView paymentStatus;
            public TextView invoiceNo;
            public TextView total;
            public TextView discount;
            public TextView fee;
            public TextView grandTotal;
            public TextView donationType;

            public TransactionViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                transactionDate = itemView.findViewById(R.id.transactionDate);
                paymentStatus = itemView.findViewById(R.id.paymentStatus);
                invoiceNo = itemView.findViewById(R.id.invoiceNo);
                total = itemView.findViewById(R.id.total);
                discount = itemView.findViewById(R.id.discount);
                fee = itemView.findViewById(R.id.fee);
                grandTotal = itemView.findViewById(R.id.grandTotal);
                paymentStatus = itemView.findViewById(R.id.paymentStatus);
                donationType = itemView.findViewById(R.id.donationType);
            }
        }

        /**
         * Returns the default type, so there is a single view type.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemView = layoutInflater.inflate(R.layout.transaction_item, viewGroup, false);
            return new TransactionViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            HashMap<String, String> data_map = items.get(i);
            TransactionViewHolder holder = (TransactionViewHolder) viewHolder;

            String poId = data_map.get("id");
            final String status = data_map.get("sts");
            String invoiceNo = data_map.get("nomor_po");
            String transactionDate = data_map.get("tgl_input");
            String donationType = data_map.get("jenis");
            // Integer.valueOf throws NumberFormatException if a field is missing or not a whole
            // number. For example, total_harga "150000" is shown as "Rp. 150,000" in an English
            // locale.
            int total = Integer.valueOf(data_map.get("total_harga"));
            int discount = Integer.valueOf(data_map.get("diskon_rupiah"));
            int grandTotal = Integer.valueOf(data_map.get("grand_total"));
            int fee = Integer.valueOf(data_map.get("kode_unik"));

            String donationTypeLabel;
            // Any type other than DONASI_BELI gets the point-donation label.
            if(donationType.equals("DONASI_BELI")){
                donationTypeLabel = context.getString(R.string.book_donation_type);
            } else {
                donationTypeLabel = context.getString(R.string.point_donation_type);
            }

            holder.donationType.setText(donationTypeLabel);
            holder.transactionDate.setText(transactionDate);
            holder.invoiceNo.setText(invoiceNo);
            DecimalFormat format = new DecimalFormat("#,###,###");
            holder.total.setText("Rp. "+format.format(total));
            holder.grandTotal.setText("Rp. "+format.format(grandTotal));
            holder.fee.setText("Rp. "+format.format(fee));
            holder.discount.setText("Rp. "+format.format(discount));

            // Status codes map to labels: "2" is success in lime green, "0" is pending in the dark
            // primary colour and "9" is cancelled in red.
            if(status.equals("2")){
                holder.paymentStatus.setText(context.getString(R.string.tab_success));
                holder.paymentStatus.setBackgroundColor(context.getColor(R.color.greenLime));
            } else if(status.equals("0")){
                holder.paymentStatus.setText(context.getString(R.string.tab_pending));
                holder.paymentStatus.setBackgroundColor(context.getColor(R.color.primary_dark_color));
            } else if(status.equals("9")){
                holder.paymentStatus.setText(context.getString(R.string.cancelled));
                holder.paymentStatus.setBackgroundColor(context.getColor(R.color.red));
            }

            // poId is captured per row, so each click opens the detail screen for its own order
            // through the "id_po" extra.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,  TransactionDetail.class);
                    intent.putExtra("id_po", poId);
                    context.startActivity(intent);
                }
            });

        }
    }
}
