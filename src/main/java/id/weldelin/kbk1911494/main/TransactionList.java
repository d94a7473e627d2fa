/*
 * Hosts a two-page ViewPager2 of transaction lists under a tab strip. onCreate builds the tab
 * title array from two string resources and sets up the toolbar. It then attaches
 * TransactionPagerAdapter to the pager and links the tabs to the pages with a TabLayoutMediator,
 * passing this activity to TransactionTabConfigurator to set up each tab. Each page is a
 * TransactionListFragment that is told which list to show by an integer type argument.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.books.TransactionListFragment;

import app.callbacks.TransactionTabConfigurator;

public class TransactionList extends AppCompatActivity {

    //---------------------
    //GLOBAL VARIABLES HERE
    //---------------------
    public TransactionList activity = this;
    /**
     * Two titles, with the tab_pending string first and tab_success second.
     */
    public String[] tabTitles;

    //-----------------------------
    //INITIATE TABS LAYOUT ELEMENTS
    //-----------------------------
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        AppStorageHelper.getInstance(activity);

        tabTitles = new String[]{
                getString(R.string.tab_pending),
                getString(R.string.tab_success)
        };

        //--------------
        // CREATE TOOLBAR
        //--------------

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //----------------------
        // ATTACH TABS COMPONENT
        //----------------------
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);


        //-------------------------
        //ATTACH PAGER ADAPTER
        //-------------------------

        TransactionPagerAdapter transactionPagerAdapter = new TransactionPagerAdapter(this);
        // The adapter has to be set before the mediator's attach call below, because
        // TabLayoutMediator.attach throws IllegalStateException when the pager has no adapter.
        viewPager.setAdapter(transactionPagerAdapter);

        //-------------
        //ATTACH TABS
        //------------

        new TabLayoutMediator(tabLayout, viewPager, new TransactionTabConfigurator(this)).attach();


    }

    public static final class TransactionPagerAdapter extends FragmentStateAdapter {


        public TransactionPagerAdapter(FragmentActivity fragmentActivity) {
            // Uses the activity's support fragment manager and lifecycle, so the pages are managed
            // for as long as the activity lives.
            super(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getLifecycle());
        }

        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            // Position 0 gets type 3 and any other position gets type 1; with getItemCount fixed
            // at 2, that means page 1 gets type 1. The bundle is read by the fragment, not here.
            if (position == 0)//selected tab 0
            {
                TransactionListFragment transactionListFragment = new TransactionListFragment();

                Bundle transactionFragmentBundle = new Bundle();
                transactionFragmentBundle.putInt("type", 3);
                transactionListFragment.setArguments(transactionFragmentBundle);
                return transactionListFragment;


            } else {
                TransactionListFragment transactionListFragment = new TransactionListFragment();
                Bundle transactionFragmentBundle = new Bundle();
                transactionFragmentBundle.putInt("type", 1);
                transactionListFragment.setArguments(transactionFragmentBundle);
                return transactionListFragment;
            }
        }

        @Override
        public final int getItemCount() {
            // Two pages, matching the two entries of tabTitles and the two branches of
            // createFragment.
            return 2;
        }
    }
}
