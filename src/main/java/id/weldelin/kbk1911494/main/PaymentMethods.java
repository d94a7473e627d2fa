package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.UIKitCustomSetting;
import com.midtrans.sdk.uikit.SdkUIFlowBuilder;
import com.squareup.picasso.Picasso;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.callbacks.PaymentMethodsResponseHandler;
import app.callbacks.PaymentTransactionCallback;

import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment methods of an order: lists the methods (paymentMethod), creates the order with the chosen one
 * (createPO) and pays it through Midtrans. Started by DonationCart (type 0, a cart purchase) and by
 * DonationPointFragment's PaymentClickListener (type 1, a point donation); the extra "data" is the
 * order as JSON: {total, sub_total, diskon[, kode_voucher, data:[{id_konten, qty, harga}]]}.
 */
public class PaymentMethods extends AppCompatActivity {

    //---------------------
    //GLOBAL VARIABLES HERE
    //---------------------
    public PaymentMethods activity = this;
    public AppStorageHelper apiClient;
    public View progressLayout, warningLayout;
    public TextView progressText, warningText;
    public NestedScrollView container;
    public TextView subTotalText, discountText, totalText;
    public MaterialButton paymentButton;

    /** 0 = cart purchase, 1 = point donation. */
    public int type;
    /** The order as received in the extra "data" (sent on unchanged to createPO). */
    public String data;
    /**
     * This is taken from the order JSON. It stays 0 when "data" cannot be parsed, and that 0 is
     * the total sent to paymentMethod.
     */
    public int total;

    /** The chosen method's id and provider ("MIDTRANS" is paid through Midtrans); null until one is chosen. */
    public String selectedId, selectedProvider;
    /** The Midtrans SDK the chosen method is paid through; null when the payment UI could not be set up. */
    public MidtransSDK selectedMethod;


    //---------------------
    //INITIATE RECYCLERVIEW
    //---------------------
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * The adapter binds this same list instance, so it has to be changed in place and not
     * replaced.
     */
    public RecyclerView recyclerView;
    public PaymentMethodAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        apiClient = AppStorageHelper.getInstance(activity);

        // A missing extra counts as a cart purchase (0).
        type = getIntent().getIntExtra("type", 0);
        data = getIntent().getStringExtra("data");


        //--------------
        // CREATE TOOLBAR
        //--------------

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //------------------------------
        //ATTACH PROGRESS AND WARNING UI
        //------------------------------

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        (warningLayout.findViewById(R.id.btnWarning)).setOnClickListener(warningClickListener);

        container = findViewById(R.id.container);
        subTotalText = findViewById(R.id.subTotal);
        discountText = findViewById(R.id.discount);
        totalText = findViewById(R.id.total);
        paymentButton = findViewById(R.id.btnPayment);
        paymentButton.setOnClickListener(paymentClickListener);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        adapter = new PaymentMethodAdapter(items, activity);
        recyclerView.setAdapter(adapter);


        //-------------
        //ORDER AMOUNTS
        //-------------

        try {
            // A missing or malformed extra is only logged, and the amount views keep their layout
            // text. The fields are read one by one, so a missing "diskon" still leaves total and
            // the sub total set.
            JSONObject order = new JSONObject(data);
            // The pattern groups by thousands, so 150000 shows as "150,000". The separator follows
            // the default locale's symbols.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            total = order.getInt("total");
            subTotalText.setText("Rp. " + formatter.format(order.getInt("sub_total")));
            discountText.setText("Rp. " + formatter.format(order.getInt("diskon")));
            totalText.setText("Rp. " + formatter.format(total));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The form stays hidden behind the progress view until the method list answers.
        container.setVisibility(View.GONE);
        progressText.setText(getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);

        FormBody body = new FormBody.Builder()
                .add("type", String.valueOf(type))
                .add("total", String.valueOf(total))
                .build();

        // The methods offered depend on the order type and its total.
        apiClient.postJson("https://library.example/api/wl/paymentMethod", body, new PaymentMethodsCallback(this), null);
    }

    /**
     * Sets up the Midtrans SDK for this screen's payment, with PaymentTransactionCallback receiving
     * its outcome, and returns it (null when it could not be set up). Called when the methods are
     * listed and again when the order is created.
     */
    public static MidtransSDK resolveSelectedMethod(PaymentMethods parent) {

        // The SDK is set up again on every call, each time with a new PaymentTransactionCallback
        // bound to parent.
        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        // This skips the customer details pages, so the Midtrans UI goes straight to the payment.
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);

        SdkUIFlowBuilder.init()
                .setContext(parent.activity)
                .setClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                .setMerchantBaseUrl("https://library.example/")
                .setTransactionFinishedCallback(new PaymentTransactionCallback(parent)) // set transaction finish callback (sdk callback)
                .enableLog(true)
                .setUIkitCustomSetting(uiKitCustomSetting)
                .buildSDK();

        // This returns the instance that buildSDK has just set up.
        return MidtransSDK.getInstance();
    }

    //---------------------
    //BUTTON CLICK LISTENERS
    //---------------------

    public View.OnClickListener warningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The warning button only closes the screen; it does not retry.
            finish();
        }
    };

    /**
     * Creates the order with the chosen method; PaymentMethodsResponseHandler opens its payment.
     */
    public View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // selectedId stays null until a row has been tapped.
            if (selectedId == null) {
                Snackbar.make(container, getString(R.string.payment_methods_choose), Snackbar.LENGTH_SHORT).show();
            } else {
                // Hiding the form takes the pay button off screen, so it cannot be pressed a
                // second time while createPO is pending.
                container.setVisibility(View.GONE);
                progressText.setText(getString(R.string.please_wait));
                progressLayout.setVisibility(View.VISIBLE);

                FormBody body = new FormBody.Builder()
                        .add("type", String.valueOf(type))
                        .add("id_payment", selectedId)
                        .add("provider", selectedProvider)
                        .add("data", data)
                        .build();

                apiClient.postJson("https://library.example/api/wl/createPO", body, new PaymentMethodsResponseHandler(activity), null);
            }
        }
    };

    /**
     * Binds the payment method rows (name, img_file); a tap chooses the row's method.
     */
    public static final class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        public PaymentMethods context;
        /**
         * -1 means nothing is chosen and no radio button is checked.
         */
        public int selectedPosition = -1;

        public PaymentMethodAdapter(ArrayList<HashMap<String, String>> items, PaymentMethods context) {
            this.items = items;
            this.context = context;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_payment_methods_item, parent, false);
            return new MethodHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HashMap<String, String> item = items.get(position);
            MethodHolder methodHolder = (MethodHolder) holder;

            methodHolder.nameText.setText(item.get("name"));
            // Recycled holders keep their old state, so every bind sets the checked state again.
            methodHolder.radioButton.setChecked(position == selectedPosition);
            if (!TextUtils.isEmpty(item.get("img_file"))) {
                Picasso.get().load(item.get("img_file")).into(methodHolder.iconImage);
            }

            methodHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time from the holder.
                    selectedPosition = methodHolder.getAdapterPosition();
                    context.selectedId = item.get("id");
                    context.selectedProvider = item.get("provider");
                    // Every row is rebound, so the radio button of the previous choice clears.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public static final class MethodHolder extends RecyclerView.ViewHolder {
            public ImageView iconImage;
            public TextView nameText;
            public RadioButton radioButton;

            public MethodHolder(View itemView) {
                super(itemView);
                this.iconImage = itemView.findViewById(R.id.icon);
                this.nameText = itemView.findViewById(R.id.name);
                this.radioButton = itemView.findViewById(R.id.radioButton);
            }
        }
    }
}
