/*
 * Supplies banner pages to a ViewPager from a list of string maps, one map per page. For each
 * page, instantiateItem inflates a banner view and loads the image from "url_banner" with Picasso.
 * It also wires a tap that opens WebActivity with "url_link", then adds the view to the container
 * and returns that same view as the page key. isViewFromObject and destroyItem both depend on the
 * key being the view itself.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.download.support.RoundedCornersTransformation;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class BannerPagerAdapter extends PagerAdapter {
    /**
     * Each map is one page, and the list size is the page count. Changes to the list show only
     * after notifyDataSetChanged is called on this adapter.
     */
    public ArrayList<HashMap<String, String>> banners;
    public Context context;

    public BannerPagerAdapter(ArrayList<HashMap<String, String>> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        HashMap<String, String> map = banners.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);

        final String urlLink = map.get("url_link");

        ImageView imageView = (ImageView) view.findViewById(R.id.bannerImage);

        // A map without "url_banner" gets no image request, so the image view keeps whatever the
        // layout gives it.
        if(map.containsKey("url_banner")){
            String url = map.get("url_banner");
            String temname = url.substring(url.lastIndexOf("."));

            // fit sizes the image to the view's measured bounds and centerInside keeps the whole
            // image visible. The transformation rounds the corners with a radius of 22.
            RequestCreator LRequest = Picasso.get().load(map.get("url_banner"));
            LRequest.fit();
            LRequest.centerInside();
            LRequest.transform(new RoundedCornersTransformation(22));
            LRequest.into(imageView, null);

        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any link containing "http" counts, which also covers "https". A banner without
                // "url_link" does nothing when tapped.
                if(urlLink != null && (urlLink.contains("http")||urlLink.contains("https"))){
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", urlLink);
                    context.startActivity(intent);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the view returned by instantiateItem, because that view is itself the page
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is always the page view from instantiateItem, so this cast holds.
        container.removeView((View) object);
    }
}
