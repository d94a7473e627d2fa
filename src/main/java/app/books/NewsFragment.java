/*
 * Shows a news list fetched by a paged form POST, with a highlight layout for items whose type is
 * 1. onCreate stores the context and the shared AppStorageHelper. onViewCreated caches the views,
 * builds NewsAdapter over newsItems and calls loadNews. On page 1, loadNews shows the full-screen
 * progress layout; on later pages it shows only progressBar. It then adds the returned rows to
 * newsItems and notifies the adapter. Tapping an item opens NewsDetail with every field of its map
 * as string extras.
 */
package app.books;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.NewsDetail;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.LogUtil;
import app.download.support.RoundedCornersTransformation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;

public class NewsFragment extends Fragment{

    public Context context;
    public AppStorageHelper apiClient;
    /**
     * loadNews reads this to choose its loading indicator: the full-screen layout on page 1, and
     * progressBar on any later page.
     */
    public int currentPage = 1;
    public int pageLimit = 50;
    /**
     * The same list object is handed to NewsAdapter, so loadNews only needs to add rows and call
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> newsItems = new ArrayList<>();
    public NewsAdapter adapter;
    public View warningLayout, progressLayout;
    public TextView warningText, progressText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize ApiClient
        this.context = getContext();
        // context is stored here and reused by loadNews, the adapter and the error snackbar's
        // broadcast.
        apiClient = AppStorageHelper.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-Init ApiClient
        apiClient = AppStorageHelper.getInstance(this.context);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("[READER]", "FRAGMENT NEWS ON STOP");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The refresh listener receives this fragment. loadNews runs last, after every view it
        // touches is cached.
        super.onViewCreated(view, savedInstanceState);

        // Cache UI
        warningLayout = view.findViewById(R.id.warningLayout);
        progressLayout = view.findViewById(R.id.progressLayout);
        Button btnWarning = view.findViewById(R.id.btnWarning);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);

        // Setup RecyclerView
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(lm);

        // Init adapter
        progressBar = view.findViewById(R.id.progressBar);
        adapter = new NewsAdapter(newsItems, context);
        recyclerView.setAdapter(adapter);

        // Refresh Listener
        swipeRefreshLayout.setOnRefreshListener(new NewsRefreshListener(this));

        // Load data
        loadNews();
    }

    /**
     * Must run after onViewCreated. For example, with currentPage 1 the progress layout replaces
     * the list. With currentPage 2 the list stays visible and only progressBar appears.
     */
    public final void loadNews()
    {
        if (currentPage == 1)
        {
            progressLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            progressText.setText(context.getString(R.string.please_wait));
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Request data from server
        FormBody.Builder b = new FormBody.Builder();
        b.add("page", String.valueOf(currentPage));
        b.add("limit", String.valueOf(pageLimit));
        FormBody body = b.build();

        // The null last argument means no dialog is passed to the helper.
        apiClient.postJson("https://library-api.example/api/wl/news", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                int code;
                try {
                    // A missing or non-integer code throws, and the catch below shows the
                    // warning in place of the progress views.
                    code = response.getInt("code");
                    if (code == 200)
                    {
                        if (currentPage == 1)
                        {
                            progressLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Total news
                        response.getInt("count");

                        // Total show
                        int show = response.getInt("show");
                        // Rows are added only when show is positive. A 200 reply with show 0 just
                        // hides the indicator and leaves the list as it was.
                        if (show > 0)
                        {
                            // Update news list
                            JSONArray news = response.getJSONArray("data");
                            // New rows go after any already in newsItems.
                            apiClient.jsonArrayToMaps(newsItems, news);

                            // Reload adapter of news list
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        // On a non-200 code both indicators are hidden, whichever one this page
                        // showed.
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText(response.getString("msg"));
                    }
                } catch (Exception e) {
                    LogUtil.logError(e, "[READER]");
                    // Both indicators are hidden, since either one may be showing. A fixed error
                    // text then takes the place of the server message.
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    warningText.setText(getString(R.string.error_fetching_data));
                    warningLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JSONObject error) {
                // Any error is treated as an authentication failure: a short snackbar is anchored
                // on the swipe layout, then a logout broadcast goes out.
                Snackbar.make(swipeRefreshLayout, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }

    /**
     * Chooses one of two row layouts from each item's type field and binds both through
     * NewsViewHolder. This means the title, date, owner and cover ids are looked up the same way
     * in either layout.
     */
    public static final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        public Context context;

        public NewsAdapter(ArrayList<HashMap<String, String>> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // type is parsed from the map's string value, so a missing or non-numeric type throws
            // NumberFormatException during layout.
            return Integer.valueOf(items.get(position).get("type"));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            // Only type 1 gets the highlight layout. Any other number, such as 0 or 2, uses
            // news_item.
            if (viewType == 1)
            {
                v = LayoutInflater.from(context).inflate(R.layout.news_highlight_item, parent, false);
            }
            else
            {
                v = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
            }
            return new NewsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HashMap<String, String> item = items.get(position);
            // The branch is chosen from the holder's own view type, so it matches the layout that
            // was inflated for it.
            int type = holder.getItemViewType();

            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            newsHolder.titleView.setText(item.get("title"));
            newsHolder.dateView.setText(item.get("tgl"));
            newsHolder.ownerView.setText(item.get("nama"));
            if (type == 1)
            {
                RequestCreator request = Picasso.get().load(item.get("pic_header"));
                request.transform(new RoundedCornersTransformation(22));
                request.into(newsHolder.coverView, null);
                ImageView imageView = newsHolder.coverView;
                // Darken the header image so the text on top stays readable
                ColorMatrix colorMatrix = new ColorMatrix();
                // Adds -50 to each of red, green and blue on the 0 to 255 scale and leaves alpha
                // unchanged. For example, a pixel of (200, 120, 40) becomes (150, 70, 0) after
                // clamping.
                colorMatrix.set(new float[] {
                            1, 0, 0, 0, -50,
                            0, 1, 0, 0, -50,
                            0, 0, 1, 0, -50,
                            0, 0, 0, 1, 0
                    }
                );
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                imageView.setColorFilter(filter);
                // The text colour switches to cloud for highlight rows.
                newsHolder.titleView.setTextColor(context.getColor(R.color.cloud));
                newsHolder.dateView.setTextColor(context.getColor(R.color.cloud));
                newsHolder.ownerView.setTextColor(context.getColor(R.color.cloud));
                // In a highlight row only the image takes taps; in plain rows it is the container.
                newsHolder.coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NewsDetail.class);
                        // Every key of the map becomes a string extra with the same name, so
                        // NewsDetail receives whatever fields the server sent for this item.
                        for (String key : item.keySet())
                        {
                            intent.putExtra(key, item.get(key));
                        }
                        context.startActivity(intent);
                    }
                });
            }
            else
            {
                // The thumbnail is fitted and kept whole with centerInside, with a placeholder.
                // The highlight image gets no fit, crop or placeholder.
                RequestCreator request = Picasso.get().load(item.get("pic_thumbnail"));
                request.fit();
                request.centerInside();
                request.placeholder(R.drawable.ic_news_placeholder);
                request.transform(new RoundedCornersTransformation(22));
                request.into(newsHolder.coverView, null);
                newsHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NewsDetail.class);
                        for (String key : item.keySet())
                        {
                            intent.putExtra(key, item.get(key));
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One holder serves both row layouts. containerView comes from the container id and gets a
     * click listener only in plain rows.
     */
    public static final class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, dateView, ownerView;
        public ImageView coverView;
        public RelativeLayout containerView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.newsTitle);
            dateView = itemView.findViewById(R.id.newsDate);
            ownerView = itemView.findViewById(R.id.newsOwner);
            coverView = itemView.findViewById(R.id.newsCover);
            containerView = itemView.findViewById(R.id.container);
        }
    }
}
