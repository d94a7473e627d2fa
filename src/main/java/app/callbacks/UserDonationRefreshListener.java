package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.UserDonationList;

/**
 * Swipe-to-refresh listener untuk daftar donasi.
 * Dipanggil saat pengguna menarik layar untuk refresh data donasi.
 */
public final class UserDonationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final UserDonationList list;

    public UserDonationRefreshListener(UserDonationList list) {
        this.list = list;
    }

    /**
     * Dipanggil saat pengguna melakukan swipe-to-refresh.
     * Membersihkan data lama dan reload daftar donasi dari awal.
     */
    @Override
    public void onRefresh() {
        // Bersihkan data lama sebelum reload
        list.items.clear();
        // The adapter is told about the cleared list before paging resets, so no stale rows stay
        // bound during the reload.
        list.adapter.notifyDataSetChanged();
        // Paging restarts at 1 and counters go to 0, so the scroll listener's loadedCount < total
        // check stays false until the first page arrives.
        list.page = 1;
        list.total = 0;
        // These values must match the scroll listener's fields, or it may load more pages on top
        // of the fresh first page.
        list.loadedCount = 0;

        // Hentikan animasi refresh
        list.swipeRefresh.setRefreshing(false);

        // Reload data donasi dari server
        list.loadDonations();
    }
}
