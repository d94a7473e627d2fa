/*
 * Shows one library book. onCreate wires the views and listeners, takes the book id from an extra
 * or from a link, and then calls loadBookDetail, which posts the id to the detail endpoint and
 * fills the page from the reply. That reply also sets fields that other classes read later:
 * bookData, donors and the publisher id and name. For that reason the read button stays disabled
 * and the publisher link stays unattached until the reply succeeds. Borrowing, rating, the rating
 * check and reviews each post their own request with a callback object that receives this
 * activity. progressLayout, refreshLayout and warningLayout are switched to show the stage the
 * page is in.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import app.adapters.HomepageBookAdapter;
import app.adapters.LogUtil;
import app.adapters.ReviewAdapter;

import app.callbacks.BookRatingCallback;
import app.callbacks.BookRefreshListener;
import app.callbacks.BorrowBookCallback;
import app.callbacks.CloseClickListener;
import app.callbacks.DetailBookAuthResponse;
import app.callbacks.DetailBookCloseListener;
import app.callbacks.DetailBookCountResponse;
import app.callbacks.DetailDismissClick;
import app.callbacks.ReviewListCallback;
import app.callbacks.ReviewSubmitClick;

import app.download.support.StartSpacingDecoration;
import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;

import okhttp3.FormBody;

public class DetailBook extends AppCompatActivity {

    /**
     * Points at this activity itself, set in the constructor, so anonymous listeners and callback
     * objects can pass it wherever a DetailBook is needed.
     */
    public DetailBook context;
    public AppStorageHelper apiClient;
    public Button warningButton, successButton;
    public TextView warningText, successText, progressText;
    public View progressLayout, warningLayout, successLayout;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Comes from the id_konten extra or from the id query parameter of the opening link; every
     * request in this class sends it, so it must be set before loadBookDetail runs.
     */
    public String bookId;
    public ImageView coverView;
    public TextView titleView, authorView, publisherView, stockView, rateView,
            pageView, synopsisView;
    public MaterialButton readButton, borrowButton, rateButton;
    public RecyclerView relatedRecycler;
    /**
     * Backs relatedAdapter; the adapter holds this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    public ArrayList<HashMap<String, String>> relatedBooks;
    public HomepageBookAdapter relatedAdapter;

    public LinearLayout ratingContainer;
    public RatingBar ratingBar;
    /**
     * Filled from the detail reply and sent to PublisherContent by publisherClickListener.
     */
    public String publisherId, publisherName;
    /**
     * The detail reply's data object; ReadClickListener passes it to Reader as a string, so it
     * must be set before the read button is enabled.
     */
    public JSONObject bookData;
    /**
     * Donor list from the reply's donatur array; ReadClickListener reads its length to decide
     * whether to offer a choice.
     */
    public JSONArray donors;

    public LinearLayout reviewContainer;
    public ReviewAdapter reviewAdapter;
    public MaterialButton createReviewButton;
    public BottomSheetDialog reviewDialog;
    public RecyclerView reviewRecycler;
    public TextView seeAllReviewView;
    /**
     * Backs reviewAdapter; loadReviewPreview empties it before asking for new rows.
     */
    public ArrayList<HashMap<String, String>> reviews;
    /**
     * Read by DetailBookAuthResponse before it reloads the details; nothing sets it.
     */
    public static int state;

    /**
     * The lists are created here, before onCreate, because the adapters built in onCreate keep
     * references to them.
     */
    public DetailBook() {
        context = this;
        relatedBooks = new ArrayList<>();
        reviews = new ArrayList<>();
    }

    /**
     * Built at construction from this activity; it reads donors and bookData only when clicked,
     * after a successful load has enabled the button.
     */
    public ReadClickListener readClickListener = new ReadClickListener(this);
    public View.OnClickListener borrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the content and shows progress while the borrow request runs;
            // BorrowBookCallback receives this activity to handle the reply.
            refreshLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.requesting_action));

            FormBody.Builder requestBuilder = new FormBody.Builder();
            requestBuilder.add("id_konten", bookId);
            FormBody requestBody = requestBuilder.build();

            apiClient.postJson(
                    "https://library.example/api/wl/requestPinjam",
                    requestBody,
                    new BorrowBookCallback(context),
                    null
            );
        }
    };

    public View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A rating of zero stars sends nothing, so the click is ignored until the user picks a
            // value.
            if (ratingBar.getRating() > 0) {
                // Submit rate
                String rateValue = String.valueOf((ratingBar.getRating() * 10));

                // The rate sent is the star value times ten as a float string: 3.5 stars becomes
                // 35.0f and is sent as "35.0".
                FormBody.Builder requestBuilder = new FormBody.Builder();
                requestBuilder.add("id_konten", bookId);
                requestBuilder.add("rate", rateValue);
                FormBody requestBody = requestBuilder.build();

                progressLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                progressText.setText(getString(R.string.saving_rate));
                // Progress is shown and the content hidden first; DetailBookAuthResponse receives
                // this activity to handle the reply.
                apiClient.postJson(
                        "https://library.example/api/wl/setRate",
                        requestBody,
                        new DetailBookAuthResponse(context), null
                );
            }
        }
    };

    public View.OnClickListener publisherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the publisher id and name saved from the last successful detail reply; this
            // listener is attached only inside that reply's success branch, so both are set by
            // then.
            Intent intent = new Intent(context, PublisherContent.class);
            intent.putExtra("id_penerbit", publisherId);
            intent.putExtra("nama_penerbit", publisherName);
            startActivity(intent);
        }
    };

    public View.OnClickListener createReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is built once in onCreate and only shown here; its close and save buttons
            // are wired there.
            reviewDialog.show();
        }
    };

    public View.OnClickListener seeAllReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens ReviewPage for the full list, while this page requests only a two-review
            // preview.
            Intent intent = new Intent(context, ReviewPage.class);
            intent.putExtra("id_konten", bookId);
            startActivity(intent);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_book);

        // The shared helper for requests and JSON conversion, obtained before any view can start a
        // request.
        apiClient = AppStorageHelper.getInstance(context);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        warningText = warningLayout.findViewById(R.id.warningText);
        warningButton = warningLayout.findViewById(R.id.btnWarning);
        successLayout = findViewById(R.id.successLayout);
        successText = successLayout.findViewById(R.id.successText);
        successButton = successLayout.findViewById(R.id.btnSuccess);
        TextView titleText = findViewById(R.id.title);
        Toolbar topToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
        progressText = progressLayout.findViewById(R.id.progressText);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        // The warning button hands off to CloseClickListener, which receives this activity.
        warningButton.setOnClickListener(
                new CloseClickListener(this)
        );

        coverView = findViewById(R.id.cover);
        titleView = findViewById(R.id.bookTitle);
        authorView = findViewById(R.id.bookAuthor);
        publisherView = findViewById(R.id.bookPublisher);
        pageView = findViewById(R.id.bookPage);
        stockView = findViewById(R.id.bookStock);
        rateView = findViewById(R.id.bookRate);
        synopsisView = findViewById(R.id.bookSinopsis);

        readButton = findViewById(R.id.btnRead);
        borrowButton = findViewById(R.id.btnBorrow);
        rateButton = findViewById(R.id.btnRate);

        // Pull-to-refresh is handled by BookRefreshListener, which receives this activity.
        refreshLayout.setOnRefreshListener(
                new BookRefreshListener(this)
        );

        relatedRecycler = findViewById(R.id.recyclerView);
        // Related books scroll sideways, and StartSpacingDecoration(16) spaces the items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
        );
        relatedRecycler.setLayoutManager(layoutManager);
        relatedAdapter = new HomepageBookAdapter(relatedBooks, context);
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.addItemDecoration(
                new StartSpacingDecoration(16)
        );

        ratingContainer = findViewById(R.id.ratingContainer);
        // The rating area starts hidden; this class never makes it visible itself.
        ratingContainer.setVisibility(View.GONE);
        ratingBar = findViewById(R.id.ratingBar);

        rateButton.setOnClickListener(rateClickListener);
        borrowButton.setOnClickListener(borrowClickListener);
        successButton.setOnClickListener(new DetailBookCloseListener(this));
        readButton.setOnClickListener(readClickListener);

        reviewContainer = findViewById(R.id.reviewContainer);
        reviewRecycler = findViewById(R.id.recyclerReview);
        createReviewButton = findViewById(R.id.btnCreateReview);
        reviewDialog = new BottomSheetDialog(context);
        reviewDialog.setContentView(R.layout.bottom_input_review);

        final ImageButton closeReview = reviewDialog.findViewById(R.id.btnCloseMenu);
        final EditText reviewInput = reviewDialog.findViewById(R.id.comment);
        final MaterialButton saveReview = reviewDialog.findViewById(R.id.btnSave);

        // The sheet is not cancelable, so it closes only through DetailDismissClick on the close
        // button; both that listener and ReviewSubmitClick receive the comment field.
        reviewDialog.setCancelable(false);
        closeReview.setOnClickListener(new DetailDismissClick(this, reviewInput));
        saveReview.setOnClickListener(new ReviewSubmitClick(this, reviewInput));
        createReviewButton.setOnClickListener(createReviewClickListener);

        reviewContainer.setVisibility(View.GONE);
        LinearLayoutManager reviewLayout = new LinearLayoutManager(context);
        reviewRecycler.setLayoutManager(reviewLayout);
        reviewAdapter = new ReviewAdapter(reviews, context);
        reviewRecycler.setAdapter(reviewAdapter);

        // Adds the spacing decoration only when none is present, so spacing is not stacked twice
        // on the same list.
        if (reviewRecycler.getItemDecorationCount()==0) {
            reviewRecycler.addItemDecoration(new VerticalSpacingDecoration(16));
        }

        seeAllReviewView = findViewById(R.id.captionSeeAllReview);
        seeAllReviewView.setVisibility(View.GONE);
        seeAllReviewView.setOnClickListener(seeAllReviewClickListener);

        // Get Book
        if (getIntent().getStringExtra("id_konten") == null) {
            // Without the extra, the activity was opened from a link and the id is that link's id
            // query parameter; getData() must then be non-null.
            Uri data = getIntent().getData();
            bookId = data.getQueryParameter("id");
        } else {
            bookId = getIntent().getStringExtra("id_konten");
        }
        // Loading starts only after every view and listener exists, because the reply handler
        // touches them.
        loadBookDetail();
    }

    public final void loadBookDetail() {
        // Read stays disabled until a reply with code 200 sets bookData and donors, which
        // ReadClickListener reads.
        readButton.setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
        progressText.setText(getString(R.string.please_wait));
        progressLayout.setVisibility(View.VISIBLE);

        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("id_konten", bookId);
        FormBody requestBody = requestBuilder.build();

        apiClient.postJson(
                "https://library.example/api/wl/detailKonten",
                requestBody,
                new AppStorageHelper.ResponseListener() {
                    // Code 200 fills the page, and any other code shows the server's msg in the
                    // warning layout. A parsing exception also ends in the warning.
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                readButton.setEnabled(true);
                                bookData = jsonObject.getJSONObject("data");
                                // The publisher fields are kept for publisherClickListener, which
                                // is attached further down in this same branch.
                                publisherId = bookData.getString("id_penerbit");
                                publisherName = bookData.getString("penerbit");
                                progressLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                String bookTitle = jsonObject.getJSONObject("data").getString("judul");
                                String bookAuthor = jsonObject.getJSONObject("data").getString("penulis");
                                String bookPublisher = jsonObject.getJSONObject("data").getString("penerbit");
                                String bookCover = jsonObject.getJSONObject("data").getString("cover_file");
                                String bookIsbn = jsonObject.getJSONObject("data").getString("isbn");
                                String bookRate = jsonObject.getJSONObject("data").getString("nilai_rate");
                                // Shown as stock over quantity: stok 3 and qty 5 give "3 / 5".
                                String bookStock = jsonObject.getJSONObject("data").getString("stok") + " / " +
                                        jsonObject.getJSONObject("data").getString("qty");
                                // The page count followed by the pages string resource: 120 gives
                                // "120 " plus that string.
                                String bookPage = jsonObject.getJSONObject("data").getString("halaman_total")
                                        +" "+getString(R.string.pages);
                                String bookSinopsis = jsonObject.getJSONObject("data").getString("sinopsis");
                                // The member's own rating may be missing or null when the book is
                                // not rated yet; the value itself is not used here (cekRate loads it).
                                int userRate = jsonObject.getJSONObject("data").optInt("user_rate");

                                // Picasso loads the cover URL into coverView, scaled to fit and
                                // center-cropped, with a placeholder until it arrives and corners
                                // rounded by 32.
                                RequestCreator coverRequest = Picasso.get().load(bookCover);
                                coverRequest.fit();
                                coverRequest.centerCrop();
                                coverRequest.placeholder(R.drawable.ic_image_placeholder);
                                coverRequest.transform(new RoundedCornersTransformation(32));
                                coverRequest.into(coverView, null);
                                titleView.setText(bookTitle);
                                authorView.setText(bookAuthor);
                                publisherView.setText(bookPublisher);
                                stockView.setText(bookStock);
                                rateView.setText(bookRate);
                                pageView.setText(bookPage);
                                // The synopsis arrives as HTML and is rendered in legacy mode,
                                // which separates block elements with blank lines.
                                synopsisView.setText(Html.fromHtml(bookSinopsis, Html.FROM_HTML_MODE_LEGACY));

                                JSONArray related = jsonObject.getJSONArray("related_book");
                                // Stored for ReadClickListener; a reply without donatur throws
                                // here and ends in the catch.
                                donors = jsonObject.getJSONArray("donatur");

                                // Related books replace the shared list's rows, so loading again
                                // adds no duplicates.
                                if (related.length() > 0) {
                                    relatedBooks.clear();
                                    // jsonArrayToMaps converts the related array into rows of
                                    // relatedBooks, and then the adapter is told the whole set
                                    // changed; an empty array leaves the earlier rows in place.
                                    apiClient.jsonArrayToMaps(relatedBooks, related);
                                    relatedAdapter.notifyDataSetChanged();
                                }

                                // Attached only now, when publisherId and publisherName hold this
                                // reply's values.
                                publisherView.setOnClickListener(publisherClickListener);

                                // Load book rate
                                apiClient.getJson(
                                        "https://library.example/api/wl/cekRate/" + bookId,
                                        new BookRatingCallback(context),
                                        null
                                );

                            } else {
                                // refreshLayout has been hidden since loading began, so only the
                                // warning with the server's msg is visible.
                                progressLayout.setVisibility(View.GONE);
                                String message = jsonObject.getString("msg");
                                warningText.setText(message);
                                warningLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A missing key or wrong type stops processing: the half-filled page
                            // gives way to the warning.
                            LogUtil.logError(e, "[LIBRARY]");
                            progressLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.error_fetching_data));
                            warningLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Treated as an authentication failure: a short Snackbar appears, then a
                    // BROADCAST_LOGOUT intent goes through LocalBroadcastManager to any receiver
                    // registered with it. The progress layout is left as it is.
                    @Override
                    public void onError(JSONObject jsonObject) {
                        Snackbar.make(
                                refreshLayout,
                                getString(R.string.error_authentication),
                                Snackbar.LENGTH_SHORT
                        ).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                },
                null
        );
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being shown.
        getMenuInflater().inflate(R.menu.book_detail_menu, menu);
        return false;
    }

    /**
     * Asks ulasanBukuCheck about this book and hands the reply to DetailBookCountResponse; the
     * method is static, so callers pass the activity whose apiClient and bookId are used.
     */
    public static void checkReviewEligibility(DetailBook context) {
        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("id_konten", context.bookId);
        FormBody requestBody = requestBuilder.build();

        context.apiClient.postJson(
                "https://library.example/api/wl/ulasanBukuCheck",
                requestBody,
                new DetailBookCountResponse(context),
                null
        );
    }

    public static void loadReviewPreview(DetailBook context) {
        // Emptied before the request, so whatever ReviewListCallback adds starts from an empty
        // list.
        context.reviews.clear();

        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("id_konten", context.bookId);
        // Page 1 with limit 2 asks for only the first two reviews, the preview for this page.
        requestBuilder.add("page", "1");
        requestBuilder.add("limit", "2");
        FormBody requestBody = requestBuilder.build();

        context.apiClient.postJson(
                "https://library.example/api/wl/ulasanBukuData",
                requestBody,
                new ReviewListCallback(context),
                null
        );
    }
}
