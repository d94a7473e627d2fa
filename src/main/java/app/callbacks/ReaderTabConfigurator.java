/*
 * Supplies tab labels for a TabLayoutMediator by reading the reader's tabTitles list at each tab's
 * position, so that list must hold at least as many entries as the adapter has pages, otherwise
 * the list lookup fails for the extra tabs.
 */
package app.callbacks;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import id.weldelin.kbk1911494.main.Reader;

/*
 Konfigurasi teks tab untuk TabLayoutMediator
*/
public final class ReaderTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    // ======================= GLOBAL =======================
    public final Reader reader;

    // ====================== CONSTRUCTOR =====================
    public ReaderTabConfigurator(Reader reader) {
        this.reader = reader;
    }

    // =============== METHOD UTAMA ============================

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {

        // Set judul tab berdasarkan posisi adapter
        tab.setText(reader.tabTitles.get(position));
    }
}
