/*
 * Tests the one-tap cleaner, whose clean runs on a real background thread and posts its result to
 * the main looper. awaitResult pumps that looper until the result fragment appears, for up to 30
 * seconds. The first test seeds today's and the total counters and checks that the freed 3000
 * bytes are added to both. The second holds the clean at a latch so its result can be released
 * while the activity is stopped, then checks that the result is shown on return.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RocketCleanActivityTest {

    @Test
    public void cleansInBackgroundThenShowsFreedSizeAndCounters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdConfig.init(app);
        PrefsUtil.init(app);
        // Today's date is stored as the last clean date, so the existing today counter of 1000 is
        // added to rather than reset.
        PrefsUtil.putString("clean_last_time", CleanUtil.getCurrentDate());
        PrefsUtil.putLong("clean_size_today", 1000);
        PrefsUtil.putLong("clean_size_total", 5000);
        // A 3000-byte file in the app's cache directory is the only junk, so exactly 3000 bytes
        // should be freed.
        File cache = TestSupport.file(new File(app.getCacheDir(), "junk.tmp"), 3000);

        RocketCleanActivity activity = Robolectric.buildActivity(RocketCleanActivity.class).setup().get();
        awaitResult(activity);

        assertFalse(cache.exists());
        assertEquals(3000, activity.cleanedSize);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_bar_layout).getVisibility());
        TextView size = activity.findViewById(R.id.size_text);
        assertTrue(size.getText().toString().contains(CleanUtil.formatSize(3000)));
        // The status line shows today at 1000 + 3000 = 4000 and the total at 5000 + 3000 = 8000.
        assertEquals(app.getString(R.string.handle_status, CleanUtil.formatSize(4000), CleanUtil.formatSize(8000)),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        TextView title = activity.findViewById(R.id.tl_title);
        assertEquals("手机加速", title.getText().toString());
        // Clicking the title bar closes the screen.
        title.performClick();
        assertTrue(activity.isFinishing());
    }

    /** The clean runs on a real background thread; wake as soon as it posts its result. */
    private static void awaitResult(RocketCleanActivity activity) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // The 30-second limit, in nanoseconds, keeps a clean that never finishes from hanging the
        // test; the loop just stops and the assertions that follow fail.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (activity.getSupportFragmentManager().findFragmentById(R.id.clean_over_fragment_container) == null
                && System.nanoTime() < deadline) {
            // poll waits up to 100 ms for a message from the background thread, and idle then runs
            // everything queued.
            main.poll(100);
            main.idle();
        }
    }

    /** Its clean waits for the test's go once the list of apps is loaded. */
    public static class HeldRocketCleanActivity extends RocketCleanActivity {
        /**
         * A single count: the background thread blocks until the test calls countDown.
         */
        final CountDownLatch go = new CountDownLatch(1);

        @Override
        public void onListLoaded(ArrayList<?> packageNames) {
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aResultArrivingWhileInTheBackgroundIsThereOnReturn() {
        AdConfig.init(RuntimeEnvironment.getApplication());
        ActivityController<HeldRocketCleanActivity> controller =
                Robolectric.buildActivity(HeldRocketCleanActivity.class).setup();
        // Stopped before the clean is released, so its result arrives while the activity is in the
        // background.
        controller.pause().stop();
        controller.get().go.countDown();
        awaitResult(controller.get());
        controller.start().resume();
        // After start and resume, the header bar must be visible, which shows the earlier result
        // was applied.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.header_bar_layout).getVisibility());
    }
}
