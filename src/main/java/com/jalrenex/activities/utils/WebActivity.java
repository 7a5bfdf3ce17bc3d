/*
 * Loads a page into a WebView and runs the action bar progress bar while it loads; the URL is the
 * external_url extra, or the terms page when the extra is missing. onCreate sets the layout and
 * then calls loadPage, and setupActionBar takes the title from getPageTitle and makes the view
 * returned by prepareCloseButton finish the screen. Subclasses change the content, the title and
 * the close action through these three protected hooks and keep everything else.
 */
package com.jalrenex.activities.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;

/**
 * Shows a web page: the terms and privacy page, or the page whose URL is in the extra
 * "external_url".
 * <p>
 * WebActivityAppMessage shows its message in the same screen, overriding loadPage, getPageTitle
 * and prepareCloseButton.
 */
public class WebActivity extends ProgressBarActivity {
    private static final String EXTRA_EXTERNAL_URL = "external_url";
    /**
     * The app's terms and privacy page, shown when no URL is given.
     */
    private static final String TERMS_URL = "https://backend.example/terms.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before loadPage, because findViewById looks up the web view
        // in it.
        setContentView(R.layout.web_activity);

        loadPage((WebView) findViewById(R.id.webview));
    }

    /**
     * Loads this screen's content into the web view.
     */
    protected void loadPage(WebView webView) {
        // Links open inside this screen instead of handing off to a browser. The action bar
        // progress bar runs while a page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every started load shows the bar and every finished load hides it, so links
                // followed inside the view turn it on and off as well.
                directHideProgressBar();
            }
        });
        webView.loadUrl(getPageUrl());
    }

    private String getPageUrl() {
        String externalUrl = getIntent().getStringExtra(EXTRA_EXTERNAL_URL);
        // Only a missing extra, which comes back as null, falls back to the terms page.
        return externalUrl != null ? externalUrl : TERMS_URL;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getPageTitle());

        // Whichever view the hook returns, the back arrow here or a text in a subclass, gets the
        // same listener, which finishes the activity.
        View close = prepareCloseButton();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected String getPageTitle() {
        // An outside page has no title of its own here.
        if (getIntent().getStringExtra(EXTRA_EXTERNAL_URL) == null) {
            return getString(R.string.terms_policy);
        } else {
            return "";
        }
    }

    /**
     * Dresses the left action that closes the screen, here the back arrow, and returns it.
     */
    protected View prepareCloseButton() {
        ImageView back = getLeftImageActionButton();
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back2x));
        return back;
    }
}
