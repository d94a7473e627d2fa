/*
 * Binds each book map to a card in the recommended-item layout showing title, author, publisher,
 * stock and a rounded cover, and opens the book detail screen with the item's "id_konten" when the
 * card is tapped. The whole bind runs inside one try, so any failure is printed and stops the bind
 * at that point, leaving the remaining views as the recycled card last had them.
 */
package app.adapters;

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

import app.download.support.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailBook;

import java.util.ArrayList;
import java.util.HashMap;

public final class PublisherBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<HashMap<String, String>> items;

    public PublisherBookAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        super();
        this.items = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            HashMap<String, String> item = items.get(position);
            PublisherViewHolder r = (PublisherViewHolder) holder;
            final String videoTitle = item.get("judul");
            final String author = item.get("penulis");
            final String publisher = item.get("penerbit");
            final String fileImage = item.get("img_file");
            final String contentId = item.get("id_konten");
            // Built from two keys, so stok "2" and qty "5" give the stock label followed by ": 2 /
            // 5".
            final String stock = context.getString(R.string.stock)+ ": "+item.get("stok")+ " / "+item.get("qty");
            r.titleView.setText(videoTitle);
            r.authorView.setText(author);
            r.publisherView.setText(publisher);
            r.stockView.setText(stock);

            // The placeholder shows until the image arrives; fit and centerCrop scale it to the
            // cover view, and the transformation rounds its corners with radius 22.
            RequestCreator load = Picasso.get().load(fileImage);
                    load.fit();
                    load.placeholder(R.drawable.ic_book_placeholder);
                    load.centerCrop();
                    load.transform(new RoundedCornersTransformation(22));
            load.into(r.coverView,null);
            // contentId is captured on each bind, so a recycled card opens the book it currently
            // shows.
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
        // Uses the same recommended_item layout as SynopsisBookAdapter.
        View view = LayoutInflater.from(context).inflate(R.layout.recommended_item, parent, false);
        return new PublisherViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class PublisherViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView stockView;
        public TextView publisherView;
        public ImageView coverView;
        public LinearLayout container;

        public PublisherViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.author);
            stockView = (TextView) itemView.findViewById(R.id.stock);
            publisherView = (TextView) itemView.findViewById(R.id.publisher);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
        }
    }
}
