/*
 * Robolectric tests for the main screens. They cover the home grid and button, and the tools page
 * with its storage figures, tiles, agreement and feedback dialogs and ad banner slot. They also
 * cover the headline tabs with offline retry, and the older main screen's red box set by AdConfig.
 * AsyncTasks run inline. Taps are spaced a second apart on the looper clock because the screens
 * drop quick repeats.
 */
package com.lorvidor.cleaneveryday;

import static android.os.Looper.getMainLooper;
import static com.lorvidor.cleaneveryday.HomeSupport.click;
import static com.lorvidor.cleaneveryday.HomeSupport.openMain;
import static com.lorvidor.cleaneveryday.HomeSupport.start;
import static com.lorvidor.cleaneveryday.HomeSupport.startedClass;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static com.lorvidor.cleaneveryday.TestSupport.latestDialog;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.CategoryFragment;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.NewHeadlineFragment;
import com.lorvidor.cleaneveryday.fragment.NewHomeFragment;
import com.lorvidor.cleaneveryday.fragment.NewToolsFragment;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.util.CleanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorvidor.cleaneveryday.fragment")
public class HomeScreensTest {

    @Before
    public void setUp() {
        // AsyncTask background work now runs synchronously on the calling thread instead of on a
        // pool, so work a screen starts during setup has run before the test reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Fragment fragment(FragmentManager fm, Class<? extends Fragment> c) {
        // Returns the first attached fragment of class c or a subclass, or null; page then throws
        // on getView if none is found.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static View page(FragmentActivity a, Class<? extends Fragment> c) {
        return fragment(a.getSupportFragmentManager(), c).getView();
    }

    /**
     * Taps item pos; the screens drop taps within a second of the last, so one passes first on
     * Robolectric's clock (the fragments are instrumented, so their System.currentTimeMillis reads it).
     */
    private static void tap(AdapterView<?> view, int pos) {
        // 1001 ms clears the one-second window even when the previous tap landed on the same clock
        // tick.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1001));
        view.performItemClick(view.getChildAt(pos), pos, pos);
    }

    @Test
    public void homePageShowsMemoryAndOpensItsCleanersOnce() {
        NewMainActivity main = openMain();
        View home = page(main, NewHomeFragment.class);
        // Memory is the host's and moves, so the figures are checked by form.
        String wheel = ((ProgressWheel) home.findViewById(R.id.progress_wheel)).getText();
        // One to three digits then %, for example 57% or 100%.
        assertTrue(wheel, wheel.matches("\\d{1,3}%"));
        // The second argument is left empty and only a prefix is compared, so the total memory
        // figure is checked while the part the screen fills in is not.
        String summary = main.getString(R.string.main_sub_summary, CleanUtil.formatSize(CleanUtil.getTotalMemory()), "");
        assertTrue(text(home, R.id.main_summary).startsWith(summary));

        AdapterView<?> grid = home.findViewById(R.id.gridView);
        String[] titles = {"微信专清", "手机加速", "QQ专清", "软件管理"};
        Class<?>[] screens = {WeChatActivity.class, RocketCleanActivity.class, QQActivity.class, UninstallActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(grid.getChildAt(i), R.id.item_title));
            // tap waits first, so each of the four items opens its own screen.
            tap(grid, i);
            assertEquals(screens[i].getName(), startedClass(main));
        }
        // An immediate repeat with no wait starts nothing, which shows the throttle dropping it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(startedClass(main));

