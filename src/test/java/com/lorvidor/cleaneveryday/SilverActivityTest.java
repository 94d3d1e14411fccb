/*
 * Drives SilverActivity under Robolectric. A scan lists running apps with their cache sizes, and
 * the action button changes from 停止 to 一键清理. A click on it deletes the caches and puts
 * CleanOverFragment in the container. TestSupport.setUp holds all background work in
 * TestSupport.tasks, and that work runs only when runTasks is called, so each test decides when
 * the scan and the delete happen. The stored clear_date preference chooses between a fresh scan
 * and showing the last result at once.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static com.lorvidor.cleaneveryday.TestSupport.runTasks;
import static com.lorvidor.cleaneveryday.TestSupport.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SilverActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp(false);
    }

    /**
     * Idles the main looper so a pending fragment transaction commits. It then checks that the
     * result fragment fills the container and returns the action button, so callers can check that
     * the button is hidden.
     */
    private View result(SilverActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container)
                instanceof CleanOverFragment);
        return activity.findViewById(R.id.id_action_btn);
    }

    @Test
    public void scanListsAppsAndCachesThenCleanShowsResult() throws Exception {
        // A clear_date of 0 is long past, so the activity must scan instead of showing the last
        // result.
        PrefsUtil.putLong("clear_date", 0L);
        install("com.example.game", "游戏", 0, null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager reports only this process, so the scan finds the installed
        // package running.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.example.game", 1234, new String[]{"com.example.game"});
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // Puts 1500 bytes in the package's external cache folder, so cleanedSize must count at
        // least 1500.
        File cache = file("Android/data/com.example.game/cache/a.tmp", 1500);

        ActivityController<SilverActivity> controller = Robolectric.buildActivity(SilverActivity.class).setup();
        SilverActivity activity = controller.get();
        TextView button = activity.findViewById(R.id.id_action_btn);
        // The scan is still held in tasks here, so the button offers to stop it.
        assertEquals("停止", button.getText().toString());
        runTasks();

        ListView list = activity.findViewById(R.id.cleaning_list);
        // The installed app is expected at position 1 of the two rows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("游戏", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertTrue(activity.cleanedSize >= 1500);
        assertEquals("一键清理", button.getText().toString());

        button.performClick();
        // The user leaves while the caches are deleted; the result is there on return.
        controller.pause().stop();
        // The deletion runs while the activity is stopped, and the result must still be on screen
        // after start and resume.
        runTasks();
        controller.start().resume();
        // Robolectric records the package last passed to killBackgroundProcesses, so the clean
        // must have asked to kill the game's processes.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertFalse(cache.exists());
        assertEquals(View.GONE, result(activity).getVisibility());
    }

    @Test
    public void withinThreeMinutesShowsResultAtOnceElseScanWhoseStopCloses() {
        // 170000 ms is 2 min 50 s ago, inside three minutes, so the result shows at once and no
        // scan is queued in tasks.
        PrefsUtil.putLong("clear_date", System.currentTimeMillis() - 170000);
        SilverActivity recent = Robolectric.buildActivity(SilverActivity.class).setup().get();
        assertEquals(View.GONE, result(recent).getVisibility());
        assertTrue(tasks.isEmpty());

        // 190000 ms is 3 min 10 s ago, past three minutes, so a scan starts, and clicking its 停止
        // button finishes the activity.
        PrefsUtil.putLong("clear_date", System.currentTimeMillis() - 190000);
        SilverActivity later = Robolectric.buildActivity(SilverActivity.class).setup().get();
        TextView button = later.findViewById(R.id.id_action_btn);
        assertEquals("停止", button.getText().toString());
        button.performClick();
        assertTrue(later.isFinishing());
    }
}
