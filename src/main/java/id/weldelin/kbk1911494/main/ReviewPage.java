/*
 * Shows the reviews of one content item, identified by the id_konten extra, loading them in pages
 * of pageSize rows. loadReviews marks a request as in flight, shows a progress view that depends
 * on the page, and posts page, id_konten and limit. On success it records the server's total
 * count, adds each page's shown count to loadedCount and appends rows to the reviews list that the
 * adapter renders. A failure code shows the server message with a button that closes the screen.
 * Request errors go through the same path as a failure code.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.adapters.ReviewAdapter;
import app.callbacks.ReviewPageScrollListener;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

public class ReviewPage extends AppCompatActivity {

    /**
     * Reference to the activity itself, used as the Context inside anonymous listeners.
     */
    public ReviewPage self  = this;

    /**
     * Content id taken from the id_konten extra and sent with every page request, so it must be
     * set before loadReviews runs.
     */
    public String contentId;

    // UI Elements
    public LinearLayout mainContainer;
    public SwipeRefreshLayout refreshLayout;
    public View progressLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public View warningLayout;
    public TextView warningText;
    public Button retryButton;
    public RecyclerView reviewsRecycler;

    // Utilities
    public AppStorageHelper apiClient;
    public ReviewAdapter adapter;
    public LinearLayoutManager layoutManager;

    public ArrayList<HashMap<String, String>> reviews = new ArrayList<>();

    public int page = 1;
    /**
     * totalCount holds the server's count of all reviews, and loadedCount sums each page's show
     * value; for example, pages of 10 and 4 rows give loadedCount 14.
     */
    public int totalCount = 0;
    public int loadedCount = 0;
    /**
     * Rows per page, sent as limit and also handed to the scroll listener.
     */
    public int pageSize = 10;

    /**
     * Set when a request starts and cleared as soon as its response reaches onSuccess, which
     * onError also calls.
     */
    public boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_page);

        apiClient = AppStorageHelper.getInstance(self);

        // View setup is wrapped, so an exception here is printed rather than thrown, and the
        // intent read and loadReviews still run afterwards.
        try {
            // init toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            progressLayout = findViewById(R.id.progressLayout);
            warningLayout = findViewById(R.id.warningLayout);
            progressText = (TextView) findViewById(R.id.progressText);
            warningText = (TextView) findViewById(R.id.warningText);
            retryButton = (Button) findViewById(R.id.btnWarning);

            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            reviewsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(self);
            reviewsRecycler.setLayoutManager(layoutManager);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

            adapter = new ReviewAdapter(reviews, self, 1);
            reviewsRecycler.setAdapter(adapter);
            // The spacing decoration is added only when none is present, so the spacing is never
            // doubled.
            if (reviewsRecycler.getItemDecorationCount() == 0) {
                reviewsRecycler.addItemDecoration(new VerticalSpacingDecoration(16));
            }

            // The scroll listener receives this activity, pageSize and the layout manager.
            reviewsRecycler.addOnScrollListener(new ReviewPageScrollListener(this, pageSize, layoutManager));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get intent parameters
        Intent intent = getIntent();
        contentId = intent.getStringExtra("id_konten");

        // load data
        loadReviews();
    }

    /**
     * Page 1 replaces the whole screen with the progress view. Later pages keep the list visible,
     * show the small progress bar and disable pull-to-refresh while the page loads.
     */
    public void loadReviews() {
        loading = true;
        if (page == 1) {
            mainContainer.setVisibility(View.GONE);
            progressText.setText(getString(R.string.please_wait));
            progressLayout.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(page));
        builder.add("id_konten", contentId);
        builder.add("limit", String.valueOf(pageSize));

        FormBody body = builder.build();

        apiClient.postJson("https://books.example/api/wl/ulasanBukuData", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    loading = false;
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Code 200 shows the list and stores count. Rows are appended only when show
                    // is above 0, so an empty page leaves reviews and loadedCount unchanged.
                    if (response.getInt("code") == 200) {
                        mainContainer.setVisibility(View.VISIBLE);

                        totalCount = response.getInt("count");
                        if (response.getInt("show") > 0) {
                            loadedCount += response.getInt("show");

                            apiClient.jsonArrayToMaps(reviews, response.getJSONArray("data"));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        // Any other code shows msg in the warning layout, and its button closes
                        // the screen rather than retrying.
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText(response.getString("msg"));
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is shown as a failure code is: loading ends and the message shows.
            @Override
            public void onError(JSONObject response) {
                onSuccess(response);
            }
        }, null);
    }
}
