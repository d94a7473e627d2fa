/*
 * Swipe-to-refresh for ReadingPartner: stops the spinner at once, empties the friend list and
 * resets page to 1. It notifies the adapter before loadFriends fetches the first page again.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.ReadingPartner;

public final class PartnerRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final ReadingPartner partner;

  @Override
  public void onRefresh() {
    partner.refreshLayout.setRefreshing(false);
    partner.friends.clear();
    partner.page = 1;
    partner.adapter.notifyDataSetChanged();
    partner.loadFriends();
  }

  public PartnerRefreshListener(ReadingPartner rp) {
    this.partner = rp;
  }
}
