/*
 * Lists the books of one homepage section, loaded in pages of pageSize rows. The section id and
 * title come from the id and title extras, or from the id_section and title query parameters of
 * the launching URI when no id extra is present. loadDetails shows a progress indicator that
 * depends on the page, posts id_homepage, page and limit, and appends rows to the items list that
 * the adapter renders. A failure code shows the server message with a retry button that calls
 * loadDetails again. Request errors are treated as authentication failures and send a local
 * BROADCAST_LOGOUT.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.PublisherBookAdapter;

import app.callbacks.SectionRefreshListener;
import app.callbacks.SectionScrollListener;

import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

public class SectionDetail extends AppCompatActivity {

    /**
     * Reference to the activity itself, used as the Context inside anonymous listeners.
     */
    public SectionDetail self = this;

    // UI Elements
    public androidx.appcompat.widget.Toolbar toolbar;
    public TextView titleView;

    public View progressLayout;
    public RelativeLayout loadingLayout;
    public View warningLayout;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView sectionRecycler;

    public TextView progressText;
    public TextView warningText;

    // Utilities
    public AppStorageHelper apiClient;
    public LinearLayoutManager layoutManager;
    public PublisherBookAdapter adapter;

    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Set when a page request starts and cleared once a response reaches onSuccess.
     */
    public boolean loading = false;
    public int count = 0;
    public int loadedTotal = 0;
    /**
     * Section id, sent as id_homepage; it comes from the id extra or the id_section query
     * parameter.
     */
    public String sectionId = "";
    public int page = 1;
    /**
     * Rows per page, sent as limit and also handed to the scroll listener.
     */
    public int pageSize = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);

        // init app storage helper
        apiClient = AppStorageHelper.getInstance(self);

        // init toolbar
        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get UI references
        titleView = (TextView) toolbar.findViewById(R.id.title);
        progressLayout = findViewById(R.id.progressLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // Hidden at the start; it is the small indicator used only for pages after the first.
        loadingLayout.setVisibility(View.GONE);

        warningLayout = findViewById(R.id.warningLayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        progressText = (TextView) progressLayout.findViewById(R.id.progressText);
        warningText = (TextView) warningLayout.findViewById(R.id.warningText);
        Button retryButton = (Button) warningLayout.findViewById(R.id.btnWarning);
        // Retry hides the warning and requests the same page again, because page is not changed
        // here.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningLayout.setVisibility(View.GONE);
                loadDetails();
            }
        });
        sectionRecycler = (RecyclerView) findViewById(R.id.recyclerView);

        // init recycler view
        layoutManager = new LinearLayoutManager(self);
        sectionRecycler.setLayoutManager(layoutManager);
        // The scroll listener receives this activity, pageSize and the layout manager.
        sectionRecycler.addOnScrollListener(new SectionScrollListener(this, pageSize, layoutManager));
        sectionRecycler.addItemDecoration(new VerticalSpacingDecoration(8));

        adapter = new PublisherBookAdapter(items, self);
        sectionRecycler.setAdapter(adapter);

        // set pull refresh
        refreshLayout.setOnRefreshListener(new SectionRefreshListener(this));

        // fetch parameters
        String extraId = getIntent().getStringExtra("id");
        // With no id extra, both values come from the launching URI's query parameters; otherwise
        // they come from the extras.
        if (extraId == null) {
            Uri pageData = getIntent().getData();
            titleView.setText(pageData.getQueryParameter("title"));
            sectionId = pageData.getQueryParameter("id_section");
        }
        else {
            titleView.setText(getIntent().getStringExtra("title"));
            sectionId = getIntent().getStringExtra("id");
        }

        // request data
        loadDetails();
    }

    /**
     * Page 1 hides the list behind the full progress view, while later pages show loadingLayout
     * instead. The request posts id_homepage, page and limit, and results are appended to items,
     * never replaced.
     */
    public void loadDetails() {
        loading = true;
        if (page == 1) {
            refreshLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.please_wait));
        }
        else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id_homepage", sectionId);
        builder.add("page", String.valueOf(page));
        builder.add("limit", String.valueOf(pageSize));

        FormBody body = builder.build();

        apiClient.postJson("https://books.example/api/wl/listHomepageDetail", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    loading = false;
                    // Code 200 hides whichever indicator this page showed and then shows the list.
                    if (response.getInt("code") == 200) {
                        Log.d("[APP]", response.toString());

                        if (page == 1) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        else {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        refreshLayout.setVisibility(View.VISIBLE);

                        // count is the number of rows in the whole section, and each page's
                        // total is added to loadedTotal; for example, pages of 50 and 12 give 62.
                        count = response.getInt("count");
                        // A page whose total is 0 leaves items and loadedTotal unchanged.
                        if (response.getInt("total") > 0) {
                            loadedTotal += response.getInt("total");

                            JSONArray array = response.getJSONArray("data");
                            apiClient.jsonArrayToMaps(items, array);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        // Any other code hides the matching indicator and shows msg with the retry
                        // button. It hides the list even when earlier pages had loaded.
                        if (page == 1) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        else {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        warningText.setText(response.getString("msg"));
                        warningLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // JSON errors are only printed, so the user sees no message in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // Every request error is handled as an authentication failure: a snackbar shows
                // and a local BROADCAST_LOGOUT is sent.
                Snackbar.make(refreshLayout, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }
}
