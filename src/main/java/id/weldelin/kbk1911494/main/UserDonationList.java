/*
 * Loads records page by page from a server endpoint into a RecyclerView with pull-to-refresh.
 * onCreate wires the progress, warning and empty panels and sets a DonationAdapter over items. It
 * also registers a UserDonationScrollListener and a UserDonationRefreshListener that receive this
 * activity, then calls loadDonations once. loadDonations posts the current page number and, on a
 * successful reply, fills items and swaps the progress panel for the list. page, total,
 * loadedCount and isLoading form the shared paging state.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import app.adapters.DonationAdapter;

import app.callbacks.UserDonationRefreshListener;
import app.callbacks.UserDonationScrollListener;

import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserDonationList extends AppCompatActivity {

    //---------------------
    //GLOBAL VARIABLES HERE
    //---------------------
    public UserDonationList activity = this;
    /**
     * page is the page that loadDonations requests, starting at 1. total comes from the server's
     * total, and loadedCount is the running sum of its show values. pageSize 50 is handed to the
     * scroll listener.
     */
    public int page = 1, total = 0, loadedCount = 0, pageSize = 50;

    public AppStorageHelper api;
    /**
     * True from the start of a request; onSuccess clears it whatever the reply code is.
     */
    public boolean isLoading = false;

    //------------------------------
    //PAGE CONTROL UI ELEMENT
    //------------------------------

    public TextView progressText, warningText, emptyText;

    public View progressLayout, warningLayout, emptyLayout, progressContainer;

    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager layoutManager;

    public Button btnWarning, btnEmpty;


    //---------------------
    //INITIATE RECYCLERVIEW
    //---------------------
    public RecyclerView recyclerView;
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public DonationAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_donation_list);

        api = AppStorageHelper.getInstance(activity);

        //--------------
        // CREATE TOOLBAR
        //--------------

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //---------------------
        // ATTACH UI ELEMENTS
        //---------------------
        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        emptyText = emptyLayout.findViewById(R.id.emptyText);
        layoutManager = new LinearLayoutManager(activity);


        btnWarning = warningLayout.findViewById(R.id.btnWarning);
        btnEmpty = emptyLayout.findViewById(R.id.btnEmpty);


        progressContainer = findViewById(R.id.progressContainer);


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DonationAdapter(items, activity, 2);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        recyclerView.addOnScrollListener(new UserDonationScrollListener(this, pageSize, layoutManager));
        swipeRefresh.setOnRefreshListener(new UserDonationRefreshListener(this));


        loadDonations();


    }

    public final void loadDonations() {


        isLoading = true;

        // Page 1 hides the list behind the full-screen progress panel, while later pages keep the
        // list visible and show only the small progressContainer.
        if (page == 1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.please_wait));
            swipeRefresh.setVisibility(View.GONE);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
        }

        FormBody body = new FormBody.Builder().add("page", String.valueOf(this.page)).build();


        api.postJson("https://library.example/api/wl/daftarDonasiPengguna", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onError(JSONObject response) {
                Snackbar.make(swipeRefresh, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    isLoading = false;
                    if (response.getInt("code") == 200) {
                        // show is the number of rows in this reply. For example, a first reply
                        // with show 50 and total 120 sets total to 120 and loadedCount to 50,
                        // converts the 50 data entries into items and then reveals the list.
                        if (response.getInt("show") > 0) {
                            total = response.getInt("total");
                            loadedCount += response.getInt("show");
                            api.jsonArrayToMaps(items, response.getJSONArray("data"));
                            adapter.notifyDataSetChanged();
                            progressLayout.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.GONE);
                        }
                        // Checked separately from show, so a reply with total 0 replaces the
                        // progress panel with the empty panel, whose button closes the activity.
                        if (response.getInt("total") == 0) {
                            progressLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(getString(R.string.not_found));
                            btnEmpty.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                        }
                    } else {


                        // Any other code shows the server's msg in the warning panel, and its
                        // button gets a NoOpClickListener, so tapping it does nothing.
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText(response.getString("msg"));
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.GONE);
                        btnWarning.setOnClickListener(new NoOpClickListener());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);

    }
}
