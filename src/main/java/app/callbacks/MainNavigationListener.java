/*
 * Switches Main's navigation tabs by hiding the fragment in currentFragment and showing the one
 * for the selected item, both in one new transaction kept on the activity. currentFragment is
 * updated after each commit, so the next selection hides the tab that is now visible.
 */
package app.callbacks;

import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationBarView;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Main;

public final class MainNavigationListener implements NavigationBarView.OnItemSelectedListener {
	public final Main activity;

	public MainNavigationListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		Main activity = this.activity;

		FragmentManager manager = activity.getSupportFragmentManager();
		// A fresh transaction is begun for each selection, since a committed one can't be reused.
		activity.fragmentTransaction = manager.beginTransaction();
		switch (item.getItemId()) {
			case R.id.menuBookshelf: {
				// Hide and show share one transaction, so the swap takes effect together on
				// commit.
				activity.fragmentTransaction.hide(activity.currentFragment);
				activity.fragmentTransaction.show(activity.bookshelfFragment);
				activity.fragmentTransaction.commit();
				activity.currentFragment = activity.bookshelfFragment;
				break;
			}
			case R.id.menuDonation: {
				activity.fragmentTransaction.hide(activity.currentFragment);
				activity.fragmentTransaction.show(activity.donationFragment);
				activity.fragmentTransaction.commit();
				activity.currentFragment = activity.donationFragment;
				break;
			}
			case R.id.menuHome: {
				activity.fragmentTransaction.hide(activity.currentFragment);
				activity.fragmentTransaction.show(activity.homeFragment);
				activity.fragmentTransaction.commit();
				activity.currentFragment = activity.homeFragment;
				break;
			}
			case R.id.menuNews: {
				activity.fragmentTransaction.hide(activity.currentFragment);
				activity.fragmentTransaction.show(activity.newsFragment);
				activity.fragmentTransaction.commit();
				activity.currentFragment = activity.newsFragment;
				break;
			}
			case R.id.menuProfile: {
				activity.fragmentTransaction.hide(activity.currentFragment);
				activity.fragmentTransaction.show(activity.profileFragment);
				activity.fragmentTransaction.commit();
				activity.currentFragment = activity.profileFragment;
				break;
			}
		}
		// Returning true marks the item as selected; an id matching no case changes no fragment
		// but still returns true.
		return true;
	}
}
