/*
 * Runs CleanUtil.startClean with one other user app and one system app installed, and checks which
 * apps it lists and stops and what it reports when nothing is freed.
 */
package com.lorvidor.cleaneveryday.util;

import static com.lorvidor.cleaneveryday.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CleanUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsUtil.init(app);
    }

    /** The freeing path is RocketCleanActivityTest's; here nothing is freed, and only other user apps are stopped. */
    @Test
    public void startCleanStopsOtherUserAppsAndWithNothingFreedReportsAMessage() {
        install("com.example.other");
        // The FLAG_SYSTEM app must be left out of the list and must not be stopped.
        install("com.example.system", "系统", ApplicationInfo.FLAG_SYSTEM, null);
        PrefsUtil.putLong("clean_size_total", 1000);
        final Object[] got = {null, null, -1L}; // listed apps, message, freed size
        CleanUtil.startClean(app, true, new CleanUtil.CleanCallback() {
            public void onCleanMessage(String msg) { got[1] = msg; }
            public void onCleanFinished(long size) { got[2] = size; }
            public void onStateChanged(boolean hasAppsToStop) { }
            public void onListLoaded(ArrayList<?> packageNames) { got[0] = packageNames; }
        });
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager shadow records the last package passed to killBackgroundProcesses;
        // the other user app is expected there.
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(Arrays.asList("com.example.other"), got[0]);
        assertEquals("手机已经很干净了", got[1]);
        // -1 is the starting value, so finding it still there shows that onCleanFinished was never
        // called; the stored total of 1000 also stays unchanged.
        assertEquals(-1L, got[2]);
        assertEquals(1000, PrefsUtil.getLong("clean_size_total", 0));
    }
}
