/*
 * Shows the user's stored content in a list backed by BookshelfFragment.BookAdapter and the shared
 * items list. loadBookshelf posts a page request and switches among the progress, empty, warning
 * and list views. The action listeners from app.callbacks receive this activity. A local
 * "BROADCAST_SUB_SHELF" broadcast clears the list and loads it again, while a failed request sends
 * a local "BROADCAST_LOGOUT".
 */
package id.weldelin.kbk1911494.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import id.weldelin.kbk1911494.utilities.AppStorageHelper.ResponseListener;

import app.adapters.LogUtil;
import app.books.BookshelfFragment;
import app.callbacks.BookshelfReturnListener;
import app.callbacks.SubBookshelfHideListener;
import app.callbacks.SubBookshelfRefreshListener;
import app.callbacks.SubBookshelfResetListener;
import app.callbacks.SubBookshelfShowListener;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubBookshelf extends AppCompatActivity {
    /**
     * Refers to the activity itself, so the anonymous receiver and response listener can use it as
     * a Context.
     */
    public SubBookshelf activity = this;
    public View warningLayout, progressLayout, emptyLayout;
    public RecyclerView recyclerView;
    public BookshelfFragment.BookAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public AppStorageHelper utils;
    /**
     * Sent with each request; nothing in this file changes them, so every load asks for page 1
     * with up to 100 entries.
     */
    public int page = 1, limit = 100;
    /**
     * The adapter holds this same list, so filling or clearing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public TextView messageText, warningText, emptyText;
    public Button warningButton;
    public RelativeLayout infoContainer;


    @Override
    public void onDestroy() {
        // Matches the registration at the end of onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sub_bookshelf);
        this.utils = AppStorageHelper.getInstance(this.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        // getSupportActionBar is non-null here because a toolbar was just set as the action bar.
        ab.setDisplayShowTitleEnabled(false);

        this.warningLayout = findViewById(R.id.warningLayout);
        this.progressLayout = findViewById(R.id.progressLayout);
        this.emptyLayout = findViewById(R.id.emptyLayout);
        this.warningButton = (Button) findViewById(R.id.btnWarning);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.messageText = (TextView) progressLayout.findViewById(R.id.progressText);
        this.warningText = (TextView) warningLayout.findViewById(R.id.warningText);
        this.emptyText = (TextView) emptyLayout.findViewById(R.id.emptyText);

        Button emptyButton = (Button) emptyLayout.findViewById(R.id.btnEmpty);
        emptyButton.setVisibility(View.GONE);

        this.warningButton.setOnClickListener(new SubBookshelfShowListener(this));

        this.infoContainer = (RelativeLayout) findViewById(R.id.infoContainer);
        MaterialButton closeInfo = findViewById(R.id.btnCloseInfo);
        closeInfo.setOnClickListener(new SubBookshelfHideListener(this));

        LinearLayoutManager layout = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(layout);

        this.adapter = new BookshelfFragment.BookAdapter(this.items, this.activity, new BookshelfReturnListener(this));

        this.recyclerView.setAdapter(this.adapter);

        this.recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));

        this.warningButton.setOnClickListener(new SubBookshelfResetListener(this));

        this.swipeRefresh.setOnRefreshListener(new SubBookshelfRefreshListener(this));

        // The load starts before the receiver is registered, so a refresh broadcast sent before
        // that line is not received.
        this.loadBookshelf();

        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.refreshReceiver, new IntentFilter("BROADCAST_SUB_SHELF"));
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Emptying the list and notifying the adapter first clears the old entries from view
            // while loadBookshelf fetches them again.
            items.clear();
            adapter.notifyDataSetChanged();
            loadBookshelf();
        }
    };

    /**
     * The list and the warning are hidden while the request runs; the empty view is not touched
     * here.
     */
    public void loadBookshelf() {
        this.progressLayout.setVisibility(View.VISIBLE);
        this.messageText.setText(this.activity.getString(R.string.please_wait));
        this.swipeRefresh.setVisibility(View.GONE);
        this.warningLayout.setVisibility(View.GONE);

        final FormBody.Builder payload = new FormBody.Builder();
        payload.add("page", String.valueOf(this.page));
        payload.add("limit", String.valueOf(this.limit));
        FormBody rq = payload.build();
        this.utils.postJson("https://library.example/api/wl/storeUserKonten",
            rq, new ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        switch(response.getInt("code")) {
                            case 200:
                                progressLayout.setVisibility(View.GONE);
                                int total = response.getInt("total");
                                // With a total of 0, the list stays hidden from the start of the
                                // load and only the empty message shows.
                                if (total == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText(activity.getString(R.string.empty_shelf));
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                }
                                // "show" is the number of entries in this reply; "data" is read
                                // only when it is above 0, so a reply without that key does not
                                // throw.
                                int arrLength = response.getInt("show");
                                if (arrLength > 0) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    utils.jsonArrayToMaps(items, jsonArray);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            // Any code other than 200 shows the server message in the warning
                            // view.
                            default:
                                progressLayout.setVisibility(View.GONE);
                                warningText.setText(response.getString("msg"));
                                warningLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // If parsing fails before the progress view is hidden, it stays on screen
                        // and no other view appears.
                        LogUtil.logError(e, "[READER]");
                    }
                }

                @Override
                public void onError(JSONObject response) {
                    // Any request error, whatever its cause, asks the app to log out through a
                    // local broadcast.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                }
            }, null);
    }
}