        home.findViewById(R.id.silverBtn).performClick();
        // Two clicks in a row start SilverActivity once; the second assertNull shows that no
        // further start was queued.
        home.findViewById(R.id.silverBtn).performClick();
        assertEquals(SilverActivity.class.getName(), startedClass(main));
        assertNull(startedClass(main));
    }

    @Test
    public void toolsPageShowsStorageRowsTilesAndDialogs() throws Exception {
        // 1000 blocks in total, 400 free and 400 available, so used is 600 blocks and the wheel
        // shows 600/1000 = 60%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        NewMainActivity main = openMain();
        View tools = page(main, NewToolsFragment.class);
        AdapterView<?> rows = tools.findViewById(R.id.list_view);
        AdapterView<?> tiles = tools.findViewById(R.id.tool_grid);
        long block = ShadowStatFs.BLOCK_SIZE;
        // Sizes are block counts times BLOCK_SIZE: used 600 blocks first, then available 400.
        assertEquals(main.getString(R.string.storage_size, CleanUtil.formatSize(600 * block), CleanUtil.formatSize(400 * block)),
                text(rows.getChildAt(0), R.id.tv_content_right));
        assertEquals("60%", ((ProgressWheel) rows.getChildAt(0).findViewById(R.id.pieProgress)).getText());
        assertEquals("大文件清理", text(rows.getChildAt(1), R.id.tv_title));
        assertEquals("抖音西瓜快手等清理", text(rows.getChildAt(2), R.id.tv_title));

        Class<?>[] rowScreens = {FileBrowser.class, FileManagerActivity.class, ShortVideoActivity.class};
        Class<?>[] tileScreens = {ApkManagerActivity.class, PicManagerActivity.class, MusicManagerActivity.class,
                VideoManagerActivity.class, NotificationManagerActivity.class, PackageManagerActivity.class};
        for (int i = 0; i < 6; i++) {
            tap(tiles, i);
            assertEquals(tileScreens[i].getName(), startedClass(main));
            // The row click follows the tile tap with no wait and still opens its screen, so rows
            // aren't held back by the tiles' tap.
            if (i < 3) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                assertEquals(rowScreens[i].getName(), startedClass(main));
            }
        }

        String[] docs = {"xy.txt", "ys.txt"};
        int[] links = {R.id.tv_xyhy, R.id.tv_yszc};
        for (int i = 0; i < 2; i++) {
            // Each pass reopens the agreement dialog and follows one link; the shown text must
            // equal that asset file's contents.
            tools.findViewById(R.id.tv_agreement).performClick();
            click(latestDialog(), links[i]);
            assertEquals(CleanUtil.readAssetText(main, docs[i]), text(latestDialog(), R.id.tv_content));
        }
        // After the loop the latest dialog is the one opened by the second link.
        assertEquals("(极速清理)隐私政策", text(latestDialog(), R.id.tv_name));

        tools.findViewById(R.id.tv_feedback).performClick();
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("意见反馈", shadowOf(feedback).getTitle().toString());
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The thanks toast appears only after the main looper has run.
        idle();
        assertEquals("谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // AdConfig isn't enabled in this test, and the ad container gets no child.
        assertEquals(0, ((ViewGroup) tools.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void withAdsOnFeedbackIsHiddenAndTheBannerSlotStaysEmpty() {
        AdConfig.init(RuntimeEnvironment.getApplication());
        AdConfig.setAdEnabled(true);
        AdConfig.setUseTtAd(true);
        View tools = page(openMain(), NewToolsFragment.class);
        assertEquals(View.GONE, tools.findViewById(R.id.tv_feedback).getVisibility());
        ViewGroup slot = tools.findViewById(R.id.ad_container);
        // The slot receives one wrapper view, and that wrapper itself stays childless.
        assertEquals(1, slot.getChildCount());
        assertEquals(0, ((ViewGroup) slot.getChildAt(0)).getChildCount());
    }

    @Test
    public void leavingBeforeTheBannerRequestFailsIsQuiet() {
        AdConfig.init(RuntimeEnvironment.getApplication());
        AdConfig.setAdEnabled(true);
        AdConfig.setUseTtAd(true);
        FragmentManager fm = Robolectric.buildActivity(NewMainActivity.class).setup().get().getSupportFragmentManager();
        Fragment tools = NewToolsFragment.newInstance();
        // The page asks for its banner and is gone before the request fails.
        fm.beginTransaction().add(android.R.id.content, tools).commitNow();
        fm.beginTransaction().remove(tools).commitNow();
        idle();
    }

    @Test
    public void headlinesShowCategoriesAndRetryAfterTheNetworkReturns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be restored for the retry below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NewMainActivity main = openMain();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        idle();
        Fragment headlineFragment = fragment(main.getSupportFragmentManager(), NewHeadlineFragment.class);
        View headlines = headlineFragment.getView();
        assertEquals(View.VISIBLE, headlines.findViewById(R.id.rl_offline).getVisibility());
        assertEquals(View.GONE, headlines.findViewById(R.id.rl_news_main).getVisibility());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) headlines.findViewById(R.id.indicator)).getChildAt(0);
        // Seven category tabs are built even while offline.
        assertEquals(7, tabs.getChildCount());
        assertEquals("娱乐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("健康", ((TextView) tabs.getChildAt(6)).getText().toString());

        headlines.findViewById(R.id.retry).performClick();
        // Retry while still offline keeps the offline view.
        assertEquals(View.VISIBLE, headlines.findViewById(R.id.rl_offline).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        headlines.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, headlines.findViewById(R.id.rl_offline).getVisibility());
        assertEquals(View.VISIBLE, headlines.findViewById(R.id.rl_news_main).getVisibility());
        idle();
        // The child CategoryFragment's view is a WebView; its last loaded URL must be the first
        // category's page.
        WebView page = (WebView) fragment(headlineFragment.getChildFragmentManager(), CategoryFragment.class).getView();
        assertEquals("http://static.updates.example/static/news/yule.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void olderMainScreenShowsHomeAndARedBoxGovernedByAdConfig() {
        Context app = RuntimeEnvironment.getApplication();
        AdConfig.init(app);
        AdConfig.setAdEnabled(true);
        // With ads and the red box enabled, tapping the box opens WebViewActivity with the
        // configured URL in the _url extra.
        AdConfig.setRedEnabled(true);
        AdConfig.setRedUrl("http://static.updates.example/static/news/yule.html");
        MainActivity main = start(new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, page(main, NewHomeFragment.class).findViewById(R.id.progress_wheel).getVisibility());
        View red = main.findViewById(R.id.mine_red_box_outlayer);
        assertEquals(View.VISIBLE, red.getVisibility());
        red.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://static.updates.example/static/news/yule.html", web.getStringExtra("_url"));

        AdConfig.setRedEnabled(false);
        // The setting is read when a screen starts, so a fresh MainActivity is needed to see the
        // box hidden.
        main = start(new Intent(app, MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.mine_red_box_outlayer).getVisibility());
    }
}
