/*
 * Keeps a banner's dot indicator in step with its ViewPager: each page selection redraws all count
 * dots with the selected one highlighted, while scroll callbacks do nothing.
 */
package app.adapters;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Fixed at construction and must equal the pager's page count.
     */
    public final int count;
    public final HomeAdapter.BannerViewHolder bannerHolder; // Menyimpan referensi ke BannerViewHolder

    public PageChangeListener(HomeAdapter.BannerViewHolder bannerHolder, int count) {
        this.bannerHolder = bannerHolder;
        this.count = count;
    }

    @Override
    public void onPageSelected(int position) {
        bannerHolder.updateDots(count, position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public void onPageScrollStateChanged(int arg0) {}
}
