/*
 * Shows a full-screen WebView built in code and loads the privacy link that AppDataLoader last
 * stored in AppConfig, read once when the screen is created.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import util.AppConfig;

/**
 * Shows the privacy policy page that the promotion server named in "privacy_link".
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Before any list came in there is no link, and the page stays blank.
        if (AppConfig.privacyLink != null) {
            webView.loadUrl(AppConfig.privacyLink);
        }
    }
}
