package com.lorvidor.cleaneveryday.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    @Test
    public void sizeUnitsSwitchAt1024() {
        assertEquals(Arrays.asList("B", "1023"), CleanUtil.formatSizeParts(1023));
        assertEquals(Arrays.asList("KB", "1.00"), CleanUtil.formatSizeParts(1024));
        assertEquals("1.50MB", CleanUtil.formatSize(1536L * 1024));
        assertEquals("2.00GB", CleanUtil.formatSize(2L << 30));
        assertEquals("0B", CleanUtil.formatSize(0));
    }

    @Test
    public void cleanCountResetsTodayOnNewDateAndKeepsTotal() {
        PrefsUtil.putString("Tagclean_last_time", "2000-01-01");
        PrefsUtil.putLong("Tagclean_num_today", 5);
        PrefsUtil.putLong("Tagclean_num_total", 7);
        CleanUtil.recordCleanCount(3, "Tag");
        CleanUtil.recordCleanCount(2, "Tag");
        assertEquals(5, PrefsUtil.getLong("Tagclean_num_today", -1));
        assertEquals(12, PrefsUtil.getLong("Tagclean_num_total", -1));
        assertEquals(CleanUtil.getCurrentDate(), PrefsUtil.getString("Tagclean_last_time", null));
    }

    @Test
    public void fileInfoCategoryFollowsExtensionAndHiddenFilesNeedFlag() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "t");
        FileInfo pic = CleanUtil.getFileInfo(write(new File(dir, "a.JPG"), 10).getPath(), false);
        assertEquals(FileCategory.AppKind.Picture, pic.category);
        assertEquals(10, pic.size);
        assertEquals("a.JPG", pic.name);
        assertEquals(FileCategory.AppKind.Apk, CleanUtil.getFileInfo(write(new File(dir, "b.apk"), 1).getPath(), false).category);
        assertEquals(FileCategory.AppKind.Other, CleanUtil.getFileInfo(write(new File(dir, "c"), 1).getPath(), false).category);
        String hidden = write(new File(dir, ".d.mp4"), 1).getPath();
        assertNull(CleanUtil.getFileInfo(hidden, false));
        assertEquals(FileCategory.AppKind.Video, CleanUtil.getFileInfo(hidden, true).category);
        assertNull(CleanUtil.getFileInfo(new File(dir, "gone.mp3").getPath(), true));
    }

    static class Recorder implements CleanUtil.CleanCallback {
        String message;
        long finished = -1;
        ArrayList<?> list;

        public void onCleanMessage(String msg) { message = msg; }
        public void onCleanFinished(long size) { finished = size; }
        public void onStateChanged(boolean appCanMove) { }
        public void onListLoaded(ArrayList<?> commons) { list = commons; }
    }

    @Test
    public void startCleanDeletesCacheAddsFreedBytesOrReportsMessage() throws IOException {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        PrefsUtil.putString("clean_last_time", CleanUtil.getCurrentDate());
        PrefsUtil.putLong("clean_size_today", 100);
        PrefsUtil.putLong("clean_size_total", 1000);
        File cached = write(new File(app.getCacheDir(), "img/x.tmp"), 300);

        Recorder first = new Recorder();
        CleanUtil.startClean(app, true, first);
        assertEquals(300, first.finished);
        assertTrue(first.list.contains("com.example.other"));
        assertFalse(cached.exists());
        assertEquals(400, PrefsUtil.getLong("clean_size_today", 0));
        assertEquals(1300, PrefsUtil.getLong("clean_size_total", 0));

        Recorder second = new Recorder();
        CleanUtil.startClean(app, true, second);
        assertEquals(-1, second.finished);
        assertTrue(second.message.length() > 0);
        assertEquals(1300, PrefsUtil.getLong("clean_size_total", 0));
    }

    @Test
    public void dialogWithoutCancelTextShowsOnlyOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] clicked = new boolean[1];
        Dialog dialog = CleanUtil.createDialog(activity, R.layout.dialog_common, "提示", "内容", "我知道了", null,
                new View.OnClickListener() {
                    public void onClick(View v) { clicked[0] = true; }
                }, null);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(clicked[0]);
    }
}
