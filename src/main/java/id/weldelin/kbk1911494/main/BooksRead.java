/*
 * Shows a paged list of recently read books fetched from the server. onCreate finds the views and
 * builds an adapter over the shared items list. It attaches a scroll listener and a refresh
 * listener, both of which receive this activity, and then loads the first page. loadBooks posts
 * the current page and limit as form fields. On a 200 code it records the server's count, adds the
 * row total to loaded and fills items; any other code replaces the list with the server's message.
 * The fields are public, so the listeners handed this activity can reach page, limit, loading and
 * the list state.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.LogUtil;
import app.adapters.PublisherBookAdapter;
import app.callbacks.BooksReadRefreshListener;
import app.callbacks.BooksReadScrollListener;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BooksRead extends AppCompatActivity
{
    /**
     * Kept so that anonymous listener classes can pass the activity as a Context, where a bare
     * this would mean the inner class instance.
     */
    public BooksRead activity = this;

    public AppStorageHelper api;

    public PublisherBookAdapter adapter;
    public LinearLayoutManager layoutManager;

    public ArrayList<HashMap<String, String>> items = new ArrayList<>();

    /**
     * page starts at 1 and limit is both the page size sent to the server and the value given to
     * the scroll listener; count holds the server's last count, while loaded sums each response's
     * total, so two full pages of 50 give loaded 100.
     */
    public int page = 1, count = 0, loaded = 0, limit = 50;

    /**
     * Set before the request and cleared only in onSuccess, so after an auth failure it stays
     * true.
     */
    public boolean loading = false;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public SwipeRefreshLayout swipeRefresh;
    public View progressLayout;
    public TextView progressText, warningText;
    public View warningLayout;

    public RelativeLayout infoContainer;

    /**
     * Must run after onCreate has found every view and built the adapter, because it touches
     * progressLayout, swipeRefresh, progressBar and adapter directly.
     */
    public final void loadBooks()
    {
        loading = true;

        // The first page covers the whole list with the progress layout, later pages only show the bar
        if(page == 1)
        {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.please_wait));
            swipeRefresh.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        FormBody.Builder apiBuilder = new FormBody.Builder();

        apiBuilder.add("page", String.valueOf(page));
        apiBuilder.add("limit", String.valueOf(limit));

        FormBody body = apiBuilder.build();

        // The listener gets onError when the helper reports a rejected session and onSuccess for
        // any other parsed response, including non-200 codes.
        api.postJson("https://books.example/api/wl/listLastRead", body,
            new AppStorageHelper.ResponseListener()
            {
                // Session was rejected: inform the user and broadcast a logout
                @Override
                public void onError(JSONObject responseObj)
                {
                    Snackbar.make(swipeRefresh, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                }

                @Override
                public void onSuccess(JSONObject responseObj)
                {
                    try
                    {
                        // Cleared as the first step inside the try, so a later JSON parsing
                        // exception still leaves loading false.
                        loading = false;

                        // Both indicators are hidden whichever page was requested, since only one
                        // of them was shown by loadBooks.
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                        if(responseObj.getInt("code") == 200)
                        {
                            swipeRefresh.setVisibility(View.VISIBLE);

                            // A total of 0 leaves count, loaded and the adapter untouched, so an
                            // empty first page shows an empty but visible list.
                            if(responseObj.getInt("total") > 0)
                            {
                                count = responseObj.getInt("count");
                                loaded += responseObj.getInt("total");

                                // items is the same list the adapter holds, so it is filled in
                                // place and then announced with notifyDataSetChanged.
                                api.jsonArrayToMaps(items, responseObj.getJSONArray("data"));

                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            // Any non-200 code hides the list and shows the server's msg text in
                            // the warning panel instead.
                            swipeRefresh.setVisibility(View.GONE);
                            warningText.setText(responseObj.getString("msg"));
                            warningLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e)
                    {
                        // A missing key such as code, total or data lands here and is only logged,
                        // after the progress views were already hidden.
                        LogUtil.logError(e, "[BOOKSAPP]");
                    }
                }
            }, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_books_read);

        api = AppStorageHelper.getInstance(activity);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        warningText = findViewById(R.id.warningText);

        // The warning panel's button closes the whole activity through finishListener.
        Button btnWarning = this.warningLayout.findViewById(R.id.btnWarning);
        btnWarning.setOnClickListener(finishListener);

        progressBar = findViewById(R.id.progressBar);

        progressText = progressLayout.findViewById(R.id.progressText);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        infoContainer = findViewById(R.id.infoContainer);

        MaterialButton btnCloseInfo = findViewById(R.id.btnCloseInfo);
        btnCloseInfo.setOnClickListener(closeInfoListener);

        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PublisherBookAdapter(items, activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        // The scroll listener receives limit and the layout manager.
        recyclerView.addOnScrollListener(new BooksReadScrollListener(this, limit, layoutManager));
        swipeRefresh.setOnRefreshListener(new BooksReadRefreshListener(this));

        // Called last so that every view and the adapter used by loadBooks already exist.
        loadBooks();
    }

    /**
     * Only hides the info banner for the rest of this activity's life, since nothing here shows it
     * again.
     */
    public View.OnClickListener closeInfoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            infoContainer.setVisibility(View.GONE);
        }
    };

    public View.OnClickListener finishListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };
}
