/*
 * Shows a web page in a WebView with a title bar, a back button and a load progress bar. Callers
 * start it through the static startActivity, which puts the URL and title into the extras that
 * readIntentExtras reads back in onCreate. PageClient and ChromeClient share the loading flag and
 * progressBar: a page start shows the bar, progress moves it while it is visible, and the first
 * finish after a start resets and hides it. http and https links stay in this WebView, while other
 * schemes and downloads are handed to other apps through ACTION_VIEW.
 */
package com.lorvidor.cleaneveryday.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WebViewActivity extends Activity
{
    /**
     * True from onPageStarted until the next onPageFinished; it makes the bar's reset and hide
     * happen once per load.
     */
    private boolean loading;
    private ProgressBar progressBar;
    private String title;
    private String url;
    private WebView webView;

    /**
     * Forwards progress from 0 to 100 to the bar, but only while the bar is visible, so late
     * updates do not move a hidden bar.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                WebViewActivity.this.progressBar.setProgress(progress);
            }
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Only the first finish after a start resets the bar to 0 and hides it; a finish with
            // loading already false leaves the bar unchanged.
            if (loading) {
                WebViewActivity.this.progressBar.setProgress(0);
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                WebViewActivity.this.loading = false;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            WebViewActivity.this.loading = true;
            WebViewActivity.this.showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is handled here, and returning true stops the system from also
            // dispatching it. A link of another scheme (market:, tel:, ...) goes to the app that
            // handles it, if any.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // The failure is only logged, and true is still returned, so the WebView does
                    // not try to load the link itself.
                    e.printStackTrace();
                }
                return true;
            }
            // A web link is loaded in this WebView. The bar is shown now, and onPageStarted sets
            // loading again for the new page.
            WebViewActivity.this.loading = false;
            WebViewActivity.this.showProgress();
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * The keys _url and _title must match the ones startActivity writes; a missing extra reads as
     * null.
     */
    private void readIntentExtras() {
        this.url = getIntent().getStringExtra("_url");
        this.title = getIntent().getStringExtra("_title");
        this.loading = false;
    }

    private void initViews() {
        // A title of "close" makes the back button a plain finish and leaves the title text unset.
        // Any other title is shown, and the button steps back through page history first.
        if (title.equals("close")) {
            findViewById(R.id.btn_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewActivity.this.finish();
                        }
                    });
        }else{
            findViewById(R.id.btn_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewActivity.this.onBackPressed();
                        }
                    });
            ((TextView) findViewById(R.id.text_title)).setText(title);
        }
        webView = findViewById(R.id.wv);
        progressBar = findViewById(R.id.progressBar);
        // Starts the bar empty; PageClient makes it visible on the first page start.
        progressBar.setProgress(0);
        initWebSettings();
    }

    private void initWebSettings() {
        webView.getSettings()
                .setDefaultTextEncodingName("UTF-8");
        webView.getSettings()
                .setDomStorageEnabled(true);
        webView.getSettings()
                .setDatabaseEnabled(true);
        webView.getSettings()
                .setGeolocationEnabled(true);
        webView.getSettings()
                .setAllowFileAccess(true);
        webView.getSettings()
                .setJavaScriptEnabled(true);
        webView.getSettings()
                .setUseWideViewPort(true);
        webView.getSettings()
                .setLoadWithOverviewMode(true);
        webView.getSettings()
                .setUseWideViewPort(true);
        webView.getSettings()
                .setLoadWithOverviewMode(true);
        webView.getSettings()
                .setBuiltInZoomControls(true);
        webView.getSettings()
                .setSupportZoom(true);
        webView.getSettings()
                .setDisplayZoomControls(false);
        // A cached copy is used even when it is stale.
        webView.getSettings()
                .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                webView.getContext()
                        .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    private void showProgress() {
        if (this.progressBar != null && this.progressBar.getVisibility() == View.GONE) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for other screens; the extra names must stay in step with readIntentExtras.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("_url", url);
        intent.putExtra("_title", title);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history. Only when there is no earlier page, or no
        // WebView yet, does it close the activity.
        if (webView == null || !webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        readIntentExtras();
        initViews();
        // Loads only after initViews has installed the settings and both clients, so the first
        // page already gets progress updates.
        webView.loadUrl(this.url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Releases the WebView's resources when the activity is destroyed.
            this.webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (this.webView != null) {
            // Pauses the WebView together with the activity; onResume resumes both.
            this.webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (this.webView != null) {
            this.webView.onResume();
        }
    }
}
