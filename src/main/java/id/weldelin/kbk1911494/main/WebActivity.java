/*
 * Activity that shows one web page in a WebView. The address comes from the url extra or, without
 * it, from the launching intent's data with a fixed-length leading part cut off. An address whose
 * scheme is not http or https finishes the activity before any view is bound. The page loads with
 * JavaScript, DOM storage and zoom enabled, page events go to WebActivityClient and
 * WebActivityChromeClient, and Back walks the WebView history before leaving the screen.
 */
package id.weldelin.kbk1911494.main;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.weldelin.kbk1911494.R;

import app.callbacks.WebActivityChromeClient;
import app.callbacks.WebActivityClient;
import app.callbacks.WebActivityCloseListener;

public class WebActivity extends AppCompatActivity {
	public WebActivity activity = this;
    public WebView webView;
    public String url;
    public View progressLayout, warningLayout;

	@Override
	public final void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
		Log.d("[EBOOKS]", "WEB ACTIVITY");
		
		// The extra wins when present, and only without it is the intent's data read.
		if(getIntent().getStringExtra("url") != null){
			url = getIntent().getStringExtra("url");
		}else{
			String sUri = getIntent().getData().toString();
			// The first 29 characters of the data string are dropped and the rest is used as the
			// address; a shorter string throws StringIndexOutOfBoundsException.
			url = sUri.substring(29, sUri.length());
		}

		// Checked before any view is bound or any page is loaded, so a rejected address never
		// reaches the WebView.
		if (!isWebUrl(url)) {
			finish();
			return;
		}
		
        webView = findViewById(R.id.webView);
		progressLayout = findViewById(R.id.progressLayout);
		warningLayout = findViewById(R.id.warningLayout);
		
		TextView progressText = (TextView) progressLayout.findViewById(R.id.progressText);
		progressText.setText(getString(R.string.please_wait));
		TextView warningText = (TextView) warningLayout.findViewById(R.id.warningText);
		Button warningButton = (Button) warningLayout.findViewById(R.id.btnWarning);
		warningButton.setOnClickListener(new WebActivityCloseListener(activity));
		
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDatabaseEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebActivityClient(this));
		webView.setWebChromeClient(new WebActivityChromeClient(this));
        webView.loadUrl(this.url);
    }

	private static boolean isWebUrl(String value) {
		if (value == null) {
			return false;
		}
		String scheme = Uri.parse(value.trim()).getScheme();
		return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
	}
}
