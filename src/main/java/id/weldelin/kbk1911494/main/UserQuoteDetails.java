/*
 * Shows an item's title, author, publisher and cover from intent extras, plus a list of quote
 * entries parsed from the data extra, which holds a JSON array string. onCreate binds the header
 * views and converts the array into items with AppStorageHelper.jsonArrayToMaps. It also builds a
 * details JSONObject from the title, author, publisher, isbn and year extras. QuoteAdapter shows
 * each entry's nomor_halaman and catatan values, and its copy button puts a labelled text block
 * combining the entry with those details onto the clipboard.
 */
package id.weldelin.kbk1911494.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.download.support.RoundedCornersTransformation;
import app.download.support.VerticalSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQuoteDetails extends AppCompatActivity {

    //---------------------
    //GLOBAL VARIABLES HERE
    //---------------------
    public UserQuoteDetails activity = this;
    public AppStorageHelper api;


    //---------------------
    //INITIATE RECYCLERVIEW
    //---------------------
    public RecyclerView recyclerView;
    /**
     * Filled once in onCreate from the data extra and handed to QuoteAdapter.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();

    public Toolbar toolbar;
    public TextView titleText, authorText, publisherText;
    public ImageView coverImage;

    public static final class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        public Context context;
        /**
         * Holds the header fields judul, penulis, penerbit, tahun and isbn that the copy button
         * reads; onCreate fills them from intent extras.
         */
        public JSONObject detail;

        public QuoteAdapter(ArrayList<HashMap<String, String>> items, Context context, JSONObject detail) {
            this.items = items;
            this.context = context;
            this.detail = detail;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            final HashMap<String, String> quote = items.get(position);

            QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;


            // With a page string of Page and a nomor_halaman of 12, the label reads "Page : 12".
            quoteViewHolder.pageText.setText(context.getString(R.string.page) + " : " + quote.get("nomor_halaman"));
            quoteViewHolder.quotesText.setText(quote.get("catatan"));

            // A new listener is set on every bind and replaces the one from the row's previous
            // position, so a recycled holder always copies its current entry.
            quoteViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getString throws JSONException when a key is absent, and onCreate's
                        // JSONObject.put drops any key whose extra is null. So a missing isbn or
                        // year extra ends in the error snackbar instead of a copy. Quote values
                        // come from the map and print as null when missing.
                        String copyContent = "JUDUL : " + detail.getString("judul") +
                                "\nHALAMAN : " + quote.get("nomor_halaman") +
                                "\nKUTIPAN : " + quote.get("catatan") +
                                "\nPENULIS : " + detail.getString("penulis") +
                                "\nPENERBIT : " + detail.getString("penerbit") +
                                "\nTAHUN TERBIT : " + detail.getString("tahun") +
                                "\nISBN : " + detail.getString("isbn");
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // A plain-text clip labelled Library; setting it replaces the current
                        // primary clip.
                        ClipData clip = ClipData.newPlainText("Library", copyContent);
                        clipboard.setPrimaryClip(clip);
                        Snackbar.make(quoteViewHolder.itemView, context.getString(R.string.copy_to_clipboard), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Snackbar.make(quoteViewHolder.itemView, "ERROR : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflates quote_item with attachToRoot false, because RecyclerView adds the row
            // itself.
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            View view = layoutInflater.inflate(R.layout.quote_item, parent, false);

            return new QuoteViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Inner class of the adapter that caches the three row views, so binding does no view
         * lookups.
         */
        public final class QuoteViewHolder extends RecyclerView.ViewHolder {
            public TextView pageText, quotesText;
            public MaterialButton copyButton;

            public QuoteViewHolder(@NonNull View itemView) {
                super(itemView);
                pageText = itemView.findViewById(R.id.page);
                quotesText = itemView.findViewById(R.id.quotes);
                copyButton = itemView.findViewById(R.id.btnCopy);
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_quote_details);

        api = AppStorageHelper.getInstance(activity);


        //--------------
        // CREATE TOOLBAR
        //--------------

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //---------------
        //CHANGE TOOLBAR TITTLE HERE
        //--------------
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // The toolbar's own title view shows the quote_detail string, since the action bar title
        // is disabled just above.
        toolbarTitle.setText(getString(R.string.quote_detail));

        //-------------
        //ATTACH DATA LAYOUT HERE
        //--------------
        titleText = findViewById(R.id.title);
        authorText = findViewById(R.id.author);
        publisherText = findViewById(R.id.publisher);
        coverImage = findViewById(R.id.cover);


        //-------------
        //PRE/MANUALLY BIND DATA
        //--------------

        titleText.setText(getIntent().getStringExtra("title"));
        authorText.setText(getIntent().getStringExtra("author"));
        publisherText.setText(getIntent().getStringExtra("publisher"));


        // The cover extra is loaded with the same fit, centerCrop, rounded-corner and placeholder
        // chain as the cart rows.
        RequestCreator request = Picasso.get().load(getIntent().getStringExtra("cover"));
        request.fit();

        request.centerCrop();

        request.transform(new RoundedCornersTransformation(22));

        request.placeholder(R.drawable.ic_image_placeholder);
        request.into(coverImage, null);



        //---------------------
        // ATTACH RECYCLERVIEW UI ELEMENTS
        //---------------------

        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);

        try {
            //--------------------------
            //BIND ADAPTER
            //--------------------------
            JSONArray data = new JSONArray(getIntent().getStringExtra("data"));
            api.jsonArrayToMaps(items, data);


            // Values come from the same extras as the header views, under the keys that the copy
            // button reads.
            JSONObject details = new JSONObject();
            details.put("judul", getIntent().getStringExtra("title"));
            details.put("penulis", getIntent().getStringExtra("author"));
            details.put("penerbit", getIntent().getStringExtra("publisher"));
            details.put("isbn", getIntent().getStringExtra("isbn"));
            details.put("tahun", getIntent().getStringExtra("year"));


            QuoteAdapter adapter = new QuoteAdapter(items, activity, details);


            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new VerticalSpacingDecoration(16));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
