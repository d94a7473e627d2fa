/*
 * Shows paged search results in a RecyclerView, fetching them from one of two endpoints chosen by
 * mode: GENERIC uses GenericAdapter rows, and any other mode uses SearchAdapter rows that carry a
 * page index. onCreate reads mode and keyword from the arguments and onViewCreated binds the
 * views, so fetchResults may only run after both. The fragment and the adapter for its mode share
 * one results list, which fetchResults grows page by page. page, loadedCount, totalRows and
 * loading form the paging state: the response callbacks update it, and SearchScrollListener reads
 * it to decide whether to load more.
 */
package app.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.LogUtil;
import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;
import app.dialog.ProgressDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.FormBody;

public class SearchFragment extends Fragment {

    /**
     * Must be non-null before the view is created, because onViewCreated and fetchResults call
     * equals on it. Only the exact string GENERIC picks the generic path.
     */
    public String mode;
    public String keyword;
    /**
     * One-based page number sent with each request. SearchScrollListener increments it and
     * startNewSearch resets it to 1.
     */
    public int page = 1;
    /**
     * The server's total_rows from the latest non-empty page. Together with loadedCount it tells
     * the scroll listener whether more rows exist.
     */
    public int totalRows = 0;
    /**
     * Running sum of total_show across pages. Example: pages of 50, 50 and 20 against total_rows
     * 120 reach 120, and no further page is requested.
     */
    public int loadedCount = 0;
    /**
     * Page size sent as limit; it is also passed to the scroll listener's constructor.
     */
    public int limit = 50;
    /**
     * True from the moment a request is sent until its success callback runs, so the scroll
     * listener cannot start a second request meanwhile.
     */
    public boolean loading = false;
    /**
     * The adapters keep this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    public ArrayList<HashMap<String, String>> results = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SearchAdapter searchAdapter;
    public GenericAdapter genericAdapter;
    public AppStorageHelper dataHelper;
    public View progressLayout;
    public View warningLayout;
    public View emptyLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView warningText;
    public Button retryButton;
    public Context context;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * The arguments bundle carries mode and keyword to onCreate, and it is kept when the system
     * recreates the fragment.
     */
    public static SearchFragment newInstance(String mode, String keyword) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restarts the search for a new keyword. Paging state and rows are reset before fetchResults
     * requests page 1, so the first page shows the full progress layout.
     */
    public final void startNewSearch(String keyword) {
        this.keyword = keyword;
        this.totalRows = 0;
        this.loadedCount = 0;
        this.page = 1;
        this.results.clear();
        // The list drops the old rows at once, and the Read button passes the new keyword.
        if (genericAdapter != null) genericAdapter.notifyDataSetChanged();
        if (searchAdapter != null) {
            searchAdapter.keyword = keyword;
            searchAdapter.notifyDataSetChanged();
        }
        fetchResults();
    }

