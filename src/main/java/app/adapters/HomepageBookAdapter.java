/*
 * Binds each book map to a cover tile in a horizontal home section: title, author, cover image, a
 * stock or donation line, and a tap that opens the book detail screen with the item's "id_konten".
 * Every field is reset when its key is absent, so recycled tiles never show another book's data.
 * The stock line is decided in two steps, with a non-zero donation total overriding whatever stock
 * text was set first.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public final class HomepageBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<HashMap<String, String>> items;

    public HomepageBookAdapter(ArrayList<HashMap<String, String>> list, Context context){
        super();
        this.items = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HashMap<String, String> item = items.get(position);
        HomepageViewHolder h = (HomepageViewHolder) holder;
        final String id = item.get("id_konten");
        // Missing keys clear what a recycled view showed for its previous book.
        if(item.containsKey("judul")) {
            String title = item.get("judul");
            h.titleView.setText(title);
        } else {
            h.titleView.setText("");
        }

        if(item.containsKey("penulis")) {
            h.authorView.setText(item.get("penulis"));
        } else {
            h.authorView.setText("");
        }

        if(item.containsKey("img_file")) {
            // Picasso fits the image to the view, crops it centrally and rounds its corners with
            // radius 22 before loading it into the cover.
            RequestCreator load = Picasso.get().load(item.get("img_file"));
                    load.fit();
                    load.centerCrop();
                    load.transform(new RoundedCornersTransformation(22));
            load.into(h.coverView, null);
        } else {
            // Cancelling the pending request stops an earlier load for this recycled view from
            // filling in a cover after it was cleared.
            Picasso.get().cancelRequest(h.coverView);
            h.coverView.setImageDrawable(null);
        }

        if(item.containsKey("stok")) {
            h.stockView.setVisibility(View.VISIBLE);
            // A stock of "0" shows the out-of-stock text; otherwise, for stok "3" and qty "10",
            // the line reads the stock label followed by "3 / 10".
            if (!item.get("stok").equals("0")) {
                String stock = context.getString(R.string.stock) + " " + item.get("stok") + " / " + item.get("qty");
                h.stockView.setText(stock);
            } else {
                h.stockView.setText(context.getString(R.string.out_of_stock));
            }
        }else{
            h.stockView.setVisibility(View.GONE);
        }

        // A donation total replaces the stock line when present and non-zero
        if(item.containsKey("total")) {
            // A total of "0" leaves the stock line as set above, which stays hidden when there is
            // no "stok" key either; a total of "5" reads "5" followed by the donation label.
            if (!item.get("total").equals("0")) {
                h.stockView.setVisibility(View.VISIBLE);
                String total = item.get("total") + " " + context.getString(R.string.books_donation);
                h.stockView.setText(total);
            }
        }
        // The captured id is null when the map has no "id_konten", and the detail screen then
        // receives a null extra.
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DetailBook.class);
                i.putExtra("id_konten", id);
                context.startActivity(i);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.homepage_item, parent, false);
        return new HomepageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class HomepageViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView authorView;
        public TextView stockView;
        public RelativeLayout container;

        public HomepageViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.author);
            stockView = (TextView) itemView.findViewById(R.id.stock);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
        }
    }
}
