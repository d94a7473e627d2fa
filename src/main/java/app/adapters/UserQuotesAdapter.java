/*
 * Lists a user's quoted books in a RecyclerView, one row per map. Each row shows the title
 * "judul", author "penulis", publisher "penerbit", a quote count and a cover from "img_file".
 * Tapping a row starts UserQuoteDetails and hands over those fields, plus "isbn", "tahun_terbit"
 * and "data", under English extra names.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.UserQuoteDetails;

import java.util.ArrayList;
import java.util.HashMap;

public final class UserQuotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<HashMap<String, String>> quotes;
    public Context context;

    public UserQuotesAdapter(ArrayList<HashMap<String, String>> quotes, Context context) {
        this.quotes = quotes;
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // map is effectively final, so the click listener below can capture it and read this row's
        // entries.
        HashMap<String, String> map = quotes.get(position);

        final QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;

        quoteViewHolder.title.setText(map.get("judul"));
        quoteViewHolder.author.setText(map.get("penulis"));
        quoteViewHolder.publisher.setText(map.get("penerbit"));
        // Joins the raw "total" with the quotes string. A total of "12" shows as 12, a space, then
        // that text, and a missing total shows "null" in its place.
        quoteViewHolder.totalQuote.setText(map.get("total")+" "+context.getString(R.string.quotes));

        // The placeholder shows while the cover loads. fit with centerCrop fills the cover view
        // and crops any overflow, and the corners get a radius of 22.
        RequestCreator LRequest = Picasso.get().load(map.get("img_file"));
        LRequest.fit();
        LRequest.centerCrop();
        LRequest.placeholder(R.drawable.ic_image_placeholder);
        LRequest.transform(new RoundedCornersTransformation(22));
        LRequest.into(quoteViewHolder.cover, null);

        quoteViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keys are renamed for the extras: "judul" becomes "title", "tahun_terbit" becomes
                // "year", and so on. The receiver gets only the English names.
                Intent intent = new Intent(context, UserQuoteDetails.class);
                intent.putExtra("title", map.get("judul"));
                intent.putExtra("author", map.get("penulis"));
                intent.putExtra("publisher", map.get("penerbit"));
                intent.putExtra("total", map.get("total"));
                intent.putExtra("cover", map.get("img_file"));
                intent.putExtra("isbn", map.get("isbn"));
                intent.putExtra("year", map.get("tahun_terbit"));
                intent.putExtra("data", map.get("data"));
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_quotes_item, parent, false);
        return new QuoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    public final class QuoteViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout container;
        /**
         * Four text views are declared together, and the constructor looks each of them up from
         * the row layout.
         */
        public TextView title, author, publisher, totalQuote;
        public ImageView cover;

        public QuoteViewHolder(@NonNull View itemView) {
            super(itemView);

            title        = (TextView) itemView.findViewById(R.id.title);
            author       = (TextView) itemView.findViewById(R.id.author);
            publisher    = (TextView) itemView.findViewById(R.id.publisher);
            totalQuote  = (TextView) itemView.findViewById(R.id.totalQuote);
            container     = (LinearLayout) itemView.findViewById(R.id.container);
            cover        = (ImageView) itemView.findViewById(R.id.cover);

        }
    }
}
