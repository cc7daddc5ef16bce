/*
 * Loads the URL from the extra u into a WebView and copies each title the page reports into the
 * title bar.
 */
package edu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beikaobaodian.chujijingji_16.R;

/** A web page (extra u) under a title bar showing the page's title. */
public class WebViewActivity extends BaseActivity {
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("u", url));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        WebView webView = (WebView) findViewById(R.id.wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each title the page reports, so the bar keeps the layout's text until
                // the first title arrives.
                setTitleText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("u"));
    }
}
