/*
 * Hosts the home screen: it loads pinned items first, then the main home data, and shows a
 * progress view, a warning view or the RecyclerView. loadHome chains the two requests, and
 * HomeDataCallback fills homeItems and items and manages the adapter. A swipe, a local
 * BROADCAST_REFRESH_HOME broadcast and the warning's retry button all lead back to loadHome. The
 * broadcast receiver is registered in onCreate and removed in onDestroy. Views are bound in
 * onViewCreated before the first load, because the callbacks touch them.
 */
package app.books;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.HomeAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
   public AppStorageHelper apiClient;

   public HomeAdapter adapter;

   public TextView progressText;

   /**
    * Rebuilt from scratch by HomeDataCallback on each successful response, with each entry tagged
    * by its section "type".
    */
   public JSONArray homeItems;

   /**
    * Only read while hasPinnedItem is true; it is replaced only when the pinned request reports a
    * positive total.
    */
   public JSONArray pinnedItems;

   /**
    * Shared with the adapter by reference, so it is cleared and refilled in place and never
    * reassigned.
    */
   public ArrayList<HashMap<String, String>> items;

   public SwipeRefreshLayout swipeRefreshLayout;

   public View progressLayout;

   public View warningLayout;

   public RecyclerView recyclerView;

   public Context context;

   public TextView warningText;

   public boolean hasPinnedItem;

   /**
    * Does the same reset as HomeRefreshListener, so other screens can force a home reload through
    * a local broadcast.
    */
   public BroadcastReceiver refreshReceiver;

   /**
    * The pinned-items request must finish first, because HomeDataCallback reads hasPinnedItem and
    * pinnedItems while building the sections; the main request is only started from its success
    * branch.
    */
   public final void loadHome() {
      this.progressLayout.setVisibility(View.VISIBLE);
      this.progressText.setText(this.getString(R.string.please_wait));
      this.swipeRefreshLayout.setVisibility(View.GONE);
      this.apiClient.getJson("https://library.example/api/wl/donasiBeranda", new AppStorageHelper.ResponseListener() {
         @Override
         public void onSuccess(JSONObject response) {
            try {
               int code = response.getInt("code");
               if (code == 200) {
                  // A total of zero sets the flag to false, and HomeDataCallback then leaves out
                  // the pinned section.
                  HomeFragment.this.hasPinnedItem = response.getInt("total") > 0;
                  if (HomeFragment.this.hasPinnedItem) {
                     HomeFragment.this.pinnedItems = response.getJSONArray("data");
                  }

                  HomeFragment.this.progressLayout.setVisibility(View.VISIBLE);
                  HomeFragment.this.progressText.setText(HomeFragment.this.getString(R.string.please_wait));
                  HomeFragment.this.apiClient.getJson("https://library.example/api/wl/initialData", new HomeDataCallback(HomeFragment.this), null);
               } else {
                  // A refused pinned request stops the chain, so the main data is not requested
                  // until the user retries.
                  HomeFragment.this.progressLayout.setVisibility(View.GONE);
                  HomeFragment.this.warningLayout.setVisibility(View.VISIBLE);
                  HomeFragment.this.warningText.setText(response.getString("msg"));
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }

         @Override
         public void onError(JSONObject error) {
            // Matches HomeDataCallback.onError: a short message, then a logout broadcast.
            Snackbar snackbar = Snackbar.make(HomeFragment.this.swipeRefreshLayout, HomeFragment.this.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT);
            snackbar.show();
            LocalBroadcastManager.getInstance(HomeFragment.this.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
         }
      }, null);
   }

   /**
    * Creates items here so the list exists before any view or callback uses it.
    */
   public HomeFragment() {
      this.items = new ArrayList<>();
      this.hasPinnedItem = false;
      this.refreshReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            HomeFragment.this.items.clear();
            if (HomeFragment.this.adapter != null) {
               HomeFragment.this.adapter.notifyDataSetChanged();
            }

            HomeFragment.this.swipeRefreshLayout.setRefreshing(false);
            // Resetting the flag keeps pinned items from a previous load out of the rebuilt list
            // unless the new request reports some.
            HomeFragment.this.hasPinnedItem = false;
            HomeFragment.this.loadHome();
         }
      };
   }

   @Override
   public void onDestroy() {
      // Uses the context captured in onCreate, the same one the receiver was registered with.
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.refreshReceiver);
      // The banner timer would otherwise go on turning the pager of a closed screen.
      if (this.adapter != null && this.adapter.bannerTimer != null) {
         this.adapter.bannerTimer.cancel();
      }
      super.onDestroy();
   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      this.warningLayout = view.findViewById(R.id.warningLayout);
      this.progressLayout = view.findViewById(R.id.progressLayout);
      Button button = (Button)view.findViewById(R.id.btnWarning);
      // The warning's button retries the load that failed.
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            HomeFragment.this.warningLayout.setVisibility(View.GONE);
            HomeFragment.this.loadHome();
         }
      });
      this.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
      this.recyclerView.setLayoutManager(layoutManager);
      this.progressText = (TextView)this.progressLayout.findViewById(R.id.progressText);
      this.warningText = (TextView)this.warningLayout.findViewById(R.id.warningText);
      this.swipeRefreshLayout.setOnRefreshListener(new HomeRefreshListener(this));
      this.recyclerView.addOnScrollListener(new HomeScrollListener(this));
      // The first load starts only after every view above is bound, because both response
      // callbacks write to these views.
      this.loadHome();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_base, container, false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Kept in a field because the response callbacks and the broadcast manager use it later.
      this.context = this.getContext();
      LocalBroadcastManager.getInstance(this.context).registerReceiver(this.refreshReceiver, new IntentFilter("BROADCAST_REFRESH_HOME"));
      this.apiClient = AppStorageHelper.getInstance(this.context);
      if (this.getArguments() != null) {
         this.getArguments().getString("param1");
         this.getArguments().getString("param2");
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The API client is fetched again on each resume, so later requests use the current shared
      // instance.
      this.apiClient = AppStorageHelper.getInstance(this.context);
      Log.d("[LIBRARY]", "FRAGMENT HOME ON PAUSE");
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onStart() {
      super.onStart();
      Log.d("[LIBRARY]", "FRAGMENT HOME ON START");
   }

   @Override
   public void onStop() {
      super.onStop();
      Log.d("[LIBRARY]", "FRAGMENT HOME ON STOP");
   }
}
