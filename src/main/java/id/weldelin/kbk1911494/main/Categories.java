/*
 * Shows departments in a horizontal strip and the categories of the selected department in a
 * vertical list. All data comes from the "data_departemen" array in the helper's config, with no
 * request made here. selectDept rebuilds both lists and marks exactly one department with a
 * "selected" key. DeptAdapter draws that department highlighted and routes taps back into
 * selectDept. CategoryAdapter opens DetailCategory for a tapped category, passing its id, name and
 * sub-category data. A bottom sheet offers only title sorting A-Z and Z-A, and the filter button
 * opens it only when the category list is not empty.
 */
package id.weldelin.kbk1911494.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.callbacks.CategoriesDismissListener;
import app.callbacks.CategoriesScrollListener;
import app.download.support.StartSpacingDecoration;
import app.download.support.VerticalSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories extends AppCompatActivity
{
    /**
     * Used as the Context inside anonymous listeners, where this would refer to the listener
     * instead.
     */
    public Categories activity = this;

    /**
     * Index of the department selected when the screen opens, here the first one.
     */
    public static final int DEFAULT_DEPT = 0;

    public AppStorageHelper api;

    public BottomSheetDialog sortSheet;

    /**
     * Both lists are handed to their adapters in onCreate, so they must be cleared and refilled in
     * place, never reassigned, and each change followed by notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> deptItems = new ArrayList<>();
    public ArrayList<HashMap<String, String>> categoryItems = new ArrayList<>();

    public FloatingActionButton filterButton;
    public RecyclerView deptRecycler, categoryRecycler;
    public LinearLayoutManager deptLayoutManager, categoryLayoutManager;

    /**
     * Holds the config's own array, so objects read from it and edited in selectDept keep their
     * "selected" key between calls.
     */
    public JSONArray departments;

    public DeptAdapter deptAdapter;
    public CategoryAdapter categoryAdapter;

    public View progressLayout, warningLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        api = AppStorageHelper.getInstance(activity);

        progressLayout = findViewById(R.id.progressLayout);
        TextView progressText = progressLayout.findViewById(R.id.progressText);

        warningLayout = findViewById(R.id.warningLayout);
        TextView warningText = warningLayout.findViewById(R.id.warningText);
        Button btnWarning = warningLayout.findViewById(R.id.btnWarning);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView)findViewById(R.id.title);
        deptRecycler = (RecyclerView)findViewById(R.id.recyclerDept);
        categoryRecycler = (RecyclerView)findViewById(R.id.recyclerCategories);

        // Departments scroll sideways while categories use the default vertical layout.
        deptLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryLayoutManager = new LinearLayoutManager(activity);

        deptRecycler.setLayoutManager(deptLayoutManager);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        filterButton = findViewById(R.id.fabFilter);

        // A tap on a department calls back with its adapter position, which selectDept uses as an
        // index into departments.
        deptAdapter = new DeptAdapter(deptItems, activity, new DeptAdapter.OnDeptClickListener()
        {
            @Override
            public void onDeptClick(int position)
            {
                selectDept(position);
            }
        });

        categoryAdapter = new CategoryAdapter(categoryItems, activity);

        deptRecycler.setAdapter(deptAdapter);
        // Departments get 24 of start spacing, categories 16 of vertical spacing.
        deptRecycler.addItemDecoration(new StartSpacingDecoration(24));

        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.addItemDecoration(new VerticalSpacingDecoration(16));

        sortSheet = new BottomSheetDialog(activity);
        sortSheet.setContentView(R.layout.donation_catalogue_menu);

        final LinearLayout sortTitleAZ = sortSheet.findViewById(R.id.sortTitleAZ);
        final LinearLayout sortTitleZA = sortSheet.findViewById(R.id.sortTitleZA);

        final LinearLayout sortPriceLowHigh = sortSheet.findViewById(R.id.sortPriceLowHigh);
        final LinearLayout sortPriceHighLow = sortSheet.findViewById(R.id.sortPriceHighLow);

        final ImageButton btnClose = sortSheet.findViewById(R.id.btnCloseMenu);

        btnClose.setOnClickListener(new CategoriesDismissListener(this));

        // The sheet layout also has price sort rows; both are hidden so only the two title sorts
        // can be chosen.
        sortPriceLowHigh.setVisibility(View.GONE);
        sortPriceHighLow.setVisibility(View.GONE);

        filterButton.setOnClickListener(filterClickListener);

        // Each sort listener receives the activity itself.
        sortTitleAZ.setOnClickListener(new CategorySortAscListener(this));

        sortTitleZA.setOnClickListener(new CategorySortDescListener(this));

        // Fills both lists for the first department before the user taps anything.
        selectDept(DEFAULT_DEPT);
    }

    public View.OnClickListener filterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With no categories loaded, a tap on the filter button does nothing.
            if(categoryItems.size() > 0)
            {
                sortSheet.show();
            }
        }
    };

    // Marks the chosen department as selected and shows its categories
    public final void selectDept(int deptIndex)
    {
        try
        {
            // Re-read on every call; with org.json the returned array and the objects in it are
            // the config's stored instances, so the edits below change the config itself.
            departments = api.config.getJSONArray("data_departemen");

            JSONArray modifiedDept = new JSONArray();

            for(int i = 0; i < departments.length(); i++)
            {
                JSONObject deptObj = departments.getJSONObject(i);

                // Removing the key from every other department keeps at most one marked; with 3
                // departments, 0 marked and deptIndex 2, object 0 loses the key, object 2 gains it
                // and object 1 is unchanged.
                if(deptObj.has("selected"))
                {
                    if(i != deptIndex)
                    {
                        deptObj.remove("selected");
                    }
                }

                if(i == deptIndex)
                {
                    deptObj.put("selected", true);
                }

                // modifiedDept holds the same objects in the same order as departments, so
                // positions in deptItems match indexes into departments.
                modifiedDept.put(deptObj);
            }

            // Cleared first so the department strip is rebuilt from scratch rather than stacked
            // onto the previous selection.
            deptItems.clear();

            api.jsonArrayToMaps(deptItems, modifiedDept);

            deptAdapter.notifyDataSetChanged();

            categoryItems.clear();

            // An index past the end of the array, or a department without "data_kategori", throws
            // here after the strip was already refreshed and the category list cleared.
            JSONObject deptObj = departments.getJSONObject(deptIndex);
            JSONArray categoryArray = deptObj.getJSONArray("data_kategori");

            int totalCategory = categoryArray.length();

            // Each selection with categories replaces the scroll listener of the one before.
            if(totalCategory > 0)
            {
                categoryRecycler.clearOnScrollListeners();
                // The scroll listener is given the full category count of this department and the
                // vertical layout manager.
                categoryRecycler.addOnScrollListener(new CategoriesScrollListener(this, totalCategory, categoryLayoutManager));

                api.jsonArrayToMaps(categoryItems, categoryArray);

                categoryAdapter.notifyDataSetChanged();
            }
            else
            {
                // categoryItems was already cleared above, so this redraw shows an empty category
                // list for a department with no categories.
                categoryAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            // Any JSON error only prints a stack trace; the lists keep whatever state they reached
            // before the throw.
            e.printStackTrace();
        }
    }

    public static final class DeptViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout container;
        public TextView title;
        public ImageView icon;

        public DeptViewHolder(View itemView)
        {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            title = (TextView)itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Draws one department per row and passes taps to the listener supplied by the activity.
     */
    public static final class DeptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public interface OnDeptClickListener
        {
            void onDeptClick(int position);
        }

        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public OnDeptClickListener listener;

        public DeptAdapter(ArrayList<HashMap<String, String>> items, Context context, OnDeptClickListener listener)
        {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            HashMap<String, String> item = this.items.get(position);

            String deptName = item.get("nama_departemen");
            String deptId = item.get("id_departemen");

            DeptViewHolder deptViewHolder = (DeptViewHolder)holder;

            deptViewHolder.title.setText(deptName);

            // Only the presence of the key matters, since the value itself is never read.
            if(item.containsKey("selected"))
            {
                deptViewHolder.container.setBackground(context.getDrawable(R.drawable.dept_item_selected));
                deptViewHolder.title.setTextColor(context.getColor(R.color.white));
                deptViewHolder.icon.setColorFilter(context.getColor(R.color.white));
            }
            else
            {
                deptViewHolder.container.setBackground(context.getDrawable(R.drawable.dept_item_default));
                deptViewHolder.title.setTextColor(context.getColor(R.color.primary_dark_color));
                deptViewHolder.icon.setColorFilter(context.getColor(R.color.primary_dark_color));
            }

            // A new click listener is set on each bind and captures the position from that bind.
            deptViewHolder.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onDeptClick(position);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dept_item, parent, false);
            return new DeptViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public LinearLayout container;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.title);
            container = (LinearLayout)itemView.findViewById(R.id.container);
        }
    }

    /**
     * Draws one category name per row and starts DetailCategory when a row is tapped.
     */
    public static final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public ArrayList<HashMap<String, String>> items;
        public Context context;

        public CategoryAdapter(ArrayList<HashMap<String, String>> items, Context context)
        {
            this.items = items;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            final HashMap<String, String> item = this.items.get(position);

            CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;

            try
            {
                final String categoryId = item.get("id_kategori");
                String categoryName = item.get("nama_kategori");

                categoryViewHolder.title.setText(categoryName);

                categoryViewHolder.container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // All three extras are the String values stored in the row's map, so
                        // data_sub_kategori arrives as text, not as a JSON array.
                        Intent nextIntent = new Intent(context, DetailCategory.class);
                        nextIntent.putExtra("id_kategori", item.get("id_kategori"));
                        nextIntent.putExtra("nama_kategori", item.get("nama_kategori"));
                        nextIntent.putExtra("data_sub_kategori", item.get("data_sub_kategori"));

                        context.startActivity(nextIntent);
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }
}
