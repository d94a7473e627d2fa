package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;

import id.weldelin.kbk1911494.main.UserDonationList;

import app.scroll.EndlessScrollListener;

/**
 * Listener untuk infinite scroll pada daftar donasi.
 * Menambah halaman baru dan memuat data saat RecyclerView mencapai akhir.
 */
public final class UserDonationScrollListener extends EndlessScrollListener {

    public final UserDonationList list;

    public UserDonationScrollListener(UserDonationList list, int visibleThreshold, LinearLayoutManager layoutManager) {
        // visibleThreshold and layoutManager go to EndlessScrollListener, which decides when
        // onLoadMore fires.
        super(visibleThreshold, layoutManager);
        this.list = list;
    }

    /**
     * Dipanggil saat RecyclerView mencapai akhir daftar.
     * Menambah halaman dan memuat donasi baru jika belum semua data termuat.
     */
    @Override
    public void onLoadMore() {
        // The isLoading check prevents duplicate page requests, and loading stops once loadedCount
        // reaches total.
        if (list.loadedCount < list.total && !list.isLoading) {
            // The page is advanced before loadDonations so it requests the next page.
            list.page++;
            list.loadDonations();
        }
    }
}
