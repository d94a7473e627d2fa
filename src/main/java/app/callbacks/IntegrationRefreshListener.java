/*
 * Swipe-to-refresh for AppIntegration: sets page back to 1 and empties the menu items. It then
 * calls notifyDataSetChanged so the adapter drops the old rows before loadMenu refills them.
 */
package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.weldelin.kbk1911494.main.AppIntegration;

public final class IntegrationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

  public final AppIntegration integration;

  @Override
  public void onRefresh() {
    integration.page = 1;
    integration.menuItems.clear();
    integration.adapter.notifyDataSetChanged();
    integration.loadMenu();
  }

  public IntegrationRefreshListener(AppIntegration appIntegration) {
    this.integration = appIntegration;
  }
}
