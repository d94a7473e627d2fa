/*
 * Shows a paged catalogue of donation items fetched from a server, with sorting, keyword search,
 * pull-to-refresh and infinite scroll, and lets each row be added to the cart or bought at once.
 * The fragment keeps the shared state (page, total, loaded, loading, sortBy, sortType, keyword and
 * the items list) in public fields. Separate listener classes change those fields and then call
 * loadCatalogue, which builds a form from them and posts it. A success response updates the
 * counters and fills items, which DonationAdapter renders directly because it holds the same list.
 * Every view loadCatalogue touches is bound in onViewCreated before the first load.
 */
package app.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapters.LogUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog.ProgressDialog;
import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DonationCart;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.FormBody;

public class DonationCatalogueFragment extends Fragment {

    // Views
    public View progressLayout;
    /**
     * Shown with the server's msg when the catalogue call returns a code other than 200.
     */
    public View warningLayout;
    /**
     * Bottom spinner used for pages after the first; page 1 uses progressLayout instead and hides
     * the list.
     */
    public ProgressBar progressBar;

    public TextView progressText;
    public TextView warningText;
    /**
     * Wired to InfoCloseListener, which hides infoContainer.
     */
    public MaterialButton closeInfoButton;

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public RelativeLayout infoContainer;
    /**
     * Built once in onViewCreated and reused: SortMenuListener shows it, and the sort listeners
     * and its close button dismiss it.
     */
    public BottomSheetDialog sortMenu;
    public FloatingActionButton fab;

    public LinearLayout sortTitleAZLayout;
    public LinearLayout sortTitleZALayout;
    public LinearLayout sortPriceLowHighLayout;
    public LinearLayout sortPriceHighLowLayout;
    public EditText keywordInput;

    // State
    public int page = 1;
    /**
     * total is the server's count of matching items and loaded is the running sum of each
     * response's show value. InfiniteScrollListener asks for another page only while loaded <
     * total, e.g. after two full pages loaded is 200, and a total of 250 still allows page 3.
     */
    public int total = 0;
    public int loaded = 0;
    /**
     * Sent as limit on every request and handed to InfiniteScrollListener's base class at
     * construction, so a later change here affects only the requests.
     */
    public int pageLimit = 100;

    /**
     * A sortType of "-" means unsorted, and loadCatalogue then sends neither sorttype nor sortby.
     * The sort listeners set both, e.g. sortBy "harga" with sortType "asc".
     */
    public String sortBy = "-";
    public String sortType = "-";
    /**
     * An empty keyword leaves the keyword parameter out of the request.
     */
    public String keyword = "";

    public Context context;
    public AppStorageHelper api;

    public DonationAdapter adapter;
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Set true at the start of loadCatalogue and false when a success callback arrives, whatever
     * its code. InfiniteScrollListener requests no further page while it is true.
     */
    public boolean loading = false;

