/*
 * Shows the user's donation cart, lets them apply a voucher code, and hands the resulting totals
 * and book list to PaymentMethods. onCreate wires the views and listeners and a CartAdapter that
 * shares the cartItems list, then calls loadCart. loadCart clears that list, posts to the
 * cart-list endpoint and refills the list and the totals from the reply. The redeem listener posts
 * the entered code and, on a positive discount, replaces total, subTotal, discount and appliedCode
 * with server values; the undo button and any later loadCart reset them. A row's remove button
 * goes through CartRemoveListener to the delete endpoint.
 */
package id.weldelin.kbk1911494.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ProgressDialog;

import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

public class DonationCart extends AppCompatActivity {

    // Global Variable
    public DonationCart activity = this;
    /**
     * Shared by reference with CartAdapter; loadCart clears and refills this same list, so
     * notifyDataSetChanged is enough to redraw it.
     */
    public ArrayList<HashMap<String, String>> cartItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CartAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Voucher code sent with the payment; "-" stands for none and is restored whenever the
     * discount is dropped.
     */
    public String appliedCode = "-";
    public NestedScrollView scrollContainer;
    public MaterialButton paymentButton, redeemButton;
    public TextView progressText, warningText, totalText, subTotalText, discountText;
    public EditText couponInput;
    public RelativeLayout discountInputContainer, redeemResultContainer;
    public ImageButton repeatButton;
    public FrameLayout redeemContainer;
    /**
     * total equals subTotal with discount 0 until a voucher reply sets all three;
     * paymentClickListener sends them as they stand at the click.
     */
    public int total, subTotal, discount;
    public AppStorageHelper apiClient;
    /**
     * Included layouts; progressText and warningText are looked up inside them rather than in the
     * whole screen.
     */
    public View progressLayout, warningLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        /* Pemanggilan super dan file layout */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_cart);
        apiClient = AppStorageHelper.getInstance(activity);

        /* Komponen tampilan */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        scrollContainer = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        redeemButton = findViewById(R.id.btnRedeem);
        paymentButton = findViewById(R.id.btnPayment);
        subTotalText = findViewById(R.id.subTotal);
        discountText = findViewById(R.id.discount);
        totalText = findViewById(R.id.total);
        discountInputContainer = findViewById(R.id.discountInputContainer);
        redeemResultContainer = findViewById(R.id.redeemResultContainer);
        redeemContainer = findViewById(R.id.redeemContainer);
        couponInput = findViewById(R.id.couponCode);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        repeatButton = findViewById(R.id.btnRepeat);
        redeemButton.setOnClickListener(redeemClickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        (findViewById(R.id.btnWarning)).setOnClickListener(warningClickListener);
        // Built before loadCart runs, so the first clear-and-notify has an adapter to notify.
        adapter = new DonationCart.CartAdapter(cartItems, activity, adapterListener);
        recyclerView.setAdapter(adapter);
        paymentButton.setOnClickListener(paymentClickListener);
        // loadCart runs here and again after each removal (DonationCartCallback) to show the new
        // cart.
        loadCart();
    }

    /**
     * Fetches page 1 with a limit of 100 in one request. No dialog is passed to postJson, because
     * progressLayout covers the screen while the request runs.
     */
    public final void loadCart() {

        /* Persiapan tampilan dan data troli */
        cartItems.clear();
        // Notifying right after the clear keeps the RecyclerView from holding positions for rows
        // that are gone while the request is pending.
        adapter.notifyDataSetChanged();
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.please_wait));
        // The cart stays hidden until a 200 reply; on any other code only the warning layout
        // becomes visible.
        scrollContainer.setVisibility(View.GONE);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("page", "1");
        formBuilder.add("limit", "100");
        FormBody formBody = formBuilder.build();
        apiClient.postJson("https://library-app.example/api/wl/listTroli", formBody, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    progressLayout.setVisibility(View.GONE);
                    int responseCode = response.getInt("code");
                    if (responseCode == 200) {
                        scrollContainer.setVisibility(View.VISIBLE);
                        // This local shadows the field, which is why the field writes below go
                        // through DonationCart.this. The reply's total serves both as the
                        // emptiness check and as the amount shown.
                        int total = response.getInt("total");
                        if(total > 0) {
                            // The pattern groups thousands with the default locale's separator;
                            // for example 1500000 is shown as 1,500,000 in an English locale.
                            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                            int currentTotal = response.getInt("total");
                            // Any applied voucher is dropped here, its code and shown discount
                            // too, as the undo button drops it.
                            DonationCart.this.total = DonationCart.this.subTotal = currentTotal;
                            DonationCart.this.discount = 0;
                            DonationCart.this.appliedCode = "-";
                            subTotalText.setText("Rp. " + decimalFormat.format(currentTotal));
                            discountText.setText("Rp. 0");
                            totalText.setText("Rp. " + decimalFormat.format(currentTotal));
                            // Shows the code input again and hides any earlier voucher result.
                            discountInputContainer.setVisibility(View.VISIBLE);
                            redeemResultContainer.setVisibility(View.GONE);
                            JSONArray cartData = response.getJSONArray("data");
                            apiClient.jsonArrayToMaps(cartItems, cartData);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty cart (total 0 or less) zeroes the three labels, hides the
                            // voucher area and disables payment.
                            subTotalText.setText("Rp. 0");
                            totalText.setText("Rp. 0");
                            discountText.setText("Rp. 0");
                            redeemContainer.setVisibility(View.GONE);
                            paymentButton.setEnabled(false);
                        }
                    } else {
                        // A non-200 reply shows the server's msg in the warning layout, whose
                        // button closes this screen.
                        warningLayout.setVisibility(View.VISIBLE);
                        String message = response.getString("msg");
                        warningText.setText(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject error) {
                // Any error reply is handled as an authentication failure: a snackbar, then a
                // BROADCAST_LOGOUT local broadcast for whatever receiver is registered for it.
                Snackbar.make(scrollContainer, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }

    public View.OnClickListener warningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener redeemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            /* Pengiriman permintaan cek kode voucher */
            String code = couponInput.getText().toString();
            // Empty input only shows a warning; no request is made.
            if (code.isEmpty()) {
                Snackbar.make(scrollContainer, getString(R.string.warning_redeem_code), Snackbar.LENGTH_SHORT).show();
            } else {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(getString(R.string.check_redeem_code));
                AlertDialog progressInstance = progressDialog.create();
                progressInstance.show();
                // Disabled so the same code cannot be sent again while the request runs; onSuccess
                // turns it back on.
                redeemButton.setEnabled(false);

                /* Parameter form "kode_voucher" */
                FormBody formBody = new FormBody.Builder().add("kode_voucher", code).build();
                apiClient.postJson("https://library-app.example/api/wl/cekKodeVoucher2", formBody, new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            redeemButton.setEnabled(true);
                            int responseCode = response.getInt("code");
                            if (responseCode == 200) {
                                int discount = response.getInt("diskon");
                                // A 200 reply with diskon 0 or less counts as an invalid code and
                                // leaves the current totals untouched.
                                if (discount > 0) {
                                    DonationCart.this.appliedCode = code;
                                    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                                    // The server's figures are used as they are, not recomputed;
                                    // for example total 150000, total_diskon 15000 and grand_total
                                    // 135000 show as 150,000, 15,000 and 135,000.
                                    int subTotalParse = response.getInt("total");
                                    int discountParse = response.getInt("total_diskon");
                                    int totalParse = response.getInt("grand_total");
                                    DonationCart.this.total = totalParse;
                                    DonationCart.this.subTotal = subTotalParse;
                                    DonationCart.this.discount = discountParse;
                                    subTotalText.setText("Rp. " + decimalFormat.format(subTotalParse));
                                    discountText.setText("Rp. " + decimalFormat.format(discountParse));
                                    totalText.setText("Rp. " + decimalFormat.format(totalParse));
                                    discountInputContainer.setVisibility(View.GONE);
                                    redeemResultContainer.setVisibility(View.VISIBLE);
                                    // A new undo listener is bound on each successful redeem and
                                    // captures that reply's subtotal. It restores total to that
                                    // subtotal, with discount 0 and appliedCode "-".
                                    repeatButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            subTotalText.setText("Rp. " + decimalFormat.format(subTotalParse));
                                            discountText.setText("Rp. 0");
                                            totalText.setText("Rp. " + decimalFormat.format(subTotalParse));
                                            discountInputContainer.setVisibility(View.VISIBLE);
                                            redeemResultContainer.setVisibility(View.GONE);
                                            appliedCode = "-";
                                            total = subTotal = subTotalParse;
                                            DonationCart.this.discount = 0;
                                        }
                                    });
                                } else {
                                    Snackbar.make(scrollContainer, getString(R.string.invalid_code), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                String message = response.getString("msg");
                                Snackbar.make(scrollContainer, message, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply missing any of the read fields ends here, as a snackbar
                            // carrying the exception message.
                            Snackbar.make(scrollContainer, "ERROR : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        Snackbar.make(scrollContainer, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                }, progressInstance);
            }
        }
    };

    /**
     * Serialises the current totals and cart rows into one JSON string, passed as the "data" extra
     * along with type 0.
     */
    public View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                /* Mempersiapkan data transaksi */
                JSONObject detailTransaction = new JSONObject();
                detailTransaction.put("total", total);
                detailTransaction.put("sub_total", subTotal);
                detailTransaction.put("diskon", discount);
                // Holds "-" when no voucher is applied.
                detailTransaction.put("kode_voucher", appliedCode);
                JSONArray bookData = new JSONArray();
                for (int i=0; i<cartItems.size(); i++) {
                    HashMap<String, String> cartItem = cartItems.get(i);
                    JSONObject bookObject = new JSONObject();
                    // The values are the strings held in the row maps and are put as strings, not
                    // converted to numbers.
                    bookObject.put("id_konten", cartItem.get("id_konten"));
                    bookObject.put("qty", cartItem.get("qty"));
                    bookObject.put("harga", cartItem.get("harga"));
                    bookData.put(bookObject);
                }
                detailTransaction.put("data", bookData);
                Intent detailPayment = new Intent(activity, PaymentMethods.class);
                detailPayment.putExtra("data", detailTransaction.toString());
                detailPayment.putExtra("type", 0);
                startActivity(detailPayment);
                // finish removes the cart from the back stack once PaymentMethods is started.
                finish();
            } catch (Exception e) {
                // Any failure while building the JSON or starting the activity shows a
                // payment-method error and leaves the cart open.
                Snackbar.make(scrollContainer, getString(R.string.error_payment_method), Snackbar.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };


    /**
     * Set by a field initializer, so it exists before onCreate builds the adapter with it.
     */
    public CartAdapter.ItemActionListener adapterListener = new CartRemoveListener();

    /**
     * The adapter's remove listener; DonationCartCallback reaches the cart through it.
     */
    public final class CartRemoveListener implements CartAdapter.ItemActionListener {
        public final DonationCart cart = DonationCart.this;

        @Override
        public void onCartRemove(String contentId) {

            /* Pengiriman permintaan hapus item troli */
            AlertDialog progressInstance = new ProgressDialog(activity).create();
            progressInstance.show();
            FormBody formBody = new FormBody.Builder().add("id_konten", contentId).build();
            apiClient.postJson("https://library-app.example/api/wl/deleteTroli", formBody, new DonationCartCallback(this), progressInstance);
        }
    }

    /**
     * Binds each row map to a cart_item view and forwards the row's remove button to
     * ItemActionListener with that row's id_konten. It reads from the list it was given, so
     * changes to that list appear after a notify call.
     */
    public static class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Global Variable
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public ItemActionListener listener;

        public CartAdapter(ArrayList<HashMap<String, String>> arrayList, Context context, CartAdapter.ItemActionListener listener) {
            this.items = arrayList;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.cart_item, parent, false);
            CartAdapter.CartItemHolder holder = new CartAdapter.CartItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Keys read from each row: id_konten, judul, penulis, penerbit, harga_desimal and
            // img_file.
            HashMap<String, String> item = items.get(position);
            CartAdapter.CartItemHolder cartItemHolder = (CartAdapter.CartItemHolder) holder;
            String contentId = item.get("id_konten");
            String bookTitle = item.get("judul");
            String bookAuthor = item.get("penulis");
            String bookPublisher = item.get("penerbit");
            String bookPrice = item.get("harga_desimal");
            String fileUrl = item.get("img_file");
            cartItemHolder.titleText.setText(bookTitle);
            cartItemHolder.authorText.setText(bookAuthor);
            cartItemHolder.publisherText.setText(bookPublisher);
            cartItemHolder.priceText.setText(bookPrice);
            Picasso p = Picasso.get();
            RequestCreator r = p.load(fileUrl);
            // fit waits until the cover view has been measured before loading; corners are rounded
            // with a radius of 22, and a placeholder is shown meanwhile.
            r.fit();
            r.centerCrop();
            r.transform(new RoundedCornersTransformation(22));
            r.placeholder(R.drawable.ic_image_placeholder);
            r.into(cartItemHolder.coverImage, null);
            // The click listener is set again on every bind because holders are reused; the
            // captured contentId belongs to the row bound now, not to the holder's earlier row.
            cartItemHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartAdapter.this.listener.onCartRemove(contentId);
                }
            });
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class CartItemHolder extends RecyclerView.ViewHolder {

            // Global Variable
            public TextView authorText;
            public TextView priceText;
            public TextView publisherText;
            public TextView titleText;
            public ImageView coverImage;
            public MaterialButton removeButton;

            public CartItemHolder(View itemView) {
                super(itemView);
                this.removeButton = itemView.findViewById(R.id.btnRemove);
                this.titleText = itemView.findViewById(R.id.title);
                this.authorText = itemView.findViewById(R.id.author);
                this.publisherText = itemView.findViewById(R.id.publisher);
                this.priceText = itemView.findViewById(R.id.price);
                this.coverImage = itemView.findViewById(R.id.cover);
            }
        }

        /**
         * The adapter's only callback, a remove request for one content id; the adapter itself
         * never changes its list.
         */
        public interface ItemActionListener {
            void onCartRemove(String contentId);
        }
    }
}
