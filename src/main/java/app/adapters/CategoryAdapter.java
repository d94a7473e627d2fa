/*
 * Binds category maps to a RecyclerView, one row per map, each showing "nama_kategori".
 * onCreateViewHolder inflates category_item into a CategoryViewHolder, and onBindViewHolder fills
 * it in. A row whose map has "id_kategori" opens DetailCategory with that category's id, name and
 * sub-category data, and any other row opens the Categories screen. Errors while binding are
 * caught and logged through LogUtil, so a failing row stays unbound instead of stopping the list.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Categories;
import id.weldelin.kbk1911494.main.DetailCategory;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<HashMap<String, String>> categories;

    public CategoryAdapter(ArrayList<HashMap<String, String>> categories, Context context) {
        this.context = context;
        this.categories = categories;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any exception here, including a holder that fails the cast below, is logged under the
        // "[APP]" tag instead of being thrown.
        try{
            final HashMap<String, String> map = categories.get(position);
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // The presence of "id_kategori" decides the target. A map holding id "3" opens
            // DetailCategory for id "3", and a map without that key opens the full Categories
            // list.
            if(map.containsKey("id_kategori")){
                categoryViewHolder.title.setText(map.get("nama_kategori"));
                categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DetailCategory.class);
                        intent.putExtra("id_kategori", map.get("id_kategori"));
                        intent.putExtra("nama_kategori", map.get("nama_kategori"));
                        // Extras are passed as the strings stored in the map. A missing key gives
                        // a null extra.
                        intent.putExtra("data_sub_kategori", map.get("data_sub_kategori"));
                        context.startActivity(intent);
                    }
                });
            }else{
                categoryViewHolder.title.setText(map.get("nama_kategori"));
                categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, Categories.class);
                        context.startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            LogUtil.logError(e, "[APP]");
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it gets the parent's
        // layout params and RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout container;
        public TextView title;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.title);

        }
    }
}
