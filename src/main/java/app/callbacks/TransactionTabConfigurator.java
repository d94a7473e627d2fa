/*
 * Supplies tab labels for a TabLayoutMediator on TransactionList, taking each tab's text from the
 * list's tabTitles array at that tab's position.
 */
package app.callbacks;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import id.weldelin.kbk1911494.main.TransactionList;

public final class TransactionTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    public final TransactionList list;

    public TransactionTabConfigurator(TransactionList t) {
        list = t;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // tabTitles needs at least as many entries as there are pages, or this index throws.
        tab.setText(list.tabTitles[position]);
    }
}
