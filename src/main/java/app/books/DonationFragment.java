/*
 * Shows two donation pages in a ViewPager2 with a tab strip above it. onViewCreated looks up the
 * views, installs a DonationPagerAdapter that serves the two page fragments, and attaches a
 * TabLayoutMediator whose TabTitleStrategy names each tab from a two-string array. The titles and
 * the adapter's page count must stay the same length, because titles are read by position.
 */
package app.books;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

public class DonationFragment extends Fragment {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public View progressLayout, warningLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStorageHelper.getInstance(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("[BOOKSHELF]", "FRAGMENT DONATION ON STOP");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressLayout = view.findViewById(R.id.progressLayout);
        warningLayout = view.findViewById(R.id.warningLayout);
        TextView warningText = warningLayout.findViewById(R.id.warningText);
        TextView progressText = progressLayout.findViewById(R.id.progressText);
        Button warningButton = warningLayout.findViewById(R.id.btnWarning);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        // The adapter is built from this fragment, so the pages live in its child fragment manager
        // and follow its lifecycle.
        DonationPagerAdapter adapter = new DonationPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Order matters: index 0 titles the catalogue page and index 1 the point page, matching
        // createFragment.
        String[] titles = new String[] {
                getString(R.string.books_donation),
                getString(R.string.point_donation)
        };

        // attach() must run after setAdapter, because the mediator reads the pager's adapter to
        // create one tab per page.
        new TabLayoutMediator(
                tabLayout,
                viewPager,
                new TabTitleStrategy(titles)
        ).attach();
    }

    /**
     * Both page fragments are created once in the constructor, and the same instances are returned
     * on every createFragment call.
     */
    public static final class DonationPagerAdapter extends FragmentStateAdapter {

        public final DonationCatalogueFragment catalogueFragment;
        public final DonationPointFragment pointFragment;

        public DonationPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getLifecycle());
            catalogueFragment = new DonationCatalogueFragment();
            pointFragment = new DonationPointFragment();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 gives the catalogue page; any other position, which in practice is 1,
            // gives the point page.
            return position == 0 ? catalogueFragment : pointFragment;
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages. TabTitleStrategy reads titles[position], so this count must not
            // exceed the length of the titles array.
            return 2;
        }
    }
}
