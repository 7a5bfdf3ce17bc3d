package com.jalrenex.activities.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;

/**
 * Shows the app message from the backend (the extra "message", HTML text) until the user closes
 * it.
 */
public class WebActivityAppMessage extends ProgressBarActivity {
    private static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        WebView webView = (WebView) findViewById(R.id.webview);
        // The message is markup text, not a page address.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_MESSAGE), "text/html", "utf-8", null);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle("");

        TextView close = getLeftActionButton();
        close.setText(getString(R.string.app_message_close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
