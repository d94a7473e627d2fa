/*
 * Builds the scrolling home screen from a list of string maps, where each row's "type" value picks
 * both the layout inflated in onCreateViewHolder and the branch that fills it in onBindViewHolder.
 * Most rows carry a JSON array string that is turned into a list of maps and handed to a nested
 * horizontal, vertical or grid RecyclerView with its own adapter; section rows read "rows" instead
 * of "data". Banner rows drive a ViewPager, a PageChangeListener that redraws the dot indicator,
 * and a single CountDownTimer field that steps through the pages. Failures inside each branch's
 * try block are caught and logged or printed, so one bad row does not stop the others from
 * binding.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download.support.GridSpacingDecoration;
import app.download.support.StartSpacingDecoration;
import app.download.support.VerticalSpacingDecoration;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.SectionDetail;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Row list held by reference, not copied; removing a row through the top-reader close button
     * changes the caller's list too.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * Holds only the most recently bound banner's timer; binding another banner row cancels the
     * earlier timer, and HomeFragment cancels it when it is destroyed.
     */
    public CountDownTimer bannerTimer;
    /**
     * Fetched once in the constructor and used by every bind to turn JSON arrays into lists of
     * maps.
     */
    public AppStorageHelper dataUtils;

    public HomeAdapter(ArrayList<HashMap<String, String>> list, Context context){
        super();
        this.items = list;
        this.context = context;
        this.dataUtils = AppStorageHelper.getInstance(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Parses the row's "type" string, so "3" gives 3 and selects the top-reader layout; a
        // missing or non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(items.get(position).get("type"));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HashMap<String, String> item = items.get(position);
        // Only the banner type goes through the switch; the other types are handled by the if
        // blocks below, and since a holder has a single view type, at most one branch runs per
        // bind.
        switch (holder.getItemViewType()){
        case 1 :
            try {
                final BannerViewHolder banner = (BannerViewHolder) holder;
                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                // The row's "data" string is parsed as a JSON array, and the empty list is passed
                // to the storage helper to be filled with one map per element.
                JSONArray array = new JSONArray(item.get("data"));
                dataUtils.jsonArrayToMaps(map, array);

                BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(map, context);
                final int count = map.size();
                // An empty banner list leaves the pager without an adapter and starts no timer.
                if(count > 0) {
                    // Highlights the first dot, the page the pager shows when attached.
                    banner.updateDots(count, 0);
                    banner.viewPager.setAdapter(bannerAdapter);
                    // The listener keeps the dots in step with swipes and timer moves.
                    banner.viewPager.addOnPageChangeListener(new PageChangeListener(banner, count));

                    // Moves to the next banner every 5 seconds and restarts itself when finished
                    if (bannerTimer != null) bannerTimer.cancel();
                    // A twenty-second countdown that ticks every five seconds; each tick advances
                    // one page and wraps at the end, so with three banners the pages go 0, 1, 2,
                    // 0.
                    bannerTimer = new CountDownTimer(20000, 5000) {
                        public void onTick(long millisUntilFinished) {
                            if(count > 0){
                                int current = banner.viewPager.getCurrentItem();
                                if(current != count - 1){
                                    banner.viewPager.setCurrentItem(current + 1);
                                } else {
                                    banner.viewPager.setCurrentItem(0);
                                }
                            }
                        }
                        // Restarting the same timer instance keeps the rotation going until
                        // something calls cancel on bannerTimer.
                        public void onFinish() {
                            if(count > 0) {
                                bannerTimer.start();
                            }
                        }
                    };
                    // Started only after the pager has its adapter and listener, so every tick has
                    // pages to move through and dots to update.
                    bannerTimer.start();
                }
            }catch (Exception e){
                LogUtil.logError(e,"[BOOKAPP]");
            }
        break;
        }
        if(holder.getItemViewType() == 3){
            try {
                final TopReaderViewHolder reader = (TopReaderViewHolder) holder;

                JSONArray array = new JSONArray(item.get("data"));

                LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                reader.recyclerView.setLayoutManager(layout);

                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                dataUtils.jsonArrayToMaps(map, array);
                TopReaderAdapter topReaderAdapter = new TopReaderAdapter(map, context);

                reader.recyclerView.setAdapter(topReaderAdapter);
                // Recycled holders keep their decorations, so spacing is added only the first
                // time; adding it on every bind would stack the offsets.
                if(reader.recyclerView.getItemDecorationCount()==0) {
                    int leftMargin = 16;
                    reader.recyclerView.addItemDecoration(new StartSpacingDecoration(leftMargin));
                }

                // The listener captures the position from this bind; a click removes that index
                // from the shared row list and redraws every row with notifyDataSetChanged.
                reader.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }catch (Exception e){
                LogUtil.logError(e,"[BOOKAPP]");
            }
        }

        if(holder.getItemViewType() == 2){
            try {
                SectionViewHolder section = (SectionViewHolder) holder;
                // Section rows keep their id and title under "id" and "judul_section"; the id is
                // captured here for the detail screen opened from the more link.
                final String sectionId = item.get("id");
                section.titleView.setText(item.get("judul_section"));

                LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                section.recyclerView.setLayoutManager(layout);

                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                JSONArray array = new JSONArray(item.get("rows"));
                dataUtils.jsonArrayToMaps(map, array);
                int leftMargin = 16;
                if(section.recyclerView.getItemDecorationCount()==0) {
                    section.recyclerView.addItemDecoration(new StartSpacingDecoration(leftMargin));
                }
                HomepageBookAdapter bookAdapter = new HomepageBookAdapter(map, context);
                section.recyclerView.setAdapter(bookAdapter);

                // Opens the section detail screen with the section id and title passed as extras.
                section.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, SectionDetail.class);
                        i.putExtra("id", sectionId);
                        i.putExtra("title", item.get("judul_section"));
                        context.startActivity(i);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(holder.getItemViewType() == 5){
            try {
                SectionViewHolder section = (SectionViewHolder) holder;
                // Category rows take their title from string resources and hide the more link.
                section.titleView.setText(context.getString(R.string.categories));

                LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                section.recyclerView.setLayoutManager(layout);

                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                JSONArray array = new JSONArray(item.get("data"));
                dataUtils.jsonArrayToMaps(map, array);
                CategoryAdapter cateAdapter = new CategoryAdapter(map, context);
                section.recyclerView.setAdapter(cateAdapter);
                int leftMargin = 24;
                if(section.recyclerView.getItemDecorationCount()==0) {
                    section.recyclerView.addItemDecoration(new StartSpacingDecoration(leftMargin));
                }

                section.moreLayout.setVisibility(View.GONE);
            }catch (Exception e){
                LogUtil.logError(e,"[BOOKAPP]");
            }
        }
        if(holder.getItemViewType() == 4){
            try {
                SectionViewHolder section = (SectionViewHolder) holder;
                section.titleView.setText(context.getString(R.string.recommended_books));
                section.moreLayout.setVisibility(View.GONE);

                // Recommended books are listed vertically, one synopsis card per entry, with
                // bottom spacing from VerticalSpacingDecoration instead of start spacing.
                LinearLayoutManager layout = new LinearLayoutManager(context);
                section.recyclerView.setLayoutManager(layout);

                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                JSONArray array = new JSONArray(item.get("data"));
                dataUtils.jsonArrayToMaps(map, array);
                SynopsisBookAdapter synopsisAdapter = new SynopsisBookAdapter(map, context);
                section.recyclerView.setAdapter(synopsisAdapter);
                int bottomMargin = 32;
                if(section.recyclerView.getItemDecorationCount()==0) {
                    section.recyclerView.addItemDecoration(new VerticalSpacingDecoration(bottomMargin));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(holder.getItemViewType() == 8){
            try {
                PatronsSectionViewHolder patron = (PatronsSectionViewHolder) holder;
                // Four-column grid; the same span count of 4 is passed to GridSpacingDecoration so
                // its spacing matches the columns.
                GridLayoutManager layout = new GridLayoutManager(context, 4);
                patron.recyclerView.setLayoutManager(layout);

                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                JSONArray array = new JSONArray(item.get("data"));
                dataUtils.jsonArrayToMaps(map, array);
                // Type 8 rows carry the menu_integrasi entries, drawn as icon buttons (mode 0).
                IntegrationAdapter integrationAdapter = new IntegrationAdapter(map, context);
                patron.recyclerView.setAdapter(integrationAdapter);
                int leftMargin = 16;
                if(patron.recyclerView.getItemDecorationCount()==0) {
                    patron.recyclerView.addItemDecoration(new GridSpacingDecoration(4, leftMargin));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(holder.getItemViewType() == 6){
            try {
                PatronsSectionViewHolder patron = (PatronsSectionViewHolder) holder;
                JSONArray array = new JSONArray(item.get("data"));
                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                dataUtils.jsonArrayToMaps(map, array);
                // Placeholder entry appended after the items when there are more than three
                HashMap<String, String> empty = new HashMap<>();
                empty.put("dummy", "dummy");
                // The check uses the JSON length, so five donations give six list entries with the
                // placeholder last, while three or fewer get no placeholder.
                if(array.length() > 3) {
                    map.add(empty);
                }
                DonationAdapter donationAdapter = new DonationAdapter(map, context, 1);

                LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                patron.recyclerView.setLayoutManager(layout);

                patron.recyclerView.setAdapter(donationAdapter);

                if(patron.recyclerView.getItemDecorationCount()==0) {
                    int leftMargin = 24;
                    patron.recyclerView.addItemDecoration(new StartSpacingDecoration(leftMargin));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(holder.getItemViewType() == 7){
            // The cast and layout manager setup sit outside the try, so only JSON parsing and
            // adapter setup failures are caught here.
            SectionViewHolder affiliate = (SectionViewHolder) holder;
            affiliate.titleView.setText(context.getString(R.string.affiliate));
            affiliate.moreLayout.setVisibility(View.GONE);

            LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            affiliate.recyclerView.setLayoutManager(layout);
            try {
                JSONArray array = new JSONArray(item.get("data"));
                ArrayList<HashMap<String, String>> map = new ArrayList<>();
                dataUtils.jsonArrayToMaps(map, array);

                PartnerAdapter partnerAdapter = new PartnerAdapter(map, context);
                affiliate.recyclerView.setAdapter(partnerAdapter);
                int leftMargin = -24;
                if(affiliate.recyclerView.getItemDecorationCount()==0) {
                    affiliate.recyclerView.addItemDecoration(new StartSpacingDecoration(leftMargin));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows that share a layout share a holder class: types 2, 4, 5 and 7 use the section
        // layout, 6 and 8 the patrons layout, 1 the banner layout and 3 the top-reader layout.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.banner_layout, parent, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                holder = new HomeAdapter.BannerViewHolder(view);
                break;
            case 2:
            case 5:
            case 4:
            case 7:
                View sec = LayoutInflater.from(context).inflate(R.layout.section_homepage, parent, false);
                holder = new HomeAdapter.SectionViewHolder(sec);
                break;
            case 6:
            case 8:
                View pat = LayoutInflater.from(context).inflate(R.layout.section_patrons, parent, false);
                holder = new HomeAdapter.PatronsSectionViewHolder(pat);
                break;
            case 3:
                View rd = LayoutInflater.from(context).inflate(R.layout.section_top_reader, parent, false);
                holder = new HomeAdapter.TopReaderViewHolder(rd);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the banner ViewPager and the layout that holds its page dots.
     */
    public final class BannerViewHolder extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public LinearLayout dotsLayout;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            dotsLayout = (LinearLayout) itemView.findViewById(R.id.dotsLayout);
        }

        /**
         * Rebuilds the dots from scratch on each call: old dots are removed, length new gray dots
         * are added, then the one at currentIndex is coloured with the primary colour.
         * currentIndex must be below length when length is positive or the array access throws;
         * with length zero the dot row is just cleared.
         */
        public void updateDots(int length, int currentIndex) {
            TextView[] textViews = new TextView[length];
            dotsLayout.removeAllViews();
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = new TextView(context);
                // Each dot is a text view holding one bullet character parsed from an HTML entity,
                // sized 22sp and right-aligned.
                textViews[i].setText(Html.fromHtml("&#8226", Html.FROM_HTML_MODE_LEGACY));
                textViews[i].setTextSize(22);
                textViews[i].setGravity(Gravity.RIGHT);
                dotsLayout.addView(textViews[i]);
                textViews[i].setTextColor(context.getColor(R.color.gray));
            }

            if (textViews.length>0){
                textViews[currentIndex].setTextColor(context.getColor(R.color.primary_color));
            }
        }

    }

    /**
     * Shared by section, category, recommended and affiliate rows; moreLayout is the tappable
     * link, which only section rows (type 2) leave visible.
     */
    public final class SectionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout moreLayout;
        public TextView titleView;
        public RecyclerView recyclerView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.sectionMore);
            titleView = (TextView) itemView.findViewById(R.id.sectionTitle);
            TextView moreTitleView = (TextView) itemView.findViewById(R.id.moreTitle);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Used by donation and integration rows, which need only the nested list.
     */
    public final class PatronsSectionViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        public PatronsSectionViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Top-reader row holder with the nested list and the close button that removes the row.
     */
    public final class TopReaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public ImageButton closeButton;

        public TopReaderViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView titleView = (TextView) itemView.findViewById(R.id.sectionTitle);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            closeButton = (ImageButton) itemView.findViewById(R.id.btnClose);
        }
    }
}
