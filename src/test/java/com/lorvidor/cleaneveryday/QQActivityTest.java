/*
 * Drives the QQ cleaning screen and its per-category detail screen against files created on
 * external storage. A scan must fill five category rows and a total in the header. A detail screen
 * opened from a row works only on that row's files, exporting or deleting them. The main clean
 * button deletes only the "running files" category. Both the detail delete and the main clean add
 * to the same today and total counters in PrefsUtil, and each run ends on the result page.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.confirm;
import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static com.lorvidor.cleaneveryday.TestSupport.latestDialog;
import static com.lorvidor.cleaneveryday.TestSupport.row;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static com.lorvidor.cleaneveryday.WeChatActivityTest.resultPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** QQ清理与其明细。 */
@RunWith(RobolectricTestRunner.class)
public class QQActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp(false);
        // AsyncTask work runs inline, so a scan finishes inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private QQActivity open() {
        QQActivity activity = Robolectric.buildActivity(QQActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicking row i must start QQDetailActivity; that exact intent, pulled from the application's
     * queue, is then used to build the detail screen.
     */
    private QQDetailActivity openRow(QQActivity activity, int i) {
        row(activity, R.id.list_category, i).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QQDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QQDetailActivity.class, intent).setup().get();
    }

    @Test
    public void scanFillsRowsDetailsWorkOnTheirRowAndCleanDeletesRunningFiles() throws IOException {
        install("com.tencent.mobileqq");
        File cache = file("tencent/MobileQQ/diskcache/c1", 1000);
        File pic = file("tencent/MobileQQ/photo/p.jpg", 300);
        file("tencent/MobileQQ/12345/ptt/v.amr", 400);
        file("tencent/MobileQQ/shortvideo/m.mp4", 500);
        // "Tencent" with a capital T is a separate directory from "tencent"; the received files
        // sit there.
        File pdf = file("Tencent/QQfile_recv/doc.pdf", 600);
        File zip = file("Tencent/QQfile_recv/x.zip", 200);
        QQActivity activity = open();

        String[] titles = {"运行文件", "图片文件", "语音文件", "聊天视频", "接收的文件"};
        // The received row sums both files in QQfile_recv: 600 + 200 = 800.
        long[] sizes = {1000, 300, 400, 500, 800};
        for (int i = 0; i < 5; i++) {
            View row = row(activity, R.id.list_category, i);
            assertEquals(titles[i], text(row, R.id.title));
            assertEquals(CleanUtil.formatSize(sizes[i]), text(row, R.id.clean_size));
            assertEquals(View.VISIBLE, row.findViewById(R.id.layout_clean_item).getVisibility());
        }
        // The total is 1000 + 300 + 400 + 500 + 800 = 3000 B, and 3000 / 1024 ≈ 2.93, shown as the
        // number "2.93" with the unit "KB" in a separate view.
        assertEquals("2.93", text(activity, R.id.value));
        assertEquals("KB", text(activity, R.id.unit));

        QQDetailActivity voice = openRow(activity, 2);
        assertEquals("语音文件", text(voice, R.id.title));
        // The voice category offers no export and shows its tips view instead.
        assertEquals(View.GONE, voice.findViewById(R.id.bottom_export_button).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_tips_view).getVisibility());

        QQDetailActivity received = openRow(activity, 4);
        assertEquals(View.VISIBLE, received.findViewById(R.id.bottom_export_button).getVisibility());
        AdapterView<?> grid = received.findViewById(R.id.picture_detali_view);
        assertEquals(2, grid.getAdapter().getCount());
        received.findViewById(R.id.select_button).performClick();
        // Selecting all of the received files puts their 800 B into the delete button's label.
        assertEquals(app.getString(R.string.delete_trash, "800B"), text(received, R.id.bottom_delete_button));
        received.findViewById(R.id.bottom_export_button).performClick();
        confirm();
        // Export copies into storage/QQfile_export under external storage, keeping each file's
        // size.
        File exported = new File(Environment.getExternalStorageDirectory(), "storage/QQfile_export");
        assertEquals(600, new File(exported, "doc.pdf").length());
        assertEquals(200, new File(exported, "x.zip").length());
        received.findViewById(R.id.bottom_delete_button).performClick();
        // Deleting needs the confirmation dialog's OK button.
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(pdf.exists() || zip.exists());
        // The grid's list changes only on the main thread.
        assertEquals(2, grid.getAdapter().getCount());
        idle();
        // Only after idle do the deleted 800 bytes show up in today's counter and the last-clean
        // date.
        assertEquals(800, PrefsUtil.getLong("qqclean_size_today", 0));
        assertEquals(CleanUtil.getCurrentDate(), PrefsUtil.getString("qqclean_last_time", ""));
        assertTrue(received.isFinishing());

        // The main clean removes only the running files; the picture stays. Today goes from 800 to
        // 1800 with the 1000-byte cache, and the total also reads 1800.
        activity.findViewById(R.id.clean).performClick();
        idle();
        assertFalse(cache.exists());
        assertTrue(pic.exists());
        assertEquals(1800, PrefsUtil.getLong("qqclean_size_today", 0));
        assertEquals(1800, PrefsUtil.getLong("qqclean_size_total", 0));
        // The result page reports only this clean's 1000 bytes, not the detail screen's 800.
        assertTrue(text(resultPage(activity, "qq"), R.id.size_text).contains(CleanUtil.formatSize(1000)));
    }

    @Test
    public void withoutQqOrItsFilesTheResultPageShowsAndTheHeaderKeepsNumberAndUnitApart() throws IOException {
        // Without the package installed, a toast says so and the screen goes straight to the
        // result page.
        QQActivity missing = open();
        assertEquals("未安装QQ！", ShadowToast.getTextOfLatestToast());
        assertEquals("手机已经很干净了", text(resultPage(missing, "qq"), R.id.size_text));

        install("com.tencent.mobileqq");
        QQActivity empty = open();
        // Installed but with nothing found, the header reads "0" with unit "B", and both the scan
        // and clean layouts are hidden.
        assertEquals("0", text(empty, R.id.value));
        assertEquals("B", text(empty, R.id.unit));
        assertEquals(View.GONE, empty.findViewById(R.id.layout_scan).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layout_clean).getVisibility());

        // Only received files found: the list stays, not the nothing-found page.
        file("Tencent/QQfile_recv/doc.pdf", 600);
        // One received file is enough to keep the list, so no fragment tagged "qq" is added.
        assertNull(open().getSupportFragmentManager().findFragmentByTag("qq"));
    }
}
