/*
 * Binds each patron map to a row showing the patron's name, how many books they donated and a
 * rounded profile photo loaded through Picasso.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.support.RoundedCornersTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class PatronsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<HashMap<String, String>> items;

    public PatronsAdapter(ArrayList<HashMap<String, String>> list, Context context){
        super();
        this.items = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HashMap<String, String> item = items.get(position);
        final PatronViewHolder p = (PatronViewHolder) holder;
        p.fullNameView.setText(item.get("nama"));
        // For qty "4" the line reads the donate label, then "4", then the books label, with both
        // labels taken from string resources.
        p.quantityView.setText(context.getString(R.string.donate)+ " "+item.get("qty")+" " + context.getString(R.string.books));
        // The request is set up (fit, centre crop, rounded corners, placeholder) before into(...)
        // loads the image into the view with no callback.
        RequestCreator load = Picasso.get().load(item.get("url_photo"));
                load.fit();
                load.centerCrop();
                load.transform(new RoundedCornersTransformation(22));
                load.placeholder(R.drawable.ic_image_placeholder);
        load.into(p.profileImage, null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.patrons_item, parent, false);
        return new PatronViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Declared static, unlike the holders in the other adapters here, so it holds no reference to
     * its adapter.
     */
    public static final class PatronViewHolder extends RecyclerView.ViewHolder{
        public ImageView profileImage;
        public TextView fullNameView;
        public TextView quantityView;

        public PatronViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            fullNameView = (TextView) itemView.findViewById(R.id.fullname);
            quantityView = (TextView) itemView.findViewById(R.id.qty);
        }
    }
}
