/*
 * Shows integration entries either as icon tiles or as plain colored buttons, chosen per item by
 * whether its map has "url_icon". Each position is its own view type, so onCreateViewHolder can
 * read the item at index viewType to pick the layout and holder class, and onBindViewHolder casts
 * the holder using the same test. Icon items use button_integration_item_with_icon when layoutMode
 * is 0 and button_integration_with_card otherwise. Other items use button_integration_item with a
 * background from "color". Tapping either kind opens "android_uri" with ACTION_VIEW and shows a
 * toast when no app handles it.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;

import id.weldelin.kbk1911494.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IntegrationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 selects the plain icon layout and any other value selects the card layout. Only icon items
     * read this field.
     */
    public int layoutMode;
    public ArrayList<HashMap<String, String>> items;
    public Context context;

    public IntegrationAdapter(ArrayList<HashMap<String, String>> items, Context context) {
        this.layoutMode = 0;
        this.items = items;
        this.context = context;

    }

    public IntegrationAdapter(ArrayList<HashMap<String, String>> items, Context context, int layoutMode) {
        this.items = items;
        this.context = context;
        // Any call to this constructor gives layoutMode 1, so icon items get the card layout.
        this.layoutMode = 1;

    }

    // The view type is the position, so onCreateViewHolder can pick the layout per item.
    @Override
    public int getItemViewType(int position){
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final HashMap<String, String> map = items.get(position);

        // This test must agree with the one in onCreateViewHolder for the same position, otherwise
        // the cast below throws ClassCastException.
        if(map.containsKey("url_icon")){
            final IconButtonViewHolder iconButtonViewHolder = (IconButtonViewHolder) holder;
            iconButtonViewHolder.caption.setText(map.get("nama"));

            RequestCreator LRequest = Picasso.get().load(map.get("url_icon"));
            LRequest.fit();
            LRequest.centerCrop();
            LRequest.transform(new RoundedCornersTransformation(22));
            LRequest.into(iconButtonViewHolder.logo, null);

            iconButtonViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on an item without "android_uri" does nothing.
                    // ActivityNotFoundException, raised when no installed app handles the URI,
                    // becomes a short toast.
                    if(map.containsKey("android_uri")){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("android_uri")));
                            context.startActivity(intent);
                        }catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }else{
            final ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
            buttonViewHolder.button.setText(map.get("nama"));
            String color = map.get("color");
            // "color" must be a form Color.parseColor accepts, such as "#FF0000" or "red". A
            // missing or unknown value makes binding throw an exception.
            buttonViewHolder.button.setBackgroundColor(Color.parseColor(color));
            buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(map.containsKey("android_uri")){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("android_uri")));
                            context.startActivity(intent);
                        }catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // viewType is the position from getItemViewType. For items [{nama:"A", url_icon:...},
        // {nama:"B", color:"#FF0000"}], viewType 0 yields an IconButtonViewHolder and viewType 1
        // yields a ButtonViewHolder.
        if(items.get(viewType).containsKey("url_icon")){

            if(layoutMode == 0){
                view = LayoutInflater.from(context).inflate(R.layout.button_integration_item_with_icon, parent, false);
                return new IconButtonViewHolder(view);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.button_integration_with_card, parent, false);
                return new IconButtonViewHolder(view);
            }

        }else{
            view = LayoutInflater.from(context).inflate(R.layout.button_integration_item, parent, false);
            return new ButtonViewHolder(view);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for items without "url_icon": a single MaterialButton that carries both the name and
     * the color.
     */
    public final class ButtonViewHolder extends RecyclerView.ViewHolder{

        public MaterialButton button;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            button = (MaterialButton) itemView.findViewById(R.id.button);

        }
    }

    /**
     * Holder for icon items. Both icon layouts must provide the container, logo and caption ids.
     */
    public final class IconButtonViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout container;
        public ImageView logo;
        public TextView caption;

        public IconButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            caption = (TextView) itemView.findViewById(R.id.caption);

        }
    }


}
