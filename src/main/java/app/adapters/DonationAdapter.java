/*
 * Binds a list of string maps to donation cards in a RecyclerView, in one of two layout families
 * picked by mode. getItemViewType returns the position itself, so onCreateViewHolder receives the
 * row position and picks a layout from that row's own data. Rows with a "prioritas" key become
 * DonationViewHolder cards that open DetailUserDonation with the row's values. In mode 1, a row
 * without that key becomes an AllDonationViewHolder tile that opens UserDonationList. Mode 1 also
 * sizes cards from a screen width that the constructor computes once.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.DetailUserDonation;
import id.weldelin.kbk1911494.main.UserDonationList;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

public final class DonationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<HashMap<String, String>> items;
    public Context context;
    public AppStorageHelper api;
    /**
     * A value of 1 selects the grid-style cards sized from itemWidth and itemHeight. Any other
     * value selects the priorities or horizontal layouts and leaves both sizes at 0.
     */
    public int mode;
    public float itemWidth;
    public float itemHeight;

    public DonationAdapter(ArrayList<HashMap<String, String>> items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.api = AppStorageHelper.getInstance(context);
        this.mode = mode;

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // The 72 is subtracted in pixels before the division by density. Example: widthPixels 1080
        // and density 3 give (1080 - 72) / 3 = 336, so mode 1 sets itemWidth to 112 and itemHeight
        // to 152.
        float dpWidth = (((float) displayMetrics.widthPixels) - 72.0f) / displayMetrics.density;
        if (mode == 1) {
            this.itemWidth = dpWidth / 3.0f;
            this.itemHeight = this.itemWidth + 40.0f;
        }
    }

    /**
     * Returning the position makes every row its own view type, which is how onCreateViewHolder
     * can look up the row through its viewType argument.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HashMap<String, String> item = items.get(position);

        if (item.containsKey("prioritas")) {

            final DonationViewHolder donationHolder = (DonationViewHolder) holder;
            donationHolder.nameView.setText(item.get("nama"));
            donationHolder.subNameView.setText(item.get("jabatan"));

            String prioritas = item.get("prioritas");
            // The total line is shown only when "prioritas" is "4" and mode is not 1; every other
            // case hides it. Both mode 1 paths apply the same fixed layout.
            if (!prioritas.equals("4")) {
                donationHolder.totalView.setVisibility(View.GONE);
                if (this.mode == 1) {
                    // Places the sub name below the name and centered, with api.dpToPx(16) margins
                    // on the left, right and bottom. It then sets the card width from itemWidth
                    // and the image holder height from itemHeight, each rounded and passed through
                    // api.dpToPx.
                    RelativeLayout.LayoutParams subNameLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int dp16 = this.api.dpToPx(16);
                    subNameLayoutParams.setMargins(dp16, 0, dp16, dp16);
                    subNameLayoutParams.addRule(RelativeLayout.BELOW, R.id.profileName);
                    subNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    donationHolder.subNameView.setLayoutParams(subNameLayoutParams);
                    ViewGroup.LayoutParams cardParams = donationHolder.cardView.getLayoutParams();
                    cardParams.width = this.api.dpToPx(Math.round(this.itemWidth));
                    donationHolder.cardView.setLayoutParams(cardParams);
                    ViewGroup.LayoutParams imageParams = donationHolder.imageHolder.getLayoutParams();
                    imageParams.height = this.api.dpToPx(Math.round(this.itemHeight));
                    donationHolder.imageHolder.setLayoutParams(imageParams);
                }
            } else if (this.mode == 1) {
                donationHolder.totalView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams subNameLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int dp16 = this.api.dpToPx(16);
                subNameLayoutParams.setMargins(dp16, 0, dp16, dp16);
                subNameLayoutParams.addRule(RelativeLayout.BELOW, R.id.profileName);
                subNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                donationHolder.subNameView.setLayoutParams(subNameLayoutParams);

                ViewGroup.LayoutParams cardParams = donationHolder.cardView.getLayoutParams();
                cardParams.width = this.api.dpToPx(Math.round(this.itemWidth));
                donationHolder.cardView.setLayoutParams(cardParams);
                ViewGroup.LayoutParams imageParams = donationHolder.imageHolder.getLayoutParams();
                imageParams.height = this.api.dpToPx(Math.round(this.itemHeight));
                donationHolder.imageHolder.setLayoutParams(imageParams);

            } else {
                // Example: a "total" of "12" is shown as 12, a space, then the title_donation
                // string.
                donationHolder.totalView.setVisibility(View.VISIBLE);

                donationHolder.totalView.setText(item.get("total") + " " + context.getString(R.string.title_donation));
            }

            // DiskCacheStrategy.NONE keeps this photo out of Glide's disk cache. dontAnimate sets
            // the image without a transition, which matters because holders are reused.
            RequestBuilder<Drawable> request = Glide.with(this.context)
                    .load(item.get("foto")).centerCrop();
            request.circleCrop()
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(donationHolder.profileImageView);

            // A new listener is set on every bind, so a reused holder does not keep the previous
            // row's target. Each extra is read from the captured row when the card is clicked, and
            // a missing key gives null.
            donationHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(DonationAdapter.this.context, DetailUserDonation.class);
                    intent.putExtra("id", item.get("id"));
                    intent.putExtra("nama", item.get("nama"));
                    intent.putExtra("jabatan", item.get("jabatan"));
                    intent.putExtra("foto", item.get("foto"));
                    intent.putExtra("deskripsi", item.get("deskripsi"));
                    intent.putExtra("data", item.get("data"));

                    DonationAdapter.this.context.startActivity(intent);
                }
            });
        } else {
            // The summary tile only opens the full list. Its card width comes from itemWidth, the
            // same width as the mode 1 cards beside it.
            final AllDonationViewHolder allHolder = (AllDonationViewHolder) holder;
            allHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(DonationAdapter.this.context, UserDonationList.class);
                    DonationAdapter.this.context.startActivity(intent);
                }
            });

            ViewGroup.LayoutParams layoutParams = allHolder.cardView.getLayoutParams();
            layoutParams.width = this.api.dpToPx(Math.round(this.itemWidth));
            allHolder.cardView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v;
        if (this.mode == 1) {
            HashMap<String, String> item = this.items.get(position);
            // In mode 1, a row without "prioritas" gets the summary tile layout and its own holder
            // class.
            if (!item.containsKey("prioritas")) {
                v = LayoutInflater.from(this.context).inflate(R.layout.donation_home_item_all, parent, false);
                return new AllDonationViewHolder(v);
            }

            v = LayoutInflater.from(this.context).inflate(R.layout.donation_home_item, parent, false);
        } else {

            // Outside mode 1, the values "1", "2" and "3" use the priorities layout and any other
            // value uses the horizontal one. A row without the key makes prioritas null here, and
            // the equals call throws NullPointerException.
            String prioritas = this.items.get(position).get("prioritas");
            if (prioritas.equals("1") || prioritas.equals("2") || prioritas.equals("3")) {
                v = LayoutInflater.from(this.context).inflate(R.layout.donation_home_item_priorities, parent, false);
            } else {

                v = LayoutInflater.from(this.context).inflate(R.layout.donation_home_item_horz, parent, false);
            }
        }

        return new DonationViewHolder(v);
    }

    /**
     * Looks up the card views by id once per holder, so each bind only sets values on them. Every
     * non-summary layout is read through these same ids.
     */
    public final class DonationViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView profileImageView;
        public TextView nameView;
        public TextView subNameView;
        public TextView totalView;
        public RelativeLayout container;
        public CardView cardView;
        public CardView imageHolder;

        public DonationViewHolder(View c) {
            super(c);

            profileImageView = c.findViewById(R.id.profileImage);
            nameView = c.findViewById(R.id.profileName);
            subNameView = c.findViewById(R.id.subName);
            totalView = c.findViewById(R.id.total);
            container = c.findViewById(R.id.container);
            cardView = c.findViewById(R.id.cardView);
            imageHolder = c.findViewById((R.id.imageHolder));
        }
    }

    /**
     * Keeps the click container and the card whose width onBindViewHolder sets for the summary
     * tile.
     */
    public final class AllDonationViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public CardView cardView;

        public AllDonationViewHolder(View c) {
            super(c);

            container = c.findViewById(R.id.container);
            cardView = c.findViewById(R.id.cardView);

            ShapeableImageView profileImageView = c.findViewById(R.id.profileImage);
            TextView nameView = c.findViewById(R.id.profileName);
            TextView subNameView = c.findViewById(R.id.subName);
            TextView totalView = c.findViewById(R.id.total);
        }
    }
}
