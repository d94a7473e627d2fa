/*
 * Binds each book map to a recommended-item card with title, author name, stock, an HTML synopsis
 * and a rounded cover, and opens the book detail screen for the item's "id_konten" on tap. The map
 * is read outside the try but all view work sits inside it, so a failed bind is printed and stops
 * partway.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.support.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;

import java.util.ArrayList;
import java.util.HashMap;

public final class SynopsisBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<HashMap<String, String>> items;

    public SynopsisBookAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        super();
        this.items = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        try {
            RecommendedViewHolder r = (RecommendedViewHolder) holder;
            final String contentId = item.get("id_konten");
            r.titleView.setText(item.get("judul"));
            // The author line reads the "nama" key, not "penulis" as HomepageBookAdapter and
            // PublisherBookAdapter do.
            r.authorView.setText(item.get("nama"));
            // Stock uses a spaced colon, so stok "1" and qty "3" give the stock label followed by
            // " : 1 / 3".
            r.stockView.setText(context.getString(R.string.stock)+" : "+item.get("stok")+" / "+item.get("qty"));
            // When "sinopsis" is missing the view is cleared, so a recycled holder does not show
            // the previous book's synopsis.
            if(item.containsKey("sinopsis")){
                String sinopsis = item.get("sinopsis");
                // Compact mode parses the synopsis as HTML and separates block elements with
                // single line breaks, so tags appear as formatting rather than raw text.
                r.synopsisView.setText(Html.fromHtml(sinopsis,
                        Html.FROM_HTML_MODE_COMPACT));
            } else {
                r.synopsisView.setText("");
            }

            // Unlike PublisherBookAdapter, no placeholder is set; the request is fitted,
            // centre-cropped and rounded with radius 22.
            RequestCreator load = Picasso.get().load(item.get("img_file"));
                    load.fit();
                    load.centerCrop();
                    load.transform(new RoundedCornersTransformation(22));
            load.into(r.coverView,null);

            r.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DetailBook.class);
                    i.putExtra("id_konten", contentId);
                    context.startActivity(i);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommended_item, parent, false);
        return new RecommendedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class RecommendedViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView stockView;
        public TextView synopsisView;
        public ImageView coverView;
        public LinearLayout container;

        public RecommendedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.author);
            stockView = (TextView) itemView.findViewById(R.id.stock);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            synopsisView = (TextView) itemView.findViewById(R.id.sinopsis);
        }
    }
}
