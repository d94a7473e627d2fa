/*
 * Activity that lists quotes from a paged server endpoint in a RecyclerView with pull-to-refresh.
 * onCreate binds the views, wires the info-close and warning buttons, builds the adapter around
 * the shared quotes list and makes the first loadQuotes call. loadQuotes posts page and limit as a
 * form; when page is 1 it first clears the list and shows the progress view. A code-200 reply with
 * a positive total adds its data to quotes, other codes show the warning, and an error reply
 * broadcasts a logout.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.UserQuotesAdapter;
import app.callbacks.QuotesRefreshListener;
import app.download.support.VerticalSpacingDecoration;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQuotes extends AppCompatActivity {
	/**
	 * Self-reference so the anonymous listeners and callbacks can pass the activity as a Context.
	 */
	public UserQuotes activity;
	public UserQuotesAdapter adapter;
	/**
	 * One list instance shared with the adapter; this class only clears and refills it in place,
	 * so the adapter keeps seeing the current rows.
	 */
	public ArrayList<HashMap<String, String>> quotes;
	public AppStorageHelper apiClient;
	public SwipeRefreshLayout refreshLayout;
	public RecyclerView recyclerView;
	public RelativeLayout infoContainer;
	public MaterialButton closeInfoButton;
	public View warningLayout, progressLayout, emptyLayout;
	public TextView progressText, warningText;
	public Button warningButton;
	public LinearLayout mainContainer;

	/**
	 * page 1 means a fresh load that resets the list; limit is sent as the page size.
	 */
	public int page, limit;
	
	/**
	 * The list and paging values exist before onCreate, so the adapter built there already has its
	 * backing list.
	 */
	public UserQuotes(){
		activity = this;
		page = 1;
		limit = 50;
		quotes = new ArrayList<>();
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_quotes);
		
		apiClient = AppStorageHelper.getInstance(activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		infoContainer = (RelativeLayout) findViewById(R.id.infoContainer);
		closeInfoButton = (MaterialButton) findViewById(R.id.btnCloseInfo);

		progressLayout = findViewById(R.id.progressLayout);
		warningLayout = findViewById(R.id.warningLayout);
		emptyLayout = findViewById(R.id.emptyLayout);
		
		progressText = (TextView) progressLayout.findViewById(R.id.progressText);
		warningText = (TextView) warningLayout.findViewById(R.id.warningText);
		TextView emptyText = (TextView) emptyLayout.findViewById(R.id.emptyText);
		Button emptyButton = (Button) emptyLayout.findViewById(R.id.btnEmpty);
		warningButton = (Button) warningLayout.findViewById(R.id.btnWarning);
		mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

		// Both listeners are field initialisers, which run during construction, so they are
		// already set when onCreate reaches this point.
		closeInfoButton.setOnClickListener(hideInfoListener);
		// The warning button closes the screen instead of retrying the request.
		warningButton.setOnClickListener(finishListener);
				
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new UserQuotesAdapter(quotes, activity);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
		// Pull-to-refresh is handed to QuotesRefreshListener, which receives this activity.
		refreshLayout.setOnRefreshListener(new QuotesRefreshListener(this));
		
		// Called last because loadQuotes uses refreshLayout, the adapter and the progress views
		// bound above.
		loadQuotes();
		
    }
	
	public View.OnClickListener hideInfoListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			infoContainer.setVisibility(View.GONE);
		}
	};
	
	public View.OnClickListener finishListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			finish();
		}
	};

	public final void loadQuotes(){
		// Only the first page resets. The list is cleared and the adapter notified before the
		// request, so earlier rows never sit beside a fresh first page; for other page values the
		// existing rows stay.
		if(page == 1){
			// The swipe spinner is stopped because the full-screen progress layout takes over for
			// a fresh load.
			refreshLayout.setRefreshing(false);   quotes.clear();
			
			adapter.notifyDataSetChanged();
			mainContainer.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(getString(R.string.please_wait));
		}
		
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("page", String.valueOf(page));
		builder.add("limit", String.valueOf(limit));
		FormBody body = builder.build();
		apiClient.postJson("https://ebooks.example/api/wl/getCopyTextInfo", body, new AppStorageHelper.ResponseListener(){
			@Override
			public void onSuccess(JSONObject response){
				try {
					
					// Runs on every reply that reaches onSuccess, before the code is checked, so
					// the progress view never stays up after a reply.
					progressLayout.setVisibility(View.GONE);
					mainContainer.setVisibility(View.VISIBLE);
					if(response.getInt("code") == 200){
						// A reply lacking count or total throws JSONException and ends in the
						// catch, which shows the generic fetch error.
						response.getInt("count");
						int total = response.getInt("total");
						// A total of 0 leaves the list unchanged and the main container visible.
						if(total > 0){
							JSONArray json = response.getJSONArray("data"); 
							apiClient.jsonArrayToMaps(quotes, json);
							adapter.notifyDataSetChanged();
						}
					}else{
						warningLayout.setVisibility(View.VISIBLE);
						warningText.setText(response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					warningText.setText(getString(R.string.error_fetching_data));
					warningLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(JSONObject response){
				// On an authentication failure the Snackbar appears on this screen, and
				// BROADCAST_LOGOUT goes only to in-app receivers.
				Snackbar.make(mainContainer, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
			}
		}, null);
	}
	
}