    /**
     * Handles both row buttons by posting the content id with qty 1 to the cart endpoint, passing
     * a progress dialog to postJson. On code 200 it sends a BROADCAST_CART local broadcast;
     * ACTION_ADD_TO_CART then shows a snackbar, while any other mode opens DonationCart. Any other
     * code shows the server's msg.
     */
    public DonationAdapter.ItemActionListener addToCartListener = (mode, id) -> {
        // Show adding progress dialog
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.adding_item));
        AlertDialog progress = progressDialog.create();
        progress.show();

        // Add product to cart
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id_konten", id);
        builder.add("qty", "1");
        FormBody formBody = builder.build();

        api.postJson("https://bookstore.example/api/wl/setTroli2",
                formBody, new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int responseCode = response.getInt("code");
                            if (responseCode == 200) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_CART"));
                                if (mode == DonationAdapter.ItemActionListener.ACTION_ADD_TO_CART) {
                                    Snackbar.make(swipeRefresh, context.getString(R.string.added_to_cart), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Intent redirectIntent = new Intent(context, DonationCart.class);
                                    context.startActivity(redirectIntent);
                                }
                            } else {
                                String msg = response.getString("msg");
                                Snackbar.make(swipeRefresh, msg, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing code or msg key makes the JSON getters throw, and the
                            // message ends up in this snackbar.
                            Snackbar.make(swipeRefresh,
                                    "Exception : " + e.getMessage(),
                                    Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        // Any error callback is treated as an authentication failure: the user
                        // sees a snackbar and a BROADCAST_LOGOUT local broadcast is sent.
                        Snackbar.make(swipeRefresh, context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                },
                progress);
    };

    /* ===================== LIFE CYCLE ===================== */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, before any view exists, so the adapter, dialogs and broadcasts
        // created later can all use them.
        context = getContext();
        api = AppStorageHelper.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donation_catalogue, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);

        // Init views
        progressLayout = v.findViewById(R.id.progressLayout);
        warningLayout = v.findViewById(R.id.warningLayout);
        Button closeWarningButton = warningLayout.findViewById(R.id.btnWarning);
        warningText = warningLayout.findViewById(R.id.warningText);
        progressText = progressLayout.findViewById(R.id.progressText);

        closeInfoButton = v.findViewById(R.id.btnCloseInfo);
        infoContainer = v.findViewById(R.id.infoContainer);

        fab = v.findViewById(R.id.fab);
        closeInfoButton.setOnClickListener(new InfoCloseListener(this));

        // Swipe refresh
        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);

        // RecyclerView setup
        recyclerView = v.findViewById(R.id.recyclerView);
        // Kept in a field because the same manager is handed to InfiniteScrollListener below.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = v.findViewById(R.id.progressBar);

        // Adapter
        adapter = new DonationAdapter(items, context, addToCartListener);
        // The adapter holds the very list that the listeners clear and loadCatalogue fills, so
        // notifyDataSetChanged is all a change needs.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));

        // Sort menu
        sortMenu = new BottomSheetDialog(context);
        // The sheet's rows are looked up on the dialog after setContentView, because they live in
        // the menu layout and not in the fragment's view.
        sortMenu.setContentView(R.layout.donation_catalogue_menu);

        sortTitleAZLayout = sortMenu.findViewById(R.id.sortTitleAZ);
        sortTitleZALayout = sortMenu.findViewById(R.id.sortTitleZA);
        sortPriceLowHighLayout = sortMenu.findViewById(R.id.sortPriceLowHigh);
        sortPriceHighLowLayout = sortMenu.findViewById(R.id.sortPriceHighLow);

        ImageButton btnCloseMenu = sortMenu.findViewById(R.id.btnCloseMenu);
        btnCloseMenu.setOnClickListener(new SortMenuCloseListener(this));
        sortTitleAZLayout.setOnClickListener(new SortTitleAscListener(this));
        sortTitleZALayout.setOnClickListener(new SortTitleDescListener(this));
        sortPriceLowHighLayout.setOnClickListener(new PriceLowHighListener(this));
        sortPriceHighLowLayout.setOnClickListener(new PriceHighLowListener(this));

        // The floating button only opens the sort sheet; InfiniteScrollListener hides and shows it
        // while the list scrolls.
        fab.setOnClickListener(new SortMenuListener(this));

        // Infinite scroll
        recyclerView.addOnScrollListener(
                new InfiniteScrollListener(this, pageLimit, layoutManager));

        swipeRefresh.setOnRefreshListener(new CatalogueRefreshListener(this));

        // Keyword search
        keywordInput = v.findViewById(R.id.edKeyword);
        keywordInput.setOnEditorActionListener(new KeywordSearchListener(this));

        // Initial load
        loadCatalogue();
    }

    /* ===================== API CALL ===================== */

    public final void loadCatalogue() {
        // Set loading state
        loading = true;

        // Handle loading indicator
        if (page == 1) { // First page
            // Page 1 hides the whole list behind the full-screen progress layout; later pages keep
            // the list visible and show only the bottom progress bar.
            progressLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            progressText.setText(getString(R.string.please_wait));
            // Stops the pull spinner in case a swipe started this load, since the progress layout
            // now takes its place.
            swipeRefresh.setRefreshing(false);
        } else {
            // Show ProgressBar for next pages
            progressBar.setVisibility(View.VISIBLE);
        }

        // Prepare form body
        FormBody formBody;
        // There are four request shapes, all with page and limit. keyword is added only when
        // non-empty, and sorttype and sortby only when sortType is not "-". For example, page 2
        // sorted by judul asc with no keyword sends page=2, limit=100, sorttype=asc, sortby=judul.
        if (sortType.equals("-")) {
            if (keyword.equals("")) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("page", String.valueOf(page));
                builder.add("limit", String.valueOf(pageLimit));
                formBody = builder.build();
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("page", String.valueOf(page));
                builder.add("limit", String.valueOf(pageLimit));
                builder.add("keyword", keyword);
                formBody = builder.build();
            }
        } else {
            if (keyword.equals("")) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("page", String.valueOf(page));
                builder.add("limit", String.valueOf(pageLimit));
                builder.add("sorttype", sortType);
                builder.add("sortby", sortBy);
                formBody = builder.build();
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("page", String.valueOf(page));
                builder.add("limit", String.valueOf(pageLimit));
                builder.add("keyword", keyword);
                builder.add("sorttype", sortType);
                builder.add("sortby", sortBy);
                formBody = builder.build();
            }
        }

        // Call the API using postJson
        api.postJson(
                "https://bookstore.example/api/wl/kontenNonKoleksi",
                formBody,
                new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Cleared before anything is parsed, so even a malformed response lets
                            // infinite scroll ask again.
                            loading = false;
                            int responseCode = response.getInt("code");
                            if (responseCode == 200) {
                                // Undoes the same indicator choice made before the request.
                                if (page == 1) { // First page loaded
                                    progressLayout.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                } else { // Hide ProgressBar after loading more items
                                    progressBar.setVisibility(View.GONE);
                                }
                                // total is refreshed on every page, and loaded grows by show. With
                                // total 250, a third page whose show is 50 brings loaded to 250,
                                // which stops further loads.
                                total = response.getInt("total");
                                int show = response.getInt("show");
                                // A show of 0 adds nothing and leaves loaded unchanged.
                                if (show > 0) {
                                    loaded += response.getInt("show");
                                    // The shared items list and the response's data array go to
                                    // the helper, and then the adapter redraws everything.
                                    api.jsonArrayToMaps(items, response.getJSONArray("data"));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // On a non-200 code the server's msg is shown; on page 1 the
                                // progress layout stays visible, since it is hidden only on code
                                // 200.
                                warningLayout.setVisibility(View.VISIBLE);
                                warningText.setText(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged, and the loading indicators stay as
                            // they were.
                            LogUtil.logError(e, "[BOOKSHELF]");
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        // Same handling as the cart call: an error snackbar and a logout
                        // broadcast.
                        Snackbar.make(swipeRefresh, context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                }, null);
    }

    /* ===================== ADAPTER ===================== */

    public static final class DonationAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list instance the fragment owns; the constructor stores the reference without
         * copying.
         */
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        /**
         * Receives both button taps, each with a mode and the row's content id.
         */
        public ItemActionListener listener;


        public DonationAdapter(ArrayList<HashMap<String, String>> items, Context context,
                               DonationAdapter.ItemActionListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {

            // Each row is inflated from catalogue_item without attaching to the parent;
            // RecyclerView attaches it itself.
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.catalogue_item, parent, false);

            return new CatalogueViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder, int position) {

            // Each row is a map from server field names to strings: judul, penulis, penerbit and
            // harga_desimal fill the texts, id is the content id and img_file is the cover URL.
            HashMap<String, String> map = items.get(position);
            CatalogueViewHolder vh = (CatalogueViewHolder) holder;
            vh.titleView.setText(map.get("judul"));
            vh.authorView.setText(map.get("penulis"));
            vh.publisherView.setText(map.get("penerbit"));
            vh.priceView.setText(map.get("harga_desimal"));
            // The id is captured on each bind, and both click listeners are set again every time,
            // so a recycled holder always posts the id of the row it now shows.
            final String contentId = map.get("id");

            // The cover is fitted, center-cropped and given rounded corners of 22, with a
            // placeholder while it loads and no callback.
            RequestCreator request = Picasso.get().load(map.get("img_file"));
            request.fit();
            request.centerCrop();
            request.transform(new RoundedCornersTransformation(22));
            request.placeholder(R.drawable.ic_image_placeholder);
            request.into(vh.coverView, null);

            // Buy Now button
            vh.buyNowButton.setOnClickListener(view ->
                    listener.onAddToCart(DonationAdapter.ItemActionListener.ACTION_BUY_NOW, contentId));

            // Add to Cart button
            vh.addToCartButton.setOnClickListener(view ->
                    listener.onAddToCart(ItemActionListener.ACTION_ADD_TO_CART, contentId));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /* ---------- ViewHolder ---------- */

        public final class CatalogueViewHolder
                extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView authorView;
            public TextView publisherView;
            public TextView priceView;
            public ImageView coverView;
            public MaterialButton addToCartButton;
            public MaterialButton buyNowButton;

            /**
             * Views are looked up once per holder here rather than on every bind.
             */
            public CatalogueViewHolder(View v) {
                super(v);
                titleView = v.findViewById(R.id.title);
                authorView = v.findViewById(R.id.author);
                publisherView = v.findViewById(R.id.publisher);
                priceView = v.findViewById(R.id.price);
                coverView = v.findViewById(R.id.cover);
                addToCartButton = v.findViewById(R.id.btnAddToCart);
                buyNowButton = v.findViewById(R.id.btnBuyNow);
            }
        }

        /**
         * mode tells the buttons apart: ACTION_ADD_TO_CART stays on the screen with a snackbar,
         * and any other value, such as ACTION_BUY_NOW, opens the cart after adding.
         */
        public interface ItemActionListener {
            int ACTION_BUY_NOW = 1;
            int ACTION_ADD_TO_CART = 2;
            void onAddToCart(int mode, String contentId);
        }
    }
}
