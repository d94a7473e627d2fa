/*
 * Shows a paged list of one publisher's books. onCreate wires the views and the sort menu, reads
 * the publisher id and name, and asks for page 1 through loadContent. Each successful reply is
 * appended to contents, the list the adapter reads, and adds to loadedCount. The scroll, refresh
 * and sort listeners each receive this activity and share its page, isLoading, counters and
 * sortType. They must set those fields before calling loadContent again.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.adapters.PublisherBookAdapter;

import app.callbacks.PublisherContentDismissListener;
import app.callbacks.PublisherContentRefreshListener;
import app.callbacks.PublisherScrollListener;
import app.callbacks.PublisherSortAscListener;
import app.callbacks.PublisherSortDescListener;

import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

/**
 * Paged list of one publisher's books, opened from DetailBook with the extras id_penerbit and
 * nama_penerbit. New pages are fetched by PublisherScrollListener and appended to contents; the
 * filter button opens a menu that sorts the loaded titles A-Z or Z-A.
 */
public class PublisherContent extends AppCompatActivity {

    public PublisherContent context = this;
    public AppStorageHelper apiClient;
    public Button warningButton;
    public TextView warningText, progressText;
    public View progressLayout, warningLayout;
    /**
     * The adapter holds this same list, so appending to it in place is enough for
     * notifyDataSetChanged to show new rows.
     */
    public ArrayList<HashMap<String, String>> contents = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;

    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public PublisherBookAdapter adapter;
    public TextView titleView;
    public Toolbar toolbar;
    public FloatingActionButton filterButton;
    public BottomSheetDialog filterMenu;
    /**
     * Set while a request is in flight, so the scroll listener does not ask for a second page.
     */
    public boolean isLoading = false;
    /**
     * The server's "count" of all titles for the publisher, overwritten by every page that returns
     * rows.
     */
    public int totalCount = 0;
    /**
     * Running sum of the per-page "total" values; every page is loaded once it reaches totalCount.
     */
    public int loadedCount = 0;
    public String publisherId = "";
    /**
     * Sent as "sorttype"; the sort listeners receive this activity to change it.
     */
    public String sortType = "asc";
    /**
     * One-based; page 1 uses the full-screen progress view, later pages the small loadingLayout.
     */
    public int page = 1;
    /**
     * Page size sent to the server, also passed to PublisherScrollListener.
     */
    public int limit = 50;
    public LinearLayoutManager layoutManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher_content);

        apiClient = AppStorageHelper.getInstance(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = toolbar.findViewById(R.id.title);
        progressLayout = findViewById(R.id.progressLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        warningLayout = findViewById(R.id.warningLayout);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        filterButton = findViewById(R.id.fabFilter);

        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        warningButton = warningLayout.findViewById(R.id.btnWarning);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener gets this activity, so it can read isLoading and the counters and
        // call loadContent.
        recyclerView.addOnScrollListener(new PublisherScrollListener(this, limit, layoutManager));
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(8));

        adapter = new PublisherBookAdapter(contents, context);
        recyclerView.setAdapter(adapter);

        warningButton.setOnClickListener(backClickListener);
        swipeRefresh.setOnRefreshListener(new PublisherContentRefreshListener(this));

        // The sort menu is the donation catalogue's; only its title sorts are used here.
        filterMenu = new BottomSheetDialog(context);
        filterMenu.setContentView(R.layout.donation_catalogue_menu);

        // These lookups find views in the layout set just above, so they must follow
        // setContentView.
        LinearLayout sortTitleAZ = filterMenu.findViewById(R.id.sortTitleAZ);
        LinearLayout sortTitleZA = filterMenu.findViewById(R.id.sortTitleZA);
        LinearLayout sortPriceLowHigh = filterMenu.findViewById(R.id.sortPriceLowHigh);
        LinearLayout sortPriceHighLow = filterMenu.findViewById(R.id.sortPriceHighLow);
        ImageButton btnClose = filterMenu.findViewById(R.id.btnCloseMenu);

        btnClose.setOnClickListener(new PublisherContentDismissListener(this));
        // Only the two title sorts stay visible; the price rows are hidden.
        sortPriceLowHigh.setVisibility(View.GONE);
        sortPriceHighLow.setVisibility(View.GONE);
        sortTitleAZ.setOnClickListener(new PublisherSortAscListener(this));
        sortTitleZA.setOnClickListener(new PublisherSortDescListener(this));

        filterButton.setOnClickListener(filterClickListener);

        titleView.setText(getIntent().getStringExtra("nama_penerbit"));
        // Read after the views are wired and before the first load, which sends it as id_penerbit.
        publisherId = getIntent().getStringExtra("id_penerbit");

        // The first request, with page 1 and the default "asc" sort.
        loadContent();
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sort menu opens only when there is at least one book to sort.
            if (contents.size() > 0) {
                filterMenu.show();
            }
        }
    };

    /**
     * Loads the current page and appends it. The caller sets page and must reset contents,
     * counters and page before a fresh load.
     */
    public final void loadContent() {
        // Raised before the request is posted and cleared in onSuccess whatever the reply code.
        isLoading = true;

        // Page 1 hides the whole list behind the progress view; later pages keep the list visible
        // and show the footer loader.
        if (page == 1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.please_wait));

            swipeRefresh.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        FormBody.Builder requestBuilder = new FormBody.Builder();
        // For example, page 3 with limit 50 asks for rows 101 to 150 in sortType order.
        requestBuilder.add("page", String.valueOf(page));
        requestBuilder.add("limit", String.valueOf(limit));
        requestBuilder.add("id_penerbit", publisherId);
        requestBuilder.add("sorttype", sortType);
        FormBody requestBody = requestBuilder.build();

        apiClient.postJson(
                "https://library.example/api/wl/listContentPublisher",
                requestBody,
                new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            isLoading = false;
                            int code = jsonObject.getInt("code");

                            // A 200 reply always hides both loaders and shows the list, even when
                            // the page is empty.
                            if (code == 200) {
                                progressLayout.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                                // "total" is the number of rows in this page, and "count" is the
                                // publisher's full total.
                                int resultCount = jsonObject.getInt("total");
                                // An empty page leaves contents and both counters unchanged.
                                // Example: with count 120 and pages of 50, 50 and 20, loadedCount
                                // goes 50, 100, 120 and then equals totalCount.
                                if (resultCount > 0) {
                                    totalCount = jsonObject.getInt("count");
                                    loadedCount = loadedCount + resultCount;
                                    // Appends the page's rows to the existing list instead of
                                    // replacing it, which is why a fresh load needs contents
                                    // cleared first.
                                    apiClient.jsonArrayToMaps(
                                            contents, jsonObject.getJSONArray("data")
                                    );
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Hides whichever loader was shown; the warning view then replaces
                                // the list, and its button closes the screen.
                                if (page == 1) {
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                                warningText.setText(jsonObject.getString("msg"));
                                warningLayout.setVisibility(View.VISIBLE);
                                swipeRefresh.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        // A failed request is treated as an expired session: a snackbar anchored
                        // to the list, then a logout broadcast.
                        Snackbar.make(
                                swipeRefresh,
                                getString(R.string.error_authentication),
                                Snackbar.LENGTH_SHORT
                        ).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                },
                null
        );
    }
}
