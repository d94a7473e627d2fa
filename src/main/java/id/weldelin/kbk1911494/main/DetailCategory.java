/*
 * Lists the books of one category page by page. onCreate takes the category id and title from
 * extras or from a link, wires a scroll listener and a refresh listener, and calls loadBooks for
 * the first page. loadBooks posts page, pageLimit and categoryId; on success it appends the
 * reply's rows to books and updates totalCount and loadedCount. The public fields page, isLoading,
 * totalCount and loadedCount are shared with those listeners, which receive this activity.
 * isLoading is true from the moment a request starts until onSuccess runs.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.adapters.PublisherBookAdapter;

import app.callbacks.DetailCategoryRefreshListener;
import app.callbacks.DetailCategoryScrollListener;

import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

public class DetailCategory extends AppCompatActivity {

    public DetailCategory context;
    public AppStorageHelper apiClient;
    public Button warningButton;
    public TextView warningText, progressText;
    public View progressLayout, warningLayout;
    /**
     * Backs categoryAdapter; loadBooks only ever appends to it.
     */
    public ArrayList<HashMap<String, String>> books;
    public SwipeRefreshLayout refreshLayout;

    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public PublisherBookAdapter categoryAdapter;
    public TextView titleView;
    public Toolbar toolbar;
    /**
     * Set when a request starts and cleared when onSuccess runs; onError leaves it set.
     */
    public boolean isLoading = false;
    /**
     * Copied from the reply's count field on each page that has rows.
     */
    public int totalCount = 0;
    /**
     * The running sum of each reply's total field: two replies with a total of 50 each give 100.
     */
    public int loadedCount = 0;
    public String categoryId = "";
    /**
     * The page to request; loadBooks reads it but never changes it, and page 1 counts as a first
     * load with full-screen progress.
     */
    public int page = 1;
    public int pageLimit = 50;
    public LinearLayoutManager layoutManager;

    public DetailCategory() {
        context = this;
        books = new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_category);

        apiClient = AppStorageHelper.getInstance(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = toolbar.findViewById(R.id.title);
        progressLayout = findViewById(R.id.progressLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        warningLayout = findViewById(R.id.warningLayout);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        warningButton = warningLayout.findViewById(R.id.btnWarning);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener receives this activity, the page size and the layout manager it
        // measures against.
        recyclerView.addOnScrollListener(
                new DetailCategoryScrollListener(
                        this,
                        pageLimit,
                        layoutManager)
        );
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(8));

        categoryAdapter = new PublisherBookAdapter(books, context);
        recyclerView.setAdapter(categoryAdapter);

        warningButton.setOnClickListener(backClickListener);
        refreshLayout.setOnRefreshListener(new DetailCategoryRefreshListener(this));

        // When opened from within the app, the title and id come from the nama_kategori and
        // id_kategori extras; otherwise they come from the link's title and id query parameters.
        if (getIntent().getStringExtra("nama_kategori")!=null) {
            titleView.setText(getIntent().getStringExtra("nama_kategori"));
            categoryId = getIntent().getStringExtra("id_kategori");
        } else {
            Uri data = getIntent().getData();
            titleView.setText(data.getQueryParameter("title"));
            categoryId = data.getQueryParameter("id");
        }
        loadBooks();
    }

    /**
     * Used by the warning button, so dismissing an error closes the screen.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    public final void loadBooks() {
        isLoading = true;

        // The first page hides the list behind the full progress view; later pages keep the list
        // visible and show loadingLayout instead.
        if (page==1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.please_wait));

            refreshLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("page", String.valueOf(page));
        requestBuilder.add("limit", String.valueOf(pageLimit));
        requestBuilder.add("id_kategori", categoryId);
        FormBody requestBody = requestBuilder.build();

        apiClient.postJson(
                "https://library.example/api/wl/listContentCategory",
                requestBody,
                new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // Cleared before parsing, so the flag drops even if the reply is
                            // malformed.
                            isLoading = false;
                            int code = jsonObject.getInt("code");

                            if (code == 200) {
                                progressLayout.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                int resultCount = jsonObject.getInt("total");
                                // A page with no rows changes nothing, and earlier rows and counts
                                // stay as they were.
                                if (resultCount > 0) {
                                    totalCount = jsonObject.getInt("count");
                                    loadedCount = loadedCount + jsonObject.getInt("total");
                                    // New rows are appended to books, not swapped in, and then the
                                    // adapter is told the whole set changed.
                                    apiClient.jsonArrayToMaps(
                                            books, jsonObject.getJSONArray("data")
                                    );
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Hides whichever indicator this page showed, then replaces the
                                // list with the server's msg.
                                if (page==1) {
                                    progressLayout.setVisibility(View.GONE);
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                                warningText.setText(jsonObject.getString("msg"));
                                warningLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Parsing errors are only printed, and the views stay as they were.
                            e.printStackTrace();
                        }
                    }

                    // Shows an authentication Snackbar and sends BROADCAST_LOGOUT through
                    // LocalBroadcastManager; isLoading and the progress views are not reset.
                    @Override
                    public void onError(JSONObject jsonObject) {
                        Snackbar.make(
                                refreshLayout,
                                getString(R.string.error_authentication),
                                Snackbar.LENGTH_SHORT
                        ).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("BROADCAST_LOGOUT")
                        );
                    }
                },
                null
        );

    }
}
