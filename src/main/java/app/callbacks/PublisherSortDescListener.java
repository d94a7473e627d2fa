package app.callbacks;

import android.view.View;

import app.download.support.MapKeyComparator;
import id.weldelin.kbk1911494.main.PublisherContent;

import java.util.Collections;

/**
 * Sort konten publisher berdasarkan judul secara menurun (Z-A)
 */
public final class PublisherSortDescListener implements View.OnClickListener {

    // ================= GLOBAL ===================
    public final PublisherContent content;

    // ================= BEHAVIOR =================
    @Override
    public void onClick(View v) {
        // The catch also covers a failed dismiss, so the menu may stay open if sorting throws.
        try {
            // An empty list is not sorted or refreshed, but the filter menu is still closed.
            if (content.contents.size() > 0) {

                // Urutkan daftar konten publisher berdasarkan judul dari Z ke A
                Collections.sort(
                        content.contents,
                        new MapKeyComparator("judul", "desc")
                );

                // Refresh tampilan
                content.adapter.notifyDataSetChanged();
            }

            // Tutup menu filter
            content.filterMenu.dismiss();

        } catch (Exception e) {
            // Cegah crash fatal kalau error
            e.printStackTrace();
        }
    }

    // ================= CONSTRUCTOR ==============
    public PublisherSortDescListener(PublisherContent content) {
        // Sorting changes content.contents in place, so the adapter must be backed by that same
        // list.
        this.content = content;
    }
}
