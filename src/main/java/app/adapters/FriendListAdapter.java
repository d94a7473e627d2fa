/*
 * Lists friends in a RecyclerView. Each row shows "nama", a photo from "url" and one action
 * button. actionMode, fixed at construction, picks the button for all rows. Mode 0 shows "remove"
 * and calls FriendActionListener.onRemove with the row's "qr" and "id_friend". Any other mode
 * shows "send" and calls onSend with "id_friend". The adapter only reports taps: the list changes
 * only if the owner edits friends and notifies the adapter.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;

import id.weldelin.kbk1911494.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<HashMap<String, String>> friends;
    public Context context;
    /**
     * 0 means remove mode, and any other value means send mode for every row.
     */
    public int actionMode;
    public FriendActionListener listener;

    /**
     * Callbacks run from button clicks on the UI thread, with values read from the tapped row's
     * map at bind time.
     */
    public interface FriendActionListener {
        void onRemove(String qr, String id_friend);
        void onSend(String id_friend);
    }

    public FriendListAdapter(ArrayList<HashMap<String, String>> friends, Context context, int actionMode,  FriendActionListener listener) {
        this.friends = friends;
        this.context = context;
        this.actionMode = actionMode;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        HashMap<String, String> map = friends.get(position);

        final FriendViewHolder friendViewHolder = (FriendViewHolder) holder;

        friendViewHolder.name.setText(map.get("nama"));

        RequestCreator LRequest = Picasso.get().load(map.get("url"));
        LRequest.fit();
        LRequest.centerCrop();
        // ic_user is shown in the photo view while the image loads.
        LRequest.placeholder(R.drawable.ic_user);
        LRequest.into(friendViewHolder.photo, null);

        // Read once per bind. The listeners set below capture these values, and the next bind of
        // this holder replaces those listeners.
        final String id_friend = map.get("id_friend");
        final String qr = map.get("qr");

        friendViewHolder.name.setText(map.get("nama"));

        // This second request targets the same photo view and adds rounded corners of radius 22.
        // Picasso cancels a pending request for a view when a new one is set into it, so the
        // rounded image is the one shown.
        RequestCreator roundedRequest = Picasso.get().load(map.get("url"));
        roundedRequest.fit();
        roundedRequest.centerCrop();
        roundedRequest.transform(new RoundedCornersTransformation(22));
        roundedRequest.placeholder(R.drawable.ic_user);
        roundedRequest.into(friendViewHolder.photo, null);

        if(actionMode==0){
            friendViewHolder.actionButton.setText(context.getString(R.string.remove));
            friendViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listener is called directly, so the adapter must be constructed with a
                    // non-null listener.
                    listener.onRemove(qr, id_friend);
                }
            });
        }else{
            friendViewHolder.actionButton.setText(context.getString(R.string.send));
            friendViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSend(id_friend);
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_list_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public final class FriendViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public ImageView photo;
        public MaterialButton actionButton;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);

            name       = (TextView) itemView.findViewById(R.id.fullname);
            photo           = (ImageView) itemView.findViewById(R.id.profileImage);
            // btnSend serves both actions, so its label and click handler are reset on every bind.
            actionButton    = (MaterialButton) itemView.findViewById(R.id.btnSend);

        }
    }
}
