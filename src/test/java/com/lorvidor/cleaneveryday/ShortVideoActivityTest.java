/*
 * Tests the short-video cache cleaner. Apps are installed and fake cache files placed under
 * Android/data/<package>/cache. A scan, run through TestSupport's task queue, lists six known apps
 * from list position 3 with their cache sizes and a header total. Clean deletes only the checked
 * rows. It adds the freed bytes to today's and the total counters in PrefsUtil, then shows the
 * result page. Unchecking every row disables the clean button, and with no apps or no files the
 * screen goes to the result page.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static com.lorvidor.cleaneveryday.TestSupport.row;
import static com.lorvidor.cleaneveryday.TestSupport.runTasks;
import static com.lorvidor.cleaneveryday.TestSupport.tasks;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {

    private static final String DY = "com.ss.android.ugc.aweme";
    private static final String KS = "com.smile.gifmaker";

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp(false);
        // The last clean time is zeroed before each test.
        PrefsUtil.putLong("last_shortvideoclean_time", 0L);
    }

    private static File cacheFile(String pkg, int size) throws Exception {
        // Makes a file of size bytes named after its size, for example
        // Android/data/<pkg>/cache/v/2000.mp4 holding 2000 bytes.
        return file("Android/data/" + pkg + "/cache/v/" + size + ".mp4", size);
    }

    private ShortVideoActivity scanned() {
        ShortVideoActivity activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        // runTasks executes the scan queued by setup, so the rows are filled on return.
        runTasks();
        return activity;
    }

    private static View resultPage(ShortVideoActivity activity) {
        // The result page counts as shown only when the fragment tagged "shortvideo" exists and
        // the loading view is gone; the content view is returned so its text can be read.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shortvideo"));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContent).getVisibility());
        return activity.findViewById(R.id.content);
    }

    @Test
    public void withoutTheAppsItSaysSoAndShowsTheResultPage() {
        ShortVideoActivity activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        idle();
        assertEquals("未安装抖音、快手、火山和西瓜视频等短视频软件！", ShadowToast.getTextOfLatestToast());
        assertEquals("手机已经很干净了", text(resultPage(activity), R.id.size_text));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_top).getVisibility());
        // With no app installed, no task is queued at all.
        assertTrue(tasks.isEmpty());
    }

    @Test
    public void rowsShowSizesAndCleanDeletesTheCheckedOnes() throws Exception {
        install(DY);
        install(KS);
        File douyin = cacheFile(DY, 2000);
        File kuaishou = cacheFile(KS, 3000);
        // A starting total of 100 lets the clean's addition be told apart: 100 + 2000 = 2100.
        PrefsUtil.putLong("shortvideoclean_size_total", 100L);

        ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class).setup();
        runTasks();
        ShortVideoActivity activity = controller.get();
        String[] names = {"抖音", "快手", "火山", "好看", "微视", "西瓜视频"};
        for (int i = 0; i < 6; i++) {
            // The app rows start at list position 3. Only the two installed apps, indexes 0 and 1,
            // show empty_layout.
            View row = row(activity, R.id.big_tip_listview, 3 + i);
            assertEquals(names[i], text(row, R.id.name_text));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.empty_layout).getVisibility());
        }
        assertEquals(CleanUtil.formatSize(2000), text(row(activity, R.id.big_tip_listview, 3), R.id.item_size_text));
        assertEquals(CleanUtil.formatSize(3000), text(row(activity, R.id.big_tip_listview, 4), R.id.item_size_text));
        // The header shows the second part of the split size for 2000 + 3000 = 5000 bytes.
        assertEquals(CleanUtil.formatSizeParts(5000).get(1), text(activity.getWindow().getDecorView(), R.id.scan_head_size_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_layout).getVisibility());

        // Rows start checked, so this click unchecks the 快手 row and leaves only 抖音 to be cleaned.
        row(activity, R.id.big_tip_listview, 4).findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.clean_btn).performClick();
        // Checked again while the delete runs, and the user leaves: neither changes the clean.
        row(activity, R.id.big_tip_listview, 4).findViewById(R.id.checkbox).performClick();
        controller.pause().stop();
        // runTasks runs the queued delete while the activity is stopped; the result must still be
        // on screen after resume.
        runTasks();
        controller.start().resume();

        assertFalse(douyin.exists());
        assertTrue(kuaishou.exists());
        assertEquals(2000L, PrefsUtil.getLong("shortvideoclean_size_today", 0L));
        // Only the checked 2000 bytes count: today is 2000 and the total is 100 + 2000.
        assertEquals(2100L, PrefsUtil.getLong("shortvideoclean_size_total", 0L));
        assertEquals(CleanUtil.getCurrentDate(), PrefsUtil.getString("shortvideoclean_last_time", ""));
        assertTrue(text(resultPage(activity), R.id.size_text).contains(CleanUtil.formatSize(2000)));
    }

    @Test
    public void cleanButtonFollowsTheSelectionAndStaysHiddenWhenNothingIsFound() throws Exception {
        install(KS);
        // 快手 is installed but has no files, so the clean button stays hidden and the result page
        // shows.
        ShortVideoActivity empty = scanned();
        assertEquals(View.GONE, empty.findViewById(R.id.clean_layout).getVisibility());
        resultPage(empty);

        cacheFile(DY, 10);
        cacheFile(KS, 20);
        ShortVideoActivity activity = scanned();
        TextView clean = activity.findViewById(R.id.clean_btn);
        View douyin = row(activity, R.id.big_tip_listview, 3).findViewById(R.id.checkbox);
        View kuaishou = row(activity, R.id.big_tip_listview, 4).findViewById(R.id.checkbox);
        // Every row with files starts selected. Clean stays enabled while at least one row is
        // checked and is disabled once none is.
        assertTrue(douyin.isSelected() && kuaishou.isSelected());
        douyin.performClick();
        assertTrue(clean.isEnabled());
        kuaishou.performClick();
        assertFalse(clean.isEnabled());
        douyin.performClick();
        assertTrue(clean.isEnabled());
    }
}
