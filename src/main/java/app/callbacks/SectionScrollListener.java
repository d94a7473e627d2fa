/*
 * Loads the next page of a section list whenever the endless-scroll base class asks for more.
 */
package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;

import id.weldelin.kbk1911494.main.SectionDetail;

import app.scroll.EndlessScrollListener;

public final class SectionScrollListener extends EndlessScrollListener {
    public final SectionDetail section;

    public SectionScrollListener(SectionDetail sectionDetail, int visibleThreshold, LinearLayoutManager linearLayoutManager) {
        super(visibleThreshold, linearLayoutManager);
        this.section = sectionDetail;
    }

    @Override
    public final void onLoadMore() {
        // Paging stops once loadedTotal reaches count, for example at 40 of 40, or while a load is
        // running. page is raised before loadDetails so it fetches the next page.
        if (this.section.loadedTotal < this.section.count && !this.section.loading) {
            SectionDetail sectionDetail = this.section;
            sectionDetail.page++;
            sectionDetail.loadDetails();
        }
    }
}
