/*
 * Lists the user's reading partners from the server and lets the user add one by scanning a QR
 * code, but only when camera permission is already granted. loadFriends posts page and limit, then
 * either shows the empty state or appends rows to the friends list that the adapter renders. Two
 * events reset page to 1, clear that list and reload it: a successful add, and a local
 * BROADCAST_FRIEND_REMOVE broadcast. Request errors are treated as authentication failures and
 * send a local BROADCAST_LOGOUT. The removal receiver lives from onCreate to onDestroy.
 */
package id.weldelin.kbk1911494.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.client.android.BeepManager;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.adapters.FriendListAdapter;
import app.adapters.LogUtil;
import app.callbacks.FriendRemoveHandler;
import app.callbacks.PartnerRefreshListener;
import app.dialog.ProgressDialog;
import app.dialog.QrScannerDialog;

import okhttp3.FormBody;

public class ReadingPartner extends AppCompatActivity {

    /**
     * Reference to the activity itself, used as the Context inside anonymous listeners, where this
     * would mean the listener.
     */
    public ReadingPartner self = this;

    // UI Elements
    public SwipeRefreshLayout refreshLayout;
    public View progressLayout;
    public TextView progressText;
    public View warningLayout;
    public Button warningButton;
    public View emptyLayout;
    public TextView emptyText;
    public Button addButton;
    public RecyclerView friendsRecycler;

    // Utilities
    public AppStorageHelper apiClient;
    public FriendListAdapter adapter;
    public BeepManager beepManager;

    /**
     * Page sent with the friend list request; each full reload sets it back to 1 first.
     */
    public int page = 1;
    /**
     * Rows requested per page, sent as the limit field.
     */
    public int pageLimit = 100;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place, and each
     * change needs notifyDataSetChanged before the list redraws.
     */
    public ArrayList<HashMap<String, String>> friends = new ArrayList<>();

