package com.lorvidor.cleaneveryday.util;

import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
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

    @Test
    public void sizeUnitsSwitchAt1024() {
        assertEquals(Arrays.asList("B", "1023"), CleanUtil.formatSizeParts(1023));
        assertEquals(Arrays.asList("KB", "1.00"), CleanUtil.formatSizeParts(1024));
        assertEquals("1.50MB", CleanUtil.formatSize(1536L * 1024));
    }

    @Test
    public void fileInfoCategoryFollowsExtensionAndHiddenFilesNeedFlag() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "t");
        FileInfo pic = CleanUtil.getFileInfo(file(new File(dir, "a.JPG"), 10).getPath(), false);
        assertEquals(FileCategory.AppKind.Picture, pic.category);
        assertEquals(10, pic.size);
        assertEquals("a.JPG", pic.name);
        assertEquals(FileCategory.AppKind.Apk, CleanUtil.getFileInfo(file(new File(dir, "b.apk"), 1).getPath(), false).category);
        assertEquals(FileCategory.AppKind.Other, CleanUtil.getFileInfo(file(new File(dir, "c"), 1).getPath(), false).category);
        String hidden = file(new File(dir, ".d.mp4"), 1).getPath();
        assertNull(CleanUtil.getFileInfo(hidden, false));
        assertEquals(FileCategory.AppKind.Video, CleanUtil.getFileInfo(hidden, true).category);
        assertNull(CleanUtil.getFileInfo(new File(dir, "gone.mp3").getPath(), true));
    }

    /** The freeing path is RocketCleanActivityTest's; here nothing is freed, and only other user apps are stopped. */
    @Test
    public void startCleanStopsOtherUserAppsAndWithNothingFreedReportsAMessage() {
        install("com.example.other");
        install("com.example.system", "系统", ApplicationInfo.FLAG_SYSTEM, null);
        PrefsUtil.putLong("clean_size_total", 1000);
        final Object[] got = {null, null, -1L}; // listed apps, message, freed size
        CleanUtil.startClean(app, true, new CleanUtil.CleanCallback() {
            public void onCleanMessage(String msg) { got[1] = msg; }
            public void onCleanFinished(long size) { got[2] = size; }
            public void onStateChanged(boolean appCanMove) { }
            public void onListLoaded(ArrayList<?> commons) { got[0] = commons; }
        });
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(Arrays.asList("com.example.other"), got[0]);
        assertEquals("手机已经很干净了", got[1]);
        assertEquals(-1L, got[2]);
        assertEquals(1000, PrefsUtil.getLong("clean_size_total", 0));
    }
}
