/*
 * Shows the detail of one purchase order. The order id comes from the launching intent, and the
 * screen's content starts hidden behind a progress panel. A form POST for page 1 of that order's
 * items is then sent through the shared AppStorageHelper, with a TransactionDetailCallback holding
 * this activity. The nested adapter reuses DonationCart's cart row but binds it without the remove
 * button. setupMidtrans, a static helper taking the activity, configures the Midtrans UI kit so
 * that a finished payment is reported to a TransactionResultCallback for the same activity.
 */
package id.weldelin.kbk1911494.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.midtrans.sdk.corekit.core.UIKitCustomSetting;
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme;
import com.midtrans.sdk.uikit.SdkUIFlowBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.callbacks.TransactionDetailCloseListener;
import app.callbacks.TransactionResultCallback;

import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TransactionDetail extends AppCompatActivity {

    //---------------------
    //GLOBAL VARIABLES HERE
    //---------------------
    public TransactionDetail activity = this;
    public AppStorageHelper api;
    public View progressLayout, warningLayout;
    public TextView progressText, warningText;
    public NestedScrollView container;
    public LinearLayout pointContainer;
    public TextView pointValue, statusBadge;

    public TextView invoiceNo, invoiceDate, paymentFee, paymentMethod, total, discount, grandTotal;
    public MaterialButton btnHowToPay;

    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public String provider, midtransResult, idPo;


    //---------------------
    //INITIATE RECYCLERVIEW
    //---------------------
    public RecyclerView recyclerView;
    public TransactionDetailAdapter adapter;

    public static final class TransactionDetailAdapter extends DonationCart.CartAdapter {
        public TransactionDetailAdapter(ArrayList<HashMap<String, String>> items, Context context) {
            super(items, context, null);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Groups digits by thousands with the default locale's separator, so a harga_satuan of
            // 150000 shows as Rp. 150,000 under an English locale. harga_satuan must parse as an
            // int, or Integer.valueOf throws NumberFormatException.
            DecimalFormat df = new DecimalFormat("#,###,###");
            HashMap<String, String> item = items.get(position);

            DonationCart.CartAdapter.CartItemHolder cartItemHolder = (DonationCart.CartAdapter.CartItemHolder) holder;

            cartItemHolder.titleText.setText(item.get("judul"));
            cartItemHolder.authorText.setText(item.get("penulis"));
            cartItemHolder.publisherText.setText(item.get("penerbit"));
            cartItemHolder.priceText.setText("Rp. " + df.format(Integer.valueOf(item.get("harga_satuan"))));

            RequestCreator request = Picasso.get().load(item.get("img_file"));
            // fit() defers decoding until the ImageView has a size, which centerCrop needs; the
            // rounded-corner transform then applies to the cropped bitmap, and the placeholder
            // stays until the image arrives.
            request.fit();

            request.centerCrop();

            request.transform(new RoundedCornersTransformation(22));

            request.placeholder(R.drawable.ic_image_placeholder);
            request.into(cartItemHolder.coverImage, null);

            // Hides the cart row's remove button, so rows on this screen offer no way to delete an
            // item.
            cartItemHolder.removeButton.setVisibility(View.GONE);

        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        api = AppStorageHelper.getInstance(activity);


        // The id comes from the id_po extra when another screen starts this activity, and
        // otherwise from the id query parameter of the intent's data URI; for example, a URI
        // ending in ?id=42 gives idPo "42".
        if (getIntent().getStringExtra("id_po") != null) {
            idPo = getIntent().getStringExtra("id_po");
        } else {
            idPo = getIntent().getData().getQueryParameter("id");
        }


        //--------------
        // CREATE TOOLBAR
        //--------------

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        invoiceNo = findViewById(R.id.invoiceNo);

        invoiceDate = findViewById(R.id.invoiceDate);

        paymentFee = findViewById(R.id.paymentFee);

        recyclerView = findViewById(R.id.recyclerView);


        btnHowToPay = findViewById(R.id.btnHowToPay);
        btnHowToPay.setVisibility(View.GONE);

        paymentMethod = findViewById(R.id.paymentMethod);

        total = findViewById(R.id.total);

        discount = findViewById(R.id.discount);


        grandTotal = findViewById(R.id.grandTotal);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);


        container = findViewById(R.id.container);

        statusBadge = toolbar.findViewById(R.id.statusBadge);
        statusBadge.setVisibility(View.GONE);


        //------------------------------
        //ATTACH PROGRESS AND WARNING UI
        //------------------------------

        progressLayout = findViewById(R.id.progressLayout);

        warningLayout = findViewById(R.id.warningLayout);


        progressText = progressLayout.findViewById(R.id.progressText);

        warningText = warningLayout.findViewById(R.id.warningText);

        //-------------
        //WARNING UI CONTROL
        //------------

        Button btnWarning = warningLayout.findViewById(R.id.btnWarning);
        btnWarning.setOnClickListener(new TransactionDetailCloseListener(this));


        adapter = new TransactionDetailAdapter(items, activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));


        pointContainer = findViewById(R.id.pointContainer);
        pointValue = findViewById(R.id.pointValue);
        // The point panel, the status badge and the how-to-pay button all start hidden, and
        // nothing in onCreate shows them again.
        pointContainer.setVisibility(View.GONE);


        // The content stays hidden and only the wait message is visible while the request below is
        // in flight; the callback receives this activity.
        container.setVisibility(View.GONE);

        progressText.setText(getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);


        // idPo must be non-null here, because OkHttp's FormBody.Builder.add rejects a null value
        // with a NullPointerException.
        FormBody.Builder apiRequestBuilder = new FormBody.Builder();
        apiRequestBuilder.add("id_po", idPo);
        apiRequestBuilder.add("page", "1");

        FormBody body = apiRequestBuilder.build();

        api.postJson("https://library.example/api/wl/listPODetail", body, new TransactionDetailCallback(this), null);

    }

    public static void setupMidtrans(TransactionDetail parent) {

        // Each color resource becomes a hex string without alpha: masking with 0x00ffffff drops
        // the alpha byte, so 0xFF1E88E5 becomes 0x1E88E5 and then "#1e88e5", since toHexString
        // prints lowercase.
        String primaryColor = "#" + Integer.toHexString(parent.activity.getColor(R.color.primary_color) & 0x00ffffff);

        String primaryDarkColor = "#" + Integer.toHexString(parent.activity.getColor(R.color.primary_dark_color) & 0x00ffffff);

        String secondaryColor = "#" + Integer.toHexString(parent.activity.getColor(R.color.secondary_color) & 0x00ffffff);


        CustomColorTheme customColorTheme = new CustomColorTheme(primaryColor, primaryDarkColor, secondaryColor);


        UIKitCustomSetting uiKitCustomSetting = new UIKitCustomSetting();
        uiKitCustomSetting.setSkipCustomerDetailsPages(true);


        // Builds the SDK with the activity as context and logging switched on. Customer-details
        // pages are skipped through the setting object above, and the end of a payment flow is
        // reported to a TransactionResultCallback holding this same activity.
        SdkUIFlowBuilder.init()
                .setContext(parent.activity)
                .setClientKey("YOUR_MIDTRANS_CLIENT_KEY")
                .setMerchantBaseUrl("https://library.example/")
                .setTransactionFinishedCallback(new TransactionResultCallback(parent)) // set transaction finish callback (sdk callback)
                .enableLog(true)
                .setUIkitCustomSetting(uiKitCustomSetting)
                .buildSDK();

    }

}
