/*
 * Shows a two-column grid of menu entries fetched from a remote endpoint. onCreate binds the
 * views, builds the grid layout, adapter and swipe-to-refresh listener, then calls loadMenu.
 * loadMenu posts the current page number. On a 200 code it appends the returned array into
 * menuItems and notifies the adapter. Any other code, or a parse exception, shows the warning
 * layout instead. menuItems and page are the shared state: the adapter was built on that list, and
 * page decides which progress indicator loadMenu uses.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.IntegrationAdapter;
import app.callbacks.IntegrationRefreshListener;
import app.download.support.GridSpacingDecoration;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppIntegration extends AppCompatActivity {
    /**
     * Self reference, used as the context for the storage helper, the adapter and the logout
     * broadcast from inside the anonymous listeners.
     */
    public AppIntegration activity = this;
    public AppStorageHelper apiClient;
    public RecyclerView recyclerView;
    public IntegrationAdapter adapter;
    /**
     * The same list instance is passed to the adapter in onCreate and filled by loadMenu, so rows
     * added there show up after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
    /**
     * A value of 1 selects the full-screen loading UI in loadMenu; any other value keeps the grid
     * visible, shows only the small progress bar and disables swipe refresh. The value is also
     * sent as the "page" form field.
     */
    public int page = 1;
    public View progressLayout, warningLayout;
    public SwipeRefreshLayout swipeRefresh;
    public TextView progressText, warningText;
    public ProgressBar progressBar;
    public Button retryButton;
    public LinearLayout mainContainer;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_integration);
        apiClient = AppStorageHelper.getInstance(activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        retryButton = warningLayout.findViewById(R.id.btnWarning);
        progressBar = findViewById(R.id.progressBar);
        mainContainer = findViewById(R.id.mainContainer);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new IntegrationAdapter(menuItems, activity, 1);
        recyclerView.setAdapter(adapter);
        // Adds the spacing decoration only once, with a span of 2 to match the GridLayoutManager.
        if (recyclerView.getItemDecorationCount()==0){
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, 24));
        }

        swipeRefresh.setOnRefreshListener(new IntegrationRefreshListener(AppIntegration.this));

        loadMenu();
    }
    public final void loadMenu(){
        // First page: the whole content area is hidden behind the progress layout. Later pages
        // keep the existing rows on screen.
        if (page==1){
            swipeRefresh.setRefreshing(false);
            mainContainer.setVisibility(View.GONE);
            progressText.setText(getString(R.string.please_wait));
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            swipeRefresh.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
        String  endpoint = "https://library.example/api/wl/menuIntegrasi",
                pageStr = String.valueOf(page);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("page", pageStr);
        FormBody formBody = formBuilder.build();
        apiClient.postJson(endpoint, formBody, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both progress indicators are hidden before the code is inspected, so neither
                // stays on screen whichever branch runs.
                progressLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {
                    if (response.getInt("code")==200){
                        mainContainer.setVisibility(View.VISIBLE);
                        JSONArray data = response.getJSONArray("data");
                        // An empty array leaves menuItems and the adapter untouched, but the
                        // container is still made visible.
                        if (data.length()>0){
                            apiClient.jsonArrayToMaps(menuItems, data);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // The server's "msg" text is shown, and the warning button only finishes
                        // the activity; it does not call loadMenu again.
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText(response.getString("msg"));
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }catch (Exception e){
                    // Reached when, for example, "code", "data" or "msg" is missing or has the
                    // wrong type.
                    e.printStackTrace();
                    warningText.setText(getString(R.string.error_fetching_data));
                    warningLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JSONObject errorResponse) {
                // Authentication failed: tell the app to log out
                Snackbar.make(mainContainer, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                // Other parts of the app can react to this local "BROADCAST_LOGOUT" intent; this
                // screen itself stays open.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }
}
