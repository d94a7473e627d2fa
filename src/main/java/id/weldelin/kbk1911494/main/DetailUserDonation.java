/*
 * Shows a donor's profile and a sideways list of their books. The data comes either from the
 * launching intent's extras or, when the intent carries a data URI, from posting that URI's id
 * query parameter to the donation-profile endpoint, with DonationProfileResponseHandler given this
 * activity. The views, items, userId and apiClient are public fields set in onCreate, so they
 * exist before either path runs. The options menu adds a report entry that opens ReportDialog with
 * a ReportHandler bound to this screen.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import io.github.glailton.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.adapters.HomepageBookAdapter;

import app.dialog.ProgressDialog;
import app.dialog.ReportDialog;

import app.callbacks.DonationProfileResponseHandler;

import app.download.support.StartSpacingDecoration;

import okhttp3.FormBody;

public class DetailUserDonation extends AppCompatActivity {

    // Global Variable
    public TextView nameText, positionText;
    public ExpandableTextView descriptionText;
    public ShapeableImageView profileImage;
    public RecyclerView recyclerView;
    /**
     * Alias of this, used wherever a Context or this activity is needed, including from handlers
     * built here.
     */
    public DetailUserDonation activity = this;
    public FrameLayout frameLayout;
    /**
     * Rows backing HomepageBookAdapter on the extras path; the adapter is handed this same list.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Donor id, taken from the "id" extra or from the URI's id query parameter depending on how
     * the screen was opened.
     */
    public String userId;
    public AppStorageHelper apiClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        /* Pemanggilan super dan file layout */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_user_donation);
        apiClient = AppStorageHelper.getInstance(activity);

        /* Komponen tampilan */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, so the action bar it changes is the toolbar just set.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        frameLayout = findViewById(R.id.frameLayout);
        nameText = findViewById(R.id.profileName);
        positionText = findViewById(R.id.subName);
        profileImage = findViewById(R.id.profileImage);
        descriptionText = findViewById(R.id.description);
        recyclerView = findViewById(R.id.recyclerView);

        /* Komponen daftar buku */
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal and not reversed, so books scroll sideways from the start.
        recyclerView.setLayoutManager(layoutManager);

        // No data URI means an in-app launch carrying every profile field as an extra; otherwise
        // the screen was opened from a link and only the id is known.
        if (getIntent().getData() == null) {

            /* Memuat detail donasi pengguna */
            nameText.setText(getIntent().getStringExtra("nama"));
            positionText.setText(getIntent().getStringExtra("jabatan"));
            userId = getIntent().getStringExtra("id");
            // Name and position are set before the try, so they still show if the photo,
            // description or book JSON step throws.
            try {

                /* Memuat foto profil berdasarkan URL */
                String photoUrl = getIntent().getStringExtra("foto");
                // Disk caching is off, so the photo is fetched again each time; circleCrop after
                // centerCrop gives a round image, with the launcher icon shown until it loads.
                Glide.with(activity).load(photoUrl).centerCrop().circleCrop().placeholder(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(profileImage);

                /* Memuat data pengguna dan daftar buku termasuk komponen adapter dan decoration */
                descriptionText.setText(getIntent().getStringExtra("deskripsi"));
                // The "data" extra must be a JSON array string; if it is missing or malformed, the
                // constructor throws, the list stays empty and the exception is only printed.
                JSONArray bookList = new JSONArray(getIntent().getStringExtra("data"));
                apiClient.jsonArrayToMaps(items, bookList);
                HomepageBookAdapter homepageBookAdapter = new HomepageBookAdapter(items, activity);
                recyclerView.setAdapter(homepageBookAdapter);
                recyclerView.addItemDecoration(new StartSpacingDecoration(16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            /* Memuat URL yang diterima */
            userId = getIntent().getData().getQueryParameter("id");
            // The progress dialog is created and shown before the request and passed to postJson
            // together with the handler.
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(getString(R.string.please_wait));
            AlertDialog progressDialogInstance = progressDialog.create();
            progressDialogInstance.show();

            /* Parameter form "id" */
            FormBody formBody = new FormBody.Builder().add("id", userId).build();
            // The handler receives this activity, so it can reach its public views and fields when
            // the reply arrives.
            apiClient.postJson("https://library-app.example/api/wl/detailDonasiPengguna", formBody, new DonationProfileResponseHandler(this), progressDialogInstance);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_donation_profile, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any other item returns false, leaving it to default handling.
        if (id == R.id.menuReport) {
            //open AlertDialog
            ReportDialog reportDialog = new ReportDialog(activity, new ReportHandler(this));
            AlertDialog reportDialogInstance = reportDialog.create();
            reportDialogInstance.show();

            return true;
        }
        return false;
    }

    /**
     * The report listener ReportDialog expects; it hands the dialog this screen's donor id and
     * client.
     */
    public static final class ReportHandler implements ReportDialog.ReportListener {
        public final DetailUserDonation activity;

        public ReportHandler(DetailUserDonation detailUserDonation) {
            this.activity = detailUserDonation;
        }
    }
}
