/*
 * Starts WebViewActivity with a URL in _url and a title in _title, then checks what its back
 * button and its WebViewClient do. The title "close" is expected to leave the title text empty and
 * make back close the screen at once. Any other title is shown, and back first walks the WebView's
 * history.
 */
package com.lorvidor.cleaneveryday.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorvidor.cleaneveryday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the screen through create, start and resume with both extras set; callers take the
     * activity with get().
     */
    private ActivityController<WebViewActivity> open(String url, String title) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("_url", url).putExtra("_title", title);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void closeTitleMakesBackCloseTheScreen() {
        WebViewActivity activity = open("http://static.updates.example/a", "close").get();
        WebView webView = activity.findViewById(R.id.wv);
        assertEquals("http://static.updates.example/a", shadowOf(webView).getLastLoadedUrl());
        // The title "close" leaves the title text empty instead of showing the word.
        assertEquals("", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        // History is made available, so the test shows that back closes the screen even when the
        // page could go back.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTitleIsShownAndBackStepsThroughHistory() {
        WebViewActivity activity = open("http://static.updates.example/b", "红包").get();
        assertEquals("红包", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.wv);
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        // With history, back calls goBack once and the screen stays; without history, the next
        // back finishes the screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOfOtherSchemesGoToTheirApp() {
        WebViewActivity activity = open("http://static.updates.example/c", "close").get();
        WebView webView = activity.findViewById(R.id.wv);
        // Returning true tells the WebView not to load the tel: link itself. Instead, the activity
        // is expected to start an ACTION_VIEW intent for the link, and the WebView keeps its last
        // loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("tel:10086", next.getDataString());
        assertEquals("http://static.updates.example/c", shadowOf(webView).getLastLoadedUrl());
    }
}
