/*
 * Drives the WeChat cleaning screen and its detail screen through Robolectric, with files of known
 * sizes placed under the WeChat folders, and checks the rows, sizes, deletion, export and the
 * preference counters that cleaning updates. Each test builds a screen with open(), which also
 * idles the main looper so that scan results reach the views before any check. Cleaning and
 * deleting are expected to add to wechatclean_size_today and wechatclean_size_total and to store
 * the day in wechatclean_last_time. The last test covers the ad entry on four screens, first with
 * ads off and then with red-packet ads on.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.confirm;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static com.lorvidor.cleaneveryday.TestSupport.latestDialog;
import static com.lorvidor.cleaneveryday.TestSupport.row;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** 微信清理与其明细，以及四个界面的广告入口。 */
@RunWith(RobolectricTestRunner.class)
public class WeChatActivityTest {
    /**
     * Path prefix for WeChat data; the xlog and crash files placed directly under it are expected
     * in the first row, 运行文件.
     */
    static final String MM = "tencent/MicroMsg/";
    /**
     * An account folder named by 32 hex digits; the sns, image2, voice2 and video folders under it
     * feed the other four rows.
     */
    static final String ACCOUNT = MM + "0123456789abcdef0123456789abcdef/";
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp(false);
        // 扫描与清理的 AsyncTask 在调用处直接跑完，结果随主线程空转送出
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Fails with an assertion rather than a NullPointerException when no fragment carries the tag,
     * then returns that fragment's root view; the cleaning screen is expected to add its result
     * page under the tag "wechat".
     */
    static View resultPage(FragmentActivity activity, String tag) {
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Creates, starts and resumes the screen, then idles the main looper so the scan's posted
     * results are shown before the caller checks anything.
     */
    private WeChatActivity open() {
        WeChatActivity activity = Robolectric.buildActivity(WeChatActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void withoutWeChatSaysSoAndShowsTheEmptyResultPage() {
        // With no WeChat package installed, the screen is expected to skip scanning, warn by toast
        // and go straight to the empty result page.
        WeChatActivity activity = open();
        assertEquals("未安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.scanning_layout).getVisibility());
        assertEquals("手机已经很干净了", text(resultPage(activity, "wechat"), R.id.size_text));
    }

    @Test
    public void scanFillsFiveRowsCleanDeletesTheCheckedTwoAndReopeningSkipsTheScan() throws IOException {
        install("com.tencent.mm");
        File log = TestSupport.file(MM + "xlog/a.xlog", 100);
        File sns = TestSupport.file(ACCOUNT + "sns/snsb_1", 200);
        File pic = TestSupport.file(ACCOUNT + "image2/ab/p.jpg", 300);
        File voice = TestSupport.file(ACCOUNT + "voice2/v.amr", 400);
        File video = TestSupport.file(ACCOUNT + "video/m.mp4", 1000);
        // A prior total of 50 shows that cleaning adds to the stored total rather than replacing
        // it.
        PrefsUtil.putLong("wechatclean_size_total", 50);
        WeChatActivity activity = open();

        // Row order is fixed: run files, moments cache, pictures, voice, video, each showing the
        // size of its single file.
        long[] sizes = {100, 200, 300, 400, 1000};
        String[] titles = {"运行文件", "朋友圈缓存", "图片文件", "语音文件", "聊天视频"};
        for (int i = 0; i < 5; i++) {
            View row = row(activity, R.id.list, i);
            assertEquals(titles[i], text(row, R.id.title));
            assertEquals(CleanUtil.formatSize(sizes[i]), text(row, R.id.size_text));
            assertEquals(View.VISIBLE, row.findViewById(R.id.divider).getVisibility());
        }
        // The header sums all five rows: 100+200+300+400+1000 = 2000 bytes, and 2000/1024 ≈ 1.953,
        // shown as 1.95 with the unit KB in a separate view.
        assertEquals("1.95", text(activity, R.id.size_value));
        assertEquals("KB", text(activity, R.id.content_summary));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // Only the first two rows are checked by default, so clean removes the log and the moments
        // file (100+200 = 300 bytes) and keeps the rest; today becomes 300 and the total 50+300 =
        // 350.
        activity.findViewById(R.id.clean_button).performClick();
        idle();
        assertFalse(log.exists() || sns.exists());
        assertTrue(pic.exists() && voice.exists() && video.exists());
        assertEquals(300, PrefsUtil.getLong("wechatclean_size_today", 0));
        assertEquals(350, PrefsUtil.getLong("wechatclean_size_total", 0));
        // The first clean stores its day, so that 今日清理 restarts on the next.
        assertEquals(CleanUtil.getCurrentDate(), PrefsUtil.getString("wechatclean_last_time", ""));
        assertTrue(text(resultPage(activity, "wechat"), R.id.size_text).contains("300B"));

        // A second screen opened after a clean is expected to skip scanning and show the result
        // page at once, with the pictures row at 0B even though p.jpg still exists.
        WeChatActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.scanning_layout).getVisibility());
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("wechat"));
        assertEquals("0B", text(row(again, R.id.list, 2), R.id.size_text));
    }

    @Test
    public void uncheckedRowsKeepTheirFilesAndNoCheckedRowDisablesClean() throws IOException {
        install("com.tencent.mm");
        File log = TestSupport.file(MM + "crash/c.txt", 100);
        File sns = TestSupport.file(ACCOUNT + "sns/s", 200);
        WeChatActivity activity = open();
        View clean = activity.findViewById(R.id.clean_button);
        // Rows 0 and 1 start checked. Unchecking row 0 leaves one checked, so clean stays enabled;
        // unchecking row 1 as well leaves none and disables it; checking row 1 again enables it.
        row(activity, R.id.list, 0).findViewById(R.id.check_icon).performClick();
        assertTrue(clean.isEnabled());
        row(activity, R.id.list, 1).findViewById(R.id.check_icon).performClick();
        assertFalse(clean.isEnabled());
        row(activity, R.id.list, 1).findViewById(R.id.check_icon).performClick();
        assertTrue(clean.isEnabled());

        // Only the moments file is checked, so the crash log survives and today's count is its 200
        // bytes.
        clean.performClick();
        idle();
        assertTrue(log.exists());
        assertFalse(sns.exists());
        assertEquals(200, PrefsUtil.getLong("wechatclean_size_today", 0));
    }

    @Test
    public void detailSelectsDeletesAfterConfirmAndExports() throws IOException {
        install("com.tencent.mm");
        File first = TestSupport.file(ACCOUNT + "image2/a.jpg", 300);
        File second = TestSupport.file(ACCOUNT + "image2/b.png", 600);
        WeChatActivity list = open();
        // Only pictures found: the list stays, not the nothing-found page.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("wechat"));
        // Tapping the pictures row should start the detail screen; the started intent is reused,
        // so the detail screen gets the same extras.
        row(list, R.id.list, 2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        WeChatDetailActivity detail = Robolectric.buildActivity(WeChatDetailActivity.class, intent).setup().get();
        assertEquals("图片文件", text(detail, R.id.tv_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_export).getVisibility());

        AdapterView<?> grid = detail.findViewById(R.id.messagefilegrid);
        Adapter files = grid.getAdapter();
        assertEquals(2, files.getCount());
        // The grid's order is not assumed; the index of the 600-byte file is found from its
        // FileInfo.
        int big = ((com.lorvidor.cleaneveryday.model.FileInfo) files.getItem(0)).size == 600 ? 0 : 1;
        files.getView(big, null, grid).findViewById(R.id.file_checkbox).performClick();
        TextView delete = detail.findViewById(R.id.tv_delete);
        assertTrue(delete.isEnabled());
        // The delete label carries the total size of the checked files, here 600B.
        assertEquals(app.getString(R.string.delete_trash, "600B"), delete.getText().toString());

        // Delete first asks for confirmation, and the dialog title carries the number of checked
        // files, 1.
        delete.performClick();
        assertEquals(app.getString(R.string.sure_delete, 1),
                text(latestDialog(), R.id.dialog_title));
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(second.exists());
        // The grid's list changes only on the main thread.
        assertEquals(2, files.getCount());
        // After idling, the grid drops the deleted file, both counters hold 600 and the day is
        // stored; since nothing is left checked, the delete button is disabled and reads 0B.
        idle();
        assertEquals(1, files.getCount());
        assertEquals(600, PrefsUtil.getLong("wechatclean_size_today", 0));
        assertEquals(600, PrefsUtil.getLong("wechatclean_size_total", 0));
        assertEquals(CleanUtil.getCurrentDate(), PrefsUtil.getString("wechatclean_last_time", ""));
        assertFalse(delete.isEnabled());
        assertEquals(app.getString(R.string.delete_trash, "0B"), delete.getText().toString());

        // Select all checks the one remaining file, 300B, and the same control then reads 取消.
        detail.findViewById(R.id.checkbox_select_all).performClick();
        assertEquals("取消", text(detail, R.id.checkbox_select_all));
        assertEquals(app.getString(R.string.delete_trash, "300B"), delete.getText().toString());
        // Export copies the checked file into wechatfile_export under external storage and leaves
        // the original in place. The result dialog's message takes 1, 1, the folder and 0 as its
        // arguments, and the dialog has no cancel button.
        detail.findViewById(R.id.tv_export).performClick();
        confirm();
        String dir = Environment.getExternalStorageDirectory() + "/storage/wechatfile_export/";
        assertEquals(300, new File(dir, "a.jpg").length());
        assertTrue(first.exists());
        assertEquals(app.getString(R.string.export_result_success, 1, 1, dir, 0),
                text(latestDialog(), R.id.dialog_message));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.dialog_cancel).getVisibility());
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second delete on the same screen adds only its own size.
        delete.performClick();
        // The total goes from 600 to 600+300 = 900, and with its last file deleted the detail
        // screen is expected to finish.
        confirm();
        assertFalse(first.exists());
        assertEquals(900, PrefsUtil.getLong("wechatclean_size_total", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void adEntriesHideWhileOffAndOpenTheRedUrlInsideOrOutside() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // Both detail screens take their category from the title extra.
        Intent title = new Intent().putExtra("title", "图片文件");
        Activity[] screens = {
                open(),
                Robolectric.buildActivity(QQActivity.class).setup().get(),
                Robolectric.buildActivity(WeChatDetailActivity.class, title).setup().get(),
                Robolectric.buildActivity(QQDetailActivity.class, title).setup().get()};
        // Each screen has its own entry view and hidden state: the two list screens use INVISIBLE,
        // which keeps the entry's space, and the two detail screens use GONE.
        int[] entries = {R.id.btn_ad, R.id.ad_btn, R.id.iv_float_window, R.id.ad_bar_btn};
        int[] hidden = {View.INVISIBLE, View.INVISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < 4; i++) {
            assertEquals(hidden[i], screens[i].findViewById(entries[i]).getVisibility());
        }

        // Fresh screens are built after the flags change, and only these are checked for visible
        // entries.
        AdConfig.setAdEnabled(true);
        AdConfig.setRedEnabled(true);
        AdConfig.setRedUrl("https://red.example/a");
        Activity[] shown = {
                Robolectric.buildActivity(WeChatActivity.class).setup().get(),
                Robolectric.buildActivity(QQActivity.class).setup().get(),
                Robolectric.buildActivity(WeChatDetailActivity.class, title).setup().get(),
                Robolectric.buildActivity(QQDetailActivity.class, title).setup().get()};
        for (int i = 0; i < 4; i++) {
            View entry = shown[i].findViewById(entries[i]);
            assertEquals(View.VISIBLE, entry.getVisibility());
            // Each entry is clicked twice. With redOutside false, the URL opens in WebViewActivity
            // under the _url extra; with it true, it goes out as an ACTION_VIEW intent whose data
            // is the URL.
            AdConfig.setRedOutside(false);
            entry.performClick();
            Intent inside = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), inside.getComponent().getClassName());
            assertEquals("https://red.example/a", inside.getStringExtra("_url"));
            AdConfig.setRedOutside(true);
            entry.performClick();
            Intent outside = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("https://red.example/a", outside.getDataString());
        }
    }
}
