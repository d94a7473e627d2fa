/*
 * Lists user reviews with photo, name and text. Tapping a row opens a ReviewDetailDialog with the
 * same three values. The mode, fixed at construction, decides whether each row's container is
 * replaced with full-width layout params.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;

import app.dialog.ReviewDetailDialog;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<HashMap<String, String>> items;
    /**
     * With 0, the container keeps the layout params from the inflated layout. Any other value
     * makes onBindViewHolder replace them.
     */
    public int mode = 0;

    public ReviewAdapter(ArrayList<HashMap<String, String>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Sets mode to 1 whatever value is passed, so every adapter built this way uses full-width
     * rows.
     */
    public ReviewAdapter(ArrayList<HashMap<String, String>> items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.mode = 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.user_review_item, parent, false);

        return new ReviewViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HashMap<String, String> item = this.items.get(position);

        ReviewViewHolder rh = (ReviewViewHolder) holder;
        rh.nameView.setText(item.get("nama"));
        rh.commentView.setText(item.get("ulasan"));
        // Fits and center-crops the photo to the view, and shows the round launcher icon if
        // loading fails.
        RequestCreator r = Picasso.get().load(item.get("photo"));
        r.fit();
        r.centerCrop();
        r.error(R.mipmap.ic_launcher_round);
        r.into(rh.photoView, null);

        // The replacement gives MATCH_PARENT width and WRAP_CONTENT height. Because a fresh
        // LayoutParams object is used, its margins are the defaults, not the inflated ones.
        if (this.mode != 0) {
            LinearLayout.LayoutParams lp ;
            lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            rh.container.setLayoutParams(lp);
        }

        rh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog reads the row's values from the captured map at click time.
                ReviewDetailDialog dialog = new ReviewDetailDialog(context,item.get("photo"),item.get("nama"),item.get("ulasan"));
                dialog.create().show();
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Caches the four row views by id, so each bind only sets values on them.
     */
    public final class ReviewViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;
        public TextView commentView;
        public LinearLayout container;

        public ReviewViewHolder(View c) {
            super(c);

            this.photoView = c.findViewById(R.id.profileImage);
            this.nameView = c.findViewById(R.id.profileName);
            this.commentView = c.findViewById(R.id.comment);
            this.container = c.findViewById(R.id.container);
        }
    }
}