    /**
     * Posts page, limit and keyword as a form body; for page 2 the body holds page=2 and limit=50.
     * Page 1 swaps the list for the full progress layout, while later pages keep the list visible
     * under the small progress bar. Both success callbacks hide these progress views before
     * reading the reply.
     */
    public final void fetchResults() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(page));
        builder.add("limit", String.valueOf(limit));
        builder.add("keyword", keyword);

        FormBody body = builder.build();
        loading = true;
        if (page == 1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(context.getString(R.string.searching_data));
            swipeRefresh.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // GENERIC results come from the plain search endpoint into genericAdapter. The other
        // branch mirrors it with a different endpoint and searchAdapter.
        if (mode.equals("GENERIC")) {
            dataHelper.postJson("https://books.example/api/wl/searching", body, new AppStorageHelper.ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        loading = false;

                        if (response.getInt("code") == 200) {
                            // A code 200 reply with total_show 0 leaves the rows and counters as
                            // they were.
                            if (response.getInt("total_show") > 0) {
                                loadedCount += response.getInt("total_show");
                                totalRows = response.getInt("total_rows");

                                // jsonArrayToMaps receives the shared results list and the data
                                // array, and then the adapter is told to redraw.
                                dataHelper.jsonArrayToMaps(results, response.getJSONArray("data"));
                                genericAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any code other than 200 replaces the list with the warning layout
                            // showing the server's msg.
                            warningLayout.setVisibility(View.VISIBLE);
                            warningText.setText(response.getString("msg"));
                            swipeRefresh.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        // Clearing the flag here too covers an exception thrown before it was
                        // cleared above, so paging is not left blocked.
                        loading = false;
                        LogUtil.logError(ex, "[APP]");
                    }
                }

                @Override
                public void onError(JSONObject errObj) {
                    Snackbar.make(swipeRefresh, context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                }
            }, null);
        } else {
            // Same handling as the GENERIC branch, with the other search endpoint and
            // searchAdapter.
            dataHelper.postJson("https://books.example/api/wl/searchingKalimat", body, new AppStorageHelper.ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        loading = false;

                        if (response.getInt("code") == 200) {
                            if (response.getInt("total_show") > 0) {
                                loadedCount += response.getInt("total_show");
                                totalRows = response.getInt("total_rows");

                                dataHelper.jsonArrayToMaps(results, response.getJSONArray("data"));
                                searchAdapter.notifyDataSetChanged();
                            }
                        } else {
                            warningLayout.setVisibility(View.VISIBLE);
                            warningText.setText(response.getString("msg"));
                            swipeRefresh.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        loading = false;
                        LogUtil.logError(ex, "[APP]");
                    }
                }

                @Override
                public void onError(JSONObject errObj) {
                    Snackbar.make(swipeRefresh, context.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                }
            }, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater infl, ViewGroup c, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = infl.inflate(R.layout.fragment_search, c, false);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and dataHelper are set here, before any view exists, because the adapters and
        // fetchResults use them.
        context = getContext();
        dataHelper = AppStorageHelper.getInstance(context);
        if (getArguments() != null) {
            mode = getArguments().getString("mode");
            keyword = getArguments().getString("keyword");
        }
    }

    /**
     * Binds the layout's views and builds the adapter for the current mode over the shared results
     * list. It then attaches the scroll, refresh and retry listeners.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        progressLayout = v.findViewById(R.id.progressLayout);
        warningLayout = v.findViewById(R.id.warningLayout);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        TextView emptyText = emptyLayout.findViewById(R.id.emptyText);
        retryButton = warningLayout.findViewById(R.id.btnWarning);
        Button emptyButton = emptyLayout.findViewById(R.id.btnEmpty);
        recyclerView = v.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = v.findViewById(R.id.progressBar);
        retryButton.setText(context.getString(R.string.retry));

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
        // Only the adapter that matches the mode is created. The other stays null, which is why
        // startNewSearch checks both.
        if (mode.equals("GENERIC")) {
            genericAdapter = new GenericAdapter(results, context);
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
            recyclerView.setAdapter(genericAdapter);
        } else {
            searchAdapter = new SearchAdapter(results, context, keyword);
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
            recyclerView.setAdapter(searchAdapter);
        }
        // The listener gets this fragment so it can read and advance the paging fields directly.
        recyclerView.addOnScrollListener(new SearchScrollListener(this, limit, layoutManager));
        swipeRefresh.setOnRefreshListener(new SearchRefreshListener(this));
        retryButton.setOnClickListener(new SearchRetryClickListener(this));
        // The first page loads when the view is first created; a recreated view shows the rows
        // already loaded.
        if (results.isEmpty()) {
            fetchResults();
        } else {
            progressLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows for keyword matches, each naming a book, a page and that page's text. keyword is
     * updated by startNewSearch and read by KeywordReadCallback when a content reply arrives.
     */
    public static final class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<HashMap<String, String>> results;
        public Context context;
        public String keyword;
        public AppStorageHelper dataHelper;

        public SearchAdapter(ArrayList<HashMap<String, String>> res, Context c, String key) {
            results = res;
            context = c;
            keyword = key;
            dataHelper = AppStorageHelper.getInstance(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_word_item, viewGroup, false);
            SearchItemViewHolder viewHolder = new SearchItemViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, int i) {
            // Rows use the keys judul, halaman, hal_txt, cover, id and hal_idx.
            final HashMap<String, String> item = results.get(i);
            SearchItemViewHolder holder = (SearchItemViewHolder) vh;
            holder.title.setText(item.get("judul"));
            holder.pageIndex.setText(context.getString(R.string.page) + ": " + item.get("halaman"));
            holder.pageText.setText(item.get("hal_txt"));

            RequestCreator pic = Picasso.get().load(item.get("cover"));
            // The calls below configure the Picasso request before it is loaded into the
            // cover view, with a placeholder and 22-pixel rounded corners.
            pic.fit();
            pic.placeholder(R.drawable.ic_image_placeholder);
            pic.centerCrop();
            pic.transform(new RoundedCornersTransformation(22));
            pic.into(holder.cover, null);

            // Details opens DetailBook with this row's id passed as id_konten.
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, DetailBook.class);
                    i.putExtra("id_konten", item.get("id"));
                    context.startActivity(i);
                }
            });
            final String contentId = item.get("id");
            // hal_idx must be a numeric string, or binding the row throws NumberFormatException.
            // The parsed index reaches KeywordReadCallback and becomes page_goto.
            final int pageIdx = Integer.valueOf(item.get("hal_idx"));
            // Read shows a please-wait dialog and then requests the content detail; the dialog
            // goes to postJson together with KeywordReadCallback.
            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(context.getString(R.string.please_wait));
                    AlertDialog loader = progressDialog.create();
                    loader.show();

                    // form-encoded body with the single field id_konten
                    FormBody body = new FormBody.Builder().add("id_konten", contentId).build();
                    dataHelper.postJson("https://books.example/api/wl/detailKonten", body, new KeywordReadCallback(SearchAdapter.this, pageIdx), loader);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so rows appended by fetchResults appear after
            // notifyDataSetChanged.
            return results.size();
        }
    }

    /**
     * Holds the views of a search_word_item row, looked up once for each inflated row.
     */
    public static final class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView pageIndex;
        public TextView pageText;
        public MaterialButton readButton;
        public MaterialButton detailsButton;

        public SearchItemViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.cover);
            title = v.findViewById(R.id.title);
            readButton = v.findViewById(R.id.btnRead);
            detailsButton = v.findViewById(R.id.btnDetails);
            pageIndex = v.findViewById(R.id.pageIdx);
            pageText = v.findViewById(R.id.pageText);
        }
    }

    /**
     * Rows for GENERIC mode, filling the title, author, publisher, stock and cover views. These
     * rows are keyed by id_konten rather than id.
     */
    public static final class GenericAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<HashMap<String, String>> results;
        public Context context;
        public AppStorageHelper dataHelper;

        public GenericAdapter(ArrayList<HashMap<String, String>> res, Context c) {
            results = res;
            context = c;
            dataHelper = AppStorageHelper.getInstance(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_generic_item, viewGroup, false);
            GenericItemViewHolder viewHolder = new GenericItemViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, int i) {
            final HashMap<String, String> item = results.get(i);
            GenericItemViewHolder holder = (GenericItemViewHolder) vh;
            final String contentId = item.get("id_konten");
            holder.title.setText(item.get("judul"));
            holder.author.setText(item.get("penulis"));
            holder.publisher.setText(item.get("penerbit"));
            // Stock is shown as stok/qty; for example, stok 3 and qty 5 display 3/5.
            holder.stock.setText(item.get("stok") + "/" + item.get("qty"));

            // The cover comes from cover_file and gets the same fit, placeholder, center crop and
            // rounded corners as the keyword rows.
            RequestCreator pic = Picasso.get().load(item.get("cover_file"));
            pic.fit();
            pic.placeholder(R.drawable.ic_image_placeholder);
            pic.centerCrop();
            pic.transform(new RoundedCornersTransformation(22));
            pic.into(holder.cover, null);

            // id_konten is read from the row's map at click time.
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, DetailBook.class);
                    i.putExtra("id_konten", item.get("id_konten"));
                    context.startActivity(i);
                }
            });
            // Read posts the captured id_konten with a please-wait dialog, and GenericReadCallback
            // then opens Reader without page fields.
            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(context.getString(R.string.please_wait));
                    AlertDialog loader = progressDialog.create();
                    loader.show();

                    // form-encoded body with the single field id_konten
                    FormBody body = new FormBody.Builder().add("id_konten", contentId).build();
                    dataHelper.postJson("https://books.example/api/wl/detailKonten", body, new GenericReadCallback(GenericAdapter.this), loader);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Holds the views of a search_generic_item row.
     */
    public static final class GenericItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView author;
        public TextView publisher;
        public TextView stock;
        public MaterialButton readButton;
        public MaterialButton detailsButton;

        public GenericItemViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            author = v.findViewById(R.id.author);
            publisher = v.findViewById(R.id.publisher);
            stock = v.findViewById(R.id.stock);
            cover = v.findViewById(R.id.cover);
            detailsButton = v.findViewById(R.id.btnDetails);
            readButton = v.findViewById(R.id.btnRead);
        }
    }
}
