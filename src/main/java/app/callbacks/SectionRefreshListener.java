/*
 * Restarts the section list on a pull-to-refresh. It clears the items, notifies the adapter if one
 * exists and stops the spinner before reloading.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.SectionDetail;

public final class SectionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SectionDetail section;

    public SectionRefreshListener(SectionDetail sectionDetail) {
        this.section = sectionDetail;
    }

    @Override
    public final void onRefresh() {
        this.section.items.clear();
        if (this.section.adapter != null) {
            this.section.adapter.notifyDataSetChanged();
        }
        this.section.refreshLayout.setRefreshing(false);
        // Resetting page, count and loadedTotal before loadDetails makes the fetch start at page
        // 1, and lets SectionScrollListener's paging check start over.
        this.section.page = 1;
        SectionDetail sectionDetail = this.section;
        sectionDetail.count = 0;
        sectionDetail.loadedTotal = 0;
        sectionDetail.loadDetails();
    }
}
