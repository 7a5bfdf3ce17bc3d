/*
 * Shows the message extra, rendered as HTML, in WebActivity's screen instead of loading a URL. The
 * title is empty, and the close action is a text labelled from app_message_close rather than the
 * back arrow.
 */
package com.jalrenex.activities.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrenex.activities.R;

/**
 * Shows the app message from the backend (the extra "message", HTML text) until the user closes
 * it. The screen is WebActivity's, with no title and a text close action instead of the arrow.
 */
public class WebActivityAppMessage extends WebActivity {
    private static final String EXTRA_MESSAGE = "message";

    @Override
    protected void loadPage(WebView webView) {
        // The message is markup text, not a page address.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_MESSAGE), "text/html", "utf-8", null);
    }

    @Override
    protected String getPageTitle() {
        // Always empty, unlike the parent, which gives the terms page its own title.
        return "";
    }

    @Override
    protected View prepareCloseButton() {
        TextView close = getLeftActionButton();
        close.setText(getString(R.string.app_message_close));
        return close;
    }
}
