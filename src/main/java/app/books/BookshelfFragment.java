/*
 * Shows the user's shelf of books in a list. Each row can open a book or hand it back. onCreate
 * gets the shared AppStorageHelper and registers a local-broadcast receiver. onViewCreated caches
 * the views, wires the listeners and the adapter, then starts loadShelf. loadShelf sets the
 * progress, empty, warning and list views from the server reply and adds rows to bookItems. That
 * list is shared with BookAdapter, so a notifyDataSetChanged call is enough to show new rows. An
 * error reply sends a logout broadcast, and a shelf broadcast clears the list and reloads it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.adapters.LogUtil;
import app.dialog.ProgressDialog;
import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BookshelfFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;
    public Context context;
    public AppStorageHelper apiClient;
    public View warningLayout, progressLayout, emptyLayout;
    public TextView warningText, progressText, emptyText;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * This is the same list object that BookAdapter holds as items. loadShelf grows it and the
     * receiver empties it, so the fragment and the adapter always see the same rows.
     */
    public ArrayList<HashMap<String, String>> bookItems = new ArrayList<>();
    /**
     * These are sent as the page and limit form fields of each loadShelf request. With these
     * defaults, a load asks for page 1 with a limit of 100.
     */
    public int currentPage = 1, pageLimit = 100;
    /**
     * adapter stays null until onViewCreated, and the receiver tests it to tell whether the views
     * exist yet.
     */
    public BookAdapter adapter;
    public Button btnWarning;
    public RelativeLayout infoContainer;

    /**
     * Clears the list before reloading, because loadShelf appends to bookItems. The receiver is
     * registered in onCreate, before onViewCreated sets adapter; a broadcast that arrives before
     * the view exists is left to the load that onViewCreated starts.
     */
    public BroadcastReceiver shelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without this guard, a broadcast before the view exists would call
            // notifyDataSetChanged on null, and loadShelf would touch views that are not yet
            // cached.
            if (adapter == null) return;
            bookItems.clear();
            adapter.notifyDataSetChanged();
            loadShelf();
        }
    };

    /**
     * Must run after onViewCreated, because it uses the cached views and context. It shows the
     * progress layout and hides the list and the warning. It then posts the page and limit form
     * and leaves the callback to set the final view state.
     */
    public final void loadShelf()
    {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(context.getString(R.string.please_wait));
        swipeRefreshLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.GONE);

        // Request data from server
        FormBody.Builder b = new FormBody.Builder();
        b.add("page", String.valueOf(currentPage));
        b.add("limit", String.valueOf(pageLimit));
        FormBody body = b.build();

        // The null last argument sits where checkLoan passes its progress dialog.
        apiClient.postJson("https://library-api.example/api/wl/storeUserKonten", body, new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only code 200 counts as success. Any other code puts the server's msg into
                    // the warning layout. A missing or non-integer key makes getInt throw a
                    // JSONException, which ends in the catch.
                    if (response.getInt("code") == 200)
                    {
                        progressLayout.setVisibility(View.GONE);
                        // total alone decides between the empty layout and the list. show, checked
                        // separately below, decides whether rows are added.
                        if (response.getInt("total") == 0)
                        {
                            // Nothing on the shelf
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(context.getString(R.string.empty_shelf));
                        }
                        else
                        {
                            emptyLayout.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                        if (response.getInt("show") > 0)
                        {
                            // Appends to the list. A reload from the broadcast clears it first,
                            // but other callers such as ShelfRefreshListener may not.
                            apiClient.jsonArrayToMaps(bookItems, response.getJSONArray("data"));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        progressLayout.setVisibility(View.GONE);
                        warningText.setText(response.getString("msg"));
                        warningLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Only logs under the same tag as the lifecycle messages; no view is changed
                    // here.
                    LogUtil.logError(e, "[READER]");
                }
            }

            @Override
            public void onError(JSONObject error) {
                // Any error from the helper is handled as a session failure and turned into a
                // logout broadcast. No view is changed here.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize ApiClient
        this.context = getContext();
        // context is taken here, before any view exists, and loadShelf, the adapter and onDestroy
        // reuse it. The receiver is registered in onCreate and removed in onDestroy, so it
        // outlives view re-creation.
        apiClient = AppStorageHelper.getInstance(context);

        // Register broadcast receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(shelfReceiver, new IntentFilter("BROADCAST_SHELF"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_shelf, container, false);
    }

    /**
     * Pairs with the registration in onCreate and uses the same stored context.
     */
    @Override
    public void onDestroy() {
        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shelfReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // getInstance runs again on every resume and replaces the field. The adapter keeps the
        // instance it got when it was built.
        super.onResume();
        // Re-Init ApiClient
        apiClient = AppStorageHelper.getInstance(this.context);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("[READER]", "FRAGMENT BOOKSHELF ON STOP");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Caches the views, builds the adapter over bookItems and attaches listeners that each
        // receive this fragment. The first load starts last, once every view loadShelf touches is
        // set.
        super.onViewCreated(view, savedInstanceState);
        // Cache UI
        warningLayout = view.findViewById(R.id.warningLayout);
        progressLayout = view.findViewById(R.id.progressLayout);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        btnWarning = view.findViewById(R.id.btnWarning);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        emptyText = emptyLayout.findViewById(R.id.emptyText);
        Button btnEmpty = emptyLayout.findViewById(R.id.btnEmpty);
        // The empty state on this screen offers no button.
        btnEmpty.setVisibility(View.GONE);
        // This listener is replaced a few lines below, so only ResetShelfClickListener stays
        // attached to btnWarning.
        btnWarning.setOnClickListener(new HideWarningClickListener(this));
        infoContainer = view.findViewById(R.id.infoContainer);
        MaterialButton btnCloseInfo = view.findViewById(R.id.btnCloseInfo);
        btnCloseInfo.setOnClickListener(new HideInfoClickListener(this));

        // Setup RecyclerView
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(lm);

        // Init adapter
        adapter = new BookAdapter(bookItems, context, new ReturnBookListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        btnWarning.setOnClickListener(new ResetShelfClickListener(this));
        swipeRefreshLayout.setOnRefreshListener(new ShelfRefreshListener(this));
        // Runs once per view creation. By this point adapter is set, so later shelf broadcasts
        // also reload.
        loadShelf();
    }

    /**
     * Holds the views of one bookshelf_item row, looked up once, so binding only sets text, the
     * cover image and the two button listeners.
     */
    public static final class BookViewHolder extends RecyclerView.ViewHolder {

        public MaterialButton btnRead, btnReturn;
        public ImageView cover;
        public TextView title, author, publisher;

        public BookViewHolder(View itemView) {
            super(itemView);
            btnRead = itemView.findViewById(R.id.btnRead);
            btnReturn = itemView.findViewById(R.id.btnReturn);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            author = itemView.findViewById(R.id.author);
            publisher = itemView.findViewById(R.id.publisher);
        }
    }

    /**
     * Shows each map in items as a row and routes its two buttons. Return passes the row position
     * to the ReturnListener. Read builds a JSON description of the book and calls checkLoan.
     */
    public static final class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Same list object as the fragment's bookItems; the adapter never copies it.
         */
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public AppStorageHelper apiClient;
        public ReturnListener listener;

        public BookAdapter(ArrayList<HashMap<String, String>> items, Context context, ReturnListener returnListener) {
            this.items = items;
            this.context = context;
            listener = returnListener;
            apiClient = AppStorageHelper.getInstance(context);
        }

        // Asks the server whether the book may be read before opening it
        public static void checkLoan(BookAdapter adapter, String bookId, String bookJson) {
            ProgressDialog progressDialog = new ProgressDialog(adapter.context);
            progressDialog.setTitle(adapter.context.getString(R.string.check_reading_permission));
            AlertDialog dialog = progressDialog.create();
            dialog.show();
            FormBody body = new FormBody.Builder().add("id_konten", bookId).build();
            // The dialog goes as the helper's last argument, where loadShelf passes null.
            adapter.apiClient.postJson("https://library-api.example/api/wl/checkPinjam", body, new CheckLoanListener(adapter, bookJson), dialog);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.bookshelf_item, parent, false);
            return new BookViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each value is read by key from the map. A missing key gives null, which setText
            // shows as empty text.
            HashMap<String, String> book = items.get(position);

            // Bind book cover
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            String bookId = book.get("id");
            bookViewHolder.title.setText(book.get("judul_buku"));
            bookViewHolder.author.setText(book.get("nama_penulis"));
            bookViewHolder.publisher.setText(book.get("nama_penerbit"));
            // The cover is fitted to the view, centre-cropped and given rounded corners, with the
            // placeholder showing until it loads.
            RequestCreator request = Picasso.get().load(book.get("cover"));
            request.fit();
            request.placeholder(R.drawable.ic_image_placeholder);
            request.centerCrop();
            request.transform(new RoundedCornersTransformation(22));
            request.into(bookViewHolder.cover, null);

            // Attach listener
            bookViewHolder.btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position this row was bound at, not the book map itself.
                    listener.onReturn(position);
                }
            });
            bookViewHolder.btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Copies the row's fields under new key names; for example, judul_buku
                        // becomes judul and filename becomes nama_android_file. A field missing
                        // from the map is left out of the JSON, because JSONObject.put with a null
                        // value removes the key.
                        JSONObject bookJson = new JSONObject();
                        bookJson.put("id", bookId);
                        bookJson.put("judul", book.get("judul_buku"));
                        bookJson.put("penulis", book.get("nama_penulis"));
                        bookJson.put("penerbit", book.get("nama_penerbit"));
                        bookJson.put("tahun_terbit", book.get("tahun_terbit"));
                        bookJson.put("isbn", book.get("isbn"));
                        bookJson.put("nama_android_file", book.get("filename"));
                        bookJson.put("mla_style", book.get("mla_style"));
                        bookJson.put("chicago_style", book.get("chicago_style"));
                        bookJson.put("harvard_style", book.get("harvard_style"));
                        bookJson.put("apa_style", book.get("apa_style"));
                        bookJson.put("ieee_style", book.get("ieee_style"));
                        bookJson.put("turabian_style", book.get("turabian_style"));
                        bookJson.put("halaman_romawi", book.get("halaman_romawi"));
                        bookJson.put("cover_file", book.get("cover"));
                        bookJson.put("halaman_romawi", book.get("halaman_romawi"));
                        bookJson.put("bahasa", book.get("bahasa"));
                        bookJson.put("copyTextInfo", book.get("copyTextInfo"));
                        bookJson.put("bacakan", book.get("bacakan"));
                        bookJson.put("copyDaftarPustaka", book.get("copyDaftarPustaka"));
                        bookJson.put("nama_anotasi", book.get("anotasi"));
                        bookJson.put("file_anotasi", book.get("url_anotasi"));
                        // The book JSON travels as a string alongside the id.
                        checkLoan(BookAdapter.this, bookId, bookJson.toString());
                    } catch (Exception e) {
                        // A JSONException here only prints the trace, and checkLoan is not
                        // reached, so no dialog opens.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Callback for the return button, taking the row's adapter position; the fragment supplies
         * a ReturnBookListener.
         */
        public interface ReturnListener {
            void onReturn(int position);
        }
    }
}
