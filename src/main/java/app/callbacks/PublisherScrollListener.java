package app.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.weldelin.kbk1911494.main.PublisherContent;

import app.scroll.EndlessScrollListener;

/**
 * Listener untuk infinite scroll pada daftar konten publisher.
 * Menambah halaman baru dan memuat data saat RecyclerView mencapai akhir.
 */
public final class PublisherScrollListener extends EndlessScrollListener {

    public final PublisherContent content;

    public PublisherScrollListener(PublisherContent content, int visibleThreshold, LinearLayoutManager layoutManager) {
        super(visibleThreshold, layoutManager);
        // visibleThreshold and layoutManager go to EndlessScrollListener, which decides when
        // onLoadMore fires.
        this.content = content;
    }

    /**
     * Dipanggil saat RecyclerView mencapai akhir daftar.
     * Menambah halaman dan memuat konten baru jika belum semua data termuat.
     */
    @Override
    public void onLoadMore() {
        // The isLoading check stops a second page request while one is in flight; nothing more
        // loads once loadedCount reaches totalCount.
        if (!content.isLoading && content.loadedCount < content.totalCount) {
            // The page is advanced before loading, so loadContent reads the next page number.
            content.page++;
            content.loadContent();
        }
    }

    /**
     * Dipanggil saat scroll berubah.
     * Sembunyikan FAB saat scroll, tampilkan kembali saat idle.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The superclass call must stay first so endless-scroll detection still runs.
        super.onScrolled(recyclerView, dx, dy);

        // Sembunyikan tombol filter saat scroll ke bawah, atau ke atas selama tombol terlihat
        if (dy > 0 || (dy < 0 && content.filterButton.isShown())) {
            // dy is positive when scrolling down and negative when scrolling up; either way a
            // visible button is hidden while the list moves.
            content.filterButton.hide();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The superclass call keeps the base listener's scroll-state handling.
        super.onScrollStateChanged(recyclerView, newState);

        // Tampilkan kembali tombol filter saat scroll berhenti
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The button reappears only when scrolling stops, not when a fling only slows down.
            content.filterButton.show();
        }
    }
}
