/*
 * Lists top readers. Each string map's "nama" and "durasi" are bound as text, and its "photo" is
 * loaded into the avatar. One layout and one holder type serve every row, and the adapter sets no
 * click handlers.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class TopReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<HashMap<String, String>> items;
    public Context context;

    public TopReaderAdapter(ArrayList<HashMap<String, String>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.top_reader_item, parent, false);

        return new TopReaderViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are read by position from the list passed to the constructor. The adapter keeps
        // that same list object, so changes to it need a notify call before they appear.
        HashMap<String, String> item = this.items.get(position);

        TopReaderViewHolder tph = (TopReaderViewHolder) holder;
        tph.nameView.setText(item.get("nama"));
        // Both values appear exactly as stored in the map, with no formatting applied here.
        tph.durationView.setText(item.get("durasi"));
        // A missing or null "photo" is passed to Picasso as is. The photo is fitted and
        // center-cropped into the photo view.
        RequestCreator r = Picasso.get().load(item.get("photo"));
        r.fit();
        r.centerCrop();
        r.into(tph.photoView, null);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three views by id, so each bind only sets values on them.
     */
    public final class TopReaderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;
        public TextView durationView;

        public TopReaderViewHolder(View c) {
            super(c);

            photoView = c.findViewById(R.id.profileImage);
            nameView = c.findViewById(R.id.profileName);
            durationView = c.findViewById(R.id.duration);
        }
    }
}
