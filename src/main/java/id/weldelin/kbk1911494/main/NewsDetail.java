/*
 * Shows one news article in one of two ways. When started without a data URI, every field comes
 * from intent extras and is shown at once. When opened from a link, the article's id is read from
 * the URI's "id" query parameter and fetched from the server. NewsDetailResponseHandler then
 * receives the activity, whose views are public fields for that purpose.
 */
package id.weldelin.kbk1911494.main;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.NewsDetailResponseHandler;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.dialog.ProgressDialog;

import okhttp3.FormBody;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;

import app.download.support.RoundedCornersTransformation;

public class NewsDetail extends AppCompatActivity {
    public NewsDetail activity = this;
    public AppStorageHelper api;
    public ImageView imageView;
    public TextView titleView, dateView, contentView, ownerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        api = AppStorageHelper.getInstance(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("");

        actionBar.setDisplayHomeAsUpEnabled(true);

        imageView = findViewById(R.id.newsImage);
        titleView = findViewById(R.id.newsTitle);
        dateView = findViewById(R.id.newsDate);
        contentView = findViewById(R.id.newsContent);
        ownerView = findViewById(R.id.newsOwner);

        // The list path passes the whole article in extras: pic_header, title, tgl, nama and news
        // as HTML.
        if (getIntent().getData() == null) {
            RequestCreator picasso = Picasso.get().load(getIntent().getStringExtra("pic_header"));
            picasso.fit();
            picasso.centerCrop();
            // Rounds the header image corners with a radius of 22.
            picasso.transform(new RoundedCornersTransformation(22));
            picasso.into(imageView, null);

            titleView.setText(getIntent().getStringExtra("title"));
            dateView.setText(getIntent().getStringExtra("tgl"));
            ownerView.setText(getIntent().getStringExtra("nama"));

            // FROM_HTML_MODE_LEGACY renders the stored article markup with legacy block spacing.
            contentView.setText(Html.fromHtml(getIntent().getStringExtra("news"), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            Uri data = getIntent().getData();
            String paramId = data.getQueryParameter("id");

            ProgressDialog progress = new ProgressDialog(activity);
            progress.setTitle(getString(R.string.please_wait));

            AlertDialog progressDialog = progress.create();
            progressDialog.show();

            Log.d("[READER]", "ID : " + paramId);

            FormBody formBody = new FormBody.Builder().add("id", paramId).build();

            // The progress dialog goes with the request, so the dialog can be closed once the
            // reply arrives.
            api.postJson("https://reader.example/api/wl/newsDetail", formBody, new NewsDetailResponseHandler(activity), progressDialog);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is reported as handled, but only the toolbar Up button closes the
        // screen.
        if (item.getItemId() == android.R.id.home)
            finish();

        return true;
    }
}
