/*
 * Click handler that finishes WebActivity, closing the web screen and returning to the previous
 * one.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.WebActivity;

public final class WebActivityCloseListener implements View.OnClickListener {

  public final WebActivity activity;

  public WebActivityCloseListener(WebActivity wa) {
    this.activity = wa;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
