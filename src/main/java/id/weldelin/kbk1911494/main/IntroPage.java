/*
 * Screen that shows a welcome page from the server in a WebView, with a toolbar close button
 * handled by IntroPageClickListener. The page is requested with a CLIENTID header built from
 * Config.CLIENT_ID, and page events go through PageWebViewClient.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.EmptyClickListener;
import app.callbacks.IntroPageClickListener;

import config.Config;

import id.weldelin.kbk1911494.R;

import java.util.HashMap;
import java.util.Map;

public class IntroPage extends AppCompatActivity {

    public WebView webView;

    public IntroPage context = this;

    public ImageButton closeButton;

    public Button warningButton;

    public View progressLayout, warningLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView = (WebView) findViewById(R.id.webView);

        progressLayout = findViewById(R.id.progressLayout);

        closeButton = (ImageButton) findViewById(R.id.btnClose);

        warningLayout = findViewById(R.id.warningLayout);
        warningButton = (Button) warningLayout.findViewById(R.id.btnWarning);

        TextView warningText = (TextView) warningLayout.findViewById(R.id.warningText);

        // EmptyClickListener is attached, so presumably nothing happens on tap; its body is not
        // part of this class.
        warningButton.setOnClickListener(new EmptyClickListener());
        closeButton.setOnClickListener(new IntroPageClickListener(this));

        // Any WebViewClient keeps link taps inside this WebView instead of opening another app.
        webView.setWebViewClient(new PageWebViewClient());

        String requestURL = "https://library.example/api/wl/kataSambutan";

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header travels only with this initial load; pages reached later from it do not get
        // it through this map.
        extraHeaders.put("CLIENTID", String.valueOf(Config.CLIENT_ID));

        webView.loadUrl(requestURL, extraHeaders);
    }
}
