/*
 * Chrome client for WebActivity's web view. It supplies a placeholder video poster, grants
 * geolocation to any origin that asks, and denies media permission requests. It logs console
 * output and finishes the activity on a CLOSE_WINDOW message. For full-screen video it lays the
 * page's custom view over the decor view, and restores the saved UI flags and orientation when
 * that view is hidden.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.WebActivity;

public final class WebActivityChromeClient extends WebChromeClient {

  public final WebActivity activity;
  public View customView;
  public int originalSystemUiVisibility;
  public int originalOrientation;
  /**
   * customView and customViewCallback are non-null only while a full-screen view is showing; the
   * two original fields hold what onShowCustomView replaced.
   */
  public CustomViewCallback customViewCallback;

  @Override
  public Bitmap getDefaultVideoPoster() {
    return BitmapFactory.decodeResource(activity.activity.getApplicationContext().getResources(), R.drawable.android_big_placeholder);
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    // Grants access for this origin without retaining the grant, so each later prompt is answered
    // the same way again.
    callback.invoke(origin, true, false);
  }

  @Override
  public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) {
    Log.d("[BOOKSHELF]", cm.message());

    // the page asks to close the activity through a console message
    if (cm.message().equals("CLOSE_WINDOW")) {
      activity.finish();
      return true;
    }

    return super.onConsoleMessage(cm);
  }

  @Override
  public void onHideCustomView() {
    ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
    customView = null;
    activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
    activity.setRequestedOrientation(originalOrientation);
    customViewCallback.onCustomViewHidden();
    customViewCallback = null;
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    // A show request while a view is already up hides the current view and does not show the new
    // one.
    if (customView != null) {
      onHideCustomView();
      return;
    }
    customView = view;
    originalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
    originalOrientation = activity.getRequestedOrientation();
    customViewCallback = callback;
    ((FrameLayout) activity.getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // immersive full screen with hidden navigation
    activity.getWindow().getDecorView().setSystemUiVisibility(3846);
  }

  @Override
  public void onPermissionRequest(PermissionRequest permissionRequest) {

    // A page gets no camera or microphone: nothing asks the member before it would be granted.
    permissionRequest.deny();

  }

  public WebActivityChromeClient(WebActivity wa) {
    this.activity = wa;
  }
}
