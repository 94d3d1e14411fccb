/*
 * Hosts CleanOverFragment in a bare activity with a freed size and a type name, then checks the
 * result text, the counters read from preferences, the buttons to the cleaning screens and the
 * news tabs shown while online. Each test builds the host through open(), which also advances the
 * main looper by two seconds so that delayed work has run before the checks. The network tests
 * swap the connectivity shadow's active network and keep the original from setUp so they can
 * restore it.
 */
package com.lorvidor.cleaneveryday.fragment;

import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.QQActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.WeChatActivity;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanOverFragmentTest {

    /** Shows the result page the way the cleaning screens do, in a content frame. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Size and type come from the intent: a missing size gives 0 and a missing type gives
            // null. The tag "cleanover" is how page() finds the fragment.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, CleanOverFragment.newInstance(
                    getIntent().getLongExtra("size", 0), getIntent().getStringExtra("type")), "cleanover").commit();
        }
    }

    private Application app;
    private ConnectivityManager cm;
    private NetworkInfo network;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsUtil.init(app);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the offline test can put back the same network it removed.
        network = cm.getActiveNetworkInfo();
    }

    private Host open(long size, String type) {
        Host host = Robolectric.buildActivity(Host.class,
                new android.content.Intent(app, Host.class).putExtra("size", size).putExtra("type", type)).setup().get();
        // Two seconds of main looper time let posted and delayed work finish; the first test
        // expects size_text's alpha to have reached 1 by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return host;
    }

    private View page(Host host) {
        return host.getSupportFragmentManager().findFragmentByTag("cleanover").getView();
    }

    @Test
    public void freedSizeIsHighlightedAndCountersComeFromPrefs() {
        // Today and total are expected exactly as stored, without the freed 2048 bytes added,
        // while the freed size in size_text carries a ForegroundColorSpan.
        PrefsUtil.putLong("wechatclean_size_today", 4096);
        PrefsUtil.putLong("wechatclean_size_total", 8192);
        View page = page(open(2048, "WeChatActivity"));

        TextView size = page.findViewById(R.id.size_text);
        assertTrue(size.getText().toString().contains(CleanUtil.formatSize(2048)));
        assertTrue(((Spanned) size.getText()).getSpans(0, size.length(), ForegroundColorSpan.class).length > 0);
        assertEquals(app.getString(R.string.handle_status, CleanUtil.formatSize(4096), CleanUtil.formatSize(8192)),
                text(page, R.id.status_text));
        assertEquals(1f, page.findViewById(R.id.size_text).getAlpha(), 0f);
        assertEquals(View.GONE, page.findViewById(R.id.hint_image).getVisibility());
    }

    @Test
    public void boostWithNothingFreedInvitesTheNextClean() {
        // The cleaning screens' "nothing freed" page is checked through WeChatActivityTest and QQActivityTest.
        assertEquals("手机不再卡慢\n更多垃圾，马上清理", text(page(open(0, "RocketCleanActivity")), R.id.size_text));
    }

    @Test
    public void countPagesAddTheCountAndResetTodayOnANewDay() {
        // The stored day is not today, so today's count restarts: it becomes the new 3 rather than
        // 9+3 = 12, while the total grows from 5 to 5+3 = 8.
        PrefsUtil.putString("FileManagerFragmentclean_last_time", "2000-01-01");
        PrefsUtil.putLong("FileManagerFragmentclean_num_today", 9);
        PrefsUtil.putLong("FileManagerFragmentclean_num_total", 5);
        View page = page(open(3, "FileManagerFragment"));
        // Count pages show the number of files, passed as a long, instead of a byte size.
        assertEquals(app.getString(R.string.clean_total_status_file, 3L), text(page, R.id.size_text));
        assertEquals(app.getString(R.string.clean_file_status, 3L, 8L), text(page, R.id.status_text));
    }

    @Test
    public void weChatAndQqButtonsOpenThoseScreensAndCloseThisOne() {
        Host host = open(0, "WeChatActivity");
        // Each button is expected to start its screen. The host closes only after a short delay,
        // so the looper is advanced 300 ms before checking that it finishes.
        page(host).findViewById(R.id.btn_wechat).performClick();
        assertEquals(WeChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        page(host).findViewById(R.id.btn_qq).performClick();
        assertEquals(QQActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(host.isFinishing());
    }

    @Test
    public void onlineShowsATabPerCategoryWithItsNewsPage() {
        View page = page(open(0, "QQActivity"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.guide_layout).getVisibility());
        // The indicator's first child holds one view per tab; seven categories are expected, the
        // first labelled 娱乐.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals(7, tabs.getChildCount());
        assertEquals("娱乐", ((TextView) tabs.getChildAt(0)).getText().toString());
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager's first child is the first category's WebView, which loads that category's
        // news page.
        WebView first = (WebView) pager.getChildAt(0);
        assertEquals("http://static.updates.example/static/news/yule.html", shadowOf(first).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheGuideUntilRetryFindsANetwork() {
        // With no active network, the guide is shown instead of the content, and a retry while
        // still offline leaves the guide up.
        shadowOf(cm).setActiveNetworkInfo(null);
        View page = page(open(0, "QQActivity"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.content_layout).getVisibility());
        page.findViewById(R.id.btn_guide).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.guide_layout).getVisibility());

        // Restoring the network and retrying swaps the guide for the content; the looper is idled
        // so posted work runs before the checks.
        shadowOf(cm).setActiveNetworkInfo(network);
        page.findViewById(R.id.btn_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.content_layout).getVisibility());
        WebView first = (WebView) ((ViewPager) page.findViewById(R.id.view_pager)).getChildAt(0);
        assertEquals("http://static.updates.example/static/news/yule.html", shadowOf(first).getLastLoadedUrl());
    }
}
