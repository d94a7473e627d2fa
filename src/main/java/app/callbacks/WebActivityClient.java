package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.WebActivity;

public final class WebActivityClient extends WebViewClient {

  public final WebActivity activity;

  @Override
  public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(webView, request, error);
  }

  @Override
  public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
    Log.e("[BOOKSHELF]", "HTTP ERROR");
    Log.e("[BOOKSHELF]", errorResponse.getReasonPhrase());
  }


  // Payment app links are opened outside the web view
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

    Uri uri = request.getUrl();

    String uriString = uri.toString();

    // Matching uses contains, so the scheme string may appear anywhere in the URL for this branch
    // to be taken.
    if (uriString.contains("gojek://") || uriString.contains("shopeeid://" )) {
      Intent linkIntent = new Intent(Intent.ACTION_VIEW);
      linkIntent.setData(uri);
      try {
        activity.startActivity(linkIntent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
      }
    } else if (uriString.contains("intent://gopay")) {

      uriString = uriString.replace("intent://gopay/", "gojek://gopay/");
      Intent linkIntent = new Intent(Intent.ACTION_VIEW);
      linkIntent.setData(Uri.parse(uriString));
      try {
        activity.startActivity(linkIntent);
        // This branch finishes the activity only when an app opened the link; if none is found, a
        // toast is shown and the page stays.
        activity.finish();
      } catch (ActivityNotFoundException e) {
        Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
      }
    } else {
      Log.d("[BOOKSHELF]", "RETURN FALSE");
      return false;
    }

    return true;
  }

  public WebActivityClient(WebActivity wa) {
    this.activity = wa;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    activity.progressLayout.setVisibility(View.VISIBLE);
  }


  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    activity.progressLayout.setVisibility(View.GONE);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
  }
}