    /**
     * Same camera check as the toolbar add item. The scanner opens only when CAMERA is already
     * granted; otherwise a snackbar explains, and no permission request is made here.
     */
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(self, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openQrScanner();
            }
            else {
                Snackbar.make(refreshLayout, getString(R.string.error_camera_permission), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Bound to the warning layout's button, so leaving the screen is the only way out after a
     * failed load.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Handles the local BROADCAST_FRIEND_REMOVE action. Clearing and notifying before loadFriends
     * keeps stale rows off screen, and resetting page makes the reload start from the first page.
     */
    public BroadcastReceiver friendRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear list
            friends.clear();
            page = 1;
            adapter.notifyDataSetChanged();

            // reload list
            loadFriends();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_partner);

        apiClient = AppStorageHelper.getInstance(self);

        // One BeepManager serves the activity and is handed to each scanner dialog.
        beepManager = new BeepManager(ReadingPartner.this);

        // Registered before the first loadFriends call, so a removal broadcast during that load
        // already triggers a reload.
        LocalBroadcastManager.getInstance(self).registerReceiver(friendRemovedReceiver, new IntentFilter("BROADCAST_FRIEND_REMOVE"));

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just
        // before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        progressText = (TextView) progressLayout.findViewById(R.id.progressText);
        TextView warningText = (TextView) warningLayout.findViewById(R.id.warningText);
        emptyText = (TextView) emptyLayout.findViewById(R.id.emptyText);
        // The empty state's button doubles as the add button; its label is set when the list comes
        // back empty.
        addButton = (Button) emptyLayout.findViewById(R.id.btnEmpty);
        warningButton = (Button) warningLayout.findViewById(R.id.btnWarning);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        EditText keyword = (EditText) findViewById(R.id.keyword);

        friendsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        friendsRecycler.setLayoutManager(layoutManager);

        warningButton.setOnClickListener(closeClickListener);
        addButton.setOnClickListener(addClickListener);

        // The adapter reads rows from the same friends list; a FriendRemoveHandler built on this
        // activity is passed alongside.
        adapter = new FriendListAdapter(friends, self, 0, new FriendRemoveHandler(ReadingPartner.this));
        friendsRecycler.setAdapter(adapter);

        // Pull-to-refresh goes to PartnerRefreshListener, which receives this activity.
        refreshLayout.setOnRefreshListener(new PartnerRefreshListener(this));

        loadFriends();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(self).unregisterReceiver(friendRemovedReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only addUser is acted on, yet every selection returns true and so counts as consumed.
        if (id == R.id.addUser) {
            if (ContextCompat.checkSelfPermission(self, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openQrScanner();
            }
            else {
                Snackbar.make(refreshLayout, getString(R.string.error_camera_permission), Snackbar.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reading_partner_menu, menu);
        return true;
    }

    /**
     * Shows the full-screen progress view, hides the list, then posts page and limit. Rows are
     * appended to friends, never replaced, so a caller that wants a fresh list clears it and
     * resets page first, as the receiver and the add flow do.
     */
    public void loadFriends() {
        progressText.setText(getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(page));
        builder.add("limit", String.valueOf(pageLimit));

        FormBody body = builder.build();

        apiClient.postJson("https://books.example/api/wl/friendList", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    progressLayout.setVisibility(View.GONE);
                    // A total of 0 shows the empty layout with the add prompt, and the list stays
                    // hidden from the GONE set before the request.
                    if (response.getInt("total") == 0) {
                        emptyText.setText(getString(R.string.empty_reading_partner));
                        emptyLayout.setVisibility(View.VISIBLE);
                        addButton.setText(getString(R.string.reading_partner_add));
                    }
                    else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                        int total = response.getInt("total");
                        int show = response.getInt("show");

                        // Converts the data array into maps inside friends, the list the adapter
                        // displays.
                        apiClient.jsonArrayToMaps(friends, response.getJSONArray("data"));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any parsing failure, such as a missing total or data key, ends on the
                    // warning layout, whose button closes the screen.
                    e.printStackTrace();
                    ((TextView) warningLayout.findViewById(R.id.warningText)).setText(getString(R.string.error_fetching_data));
                    warningLayout.setVisibility(View.VISIBLE);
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

    /**
     * Opens the scanner dialog with the shared beep manager and this activity's intent. The
     * scanned text is posted as the qr field while a progress dialog shows; that dialog is passed
     * to postJson as its last argument.
     */
    public void openQrScanner() {
        QrScannerDialog qrDialog = new QrScannerDialog(self);
        qrDialog.beepManager = beepManager;
        qrDialog.intent = getIntent();
        qrDialog.resultListener = new QrScannerDialog.ScanResultListener() {
            @Override
            public void onScanResult(String result) {
                ProgressDialog progressDialog = new ProgressDialog(self);
                progressDialog.setTitle(getString(R.string.adding_partner));
                AlertDialog dialog = progressDialog.create();
                dialog.show();

                // API call
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("qr", result);

                FormBody body = builder.build();
                apiClient.postJson("https://books.example/api/wl/addFriendList", body, new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Only code 200 counts as added; any other code shows the server's msg
                            // text instead.
                            if (response.getInt("code") == 200) {
                                Snackbar.make(refreshLayout, getString(R.string.friend_added), Snackbar.LENGTH_SHORT).show();

                                // clear list
                                friends.clear();
                                // Reset as in the removal receiver, so the reload starts on page 1
                                // with an empty list.
                                page = 1;
                                adapter.notifyDataSetChanged();

                                // reload list
                                loadFriends();
                            }
                            else {
                                Snackbar.make(refreshLayout, response.getString("msg"), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // JSON errors are only logged, so the user sees no message in that
                            // case.
                            LogUtil.logError(e, "[APP]");
                        }
                    }

                    @Override
                    public void onError(JSONObject response) {
                        // Unlike loadFriends, an error here sends BROADCAST_LOGOUT without a
                        // snackbar.
                        LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                }, dialog);
            }
        };
        qrDialog.create().show();
    }
}
