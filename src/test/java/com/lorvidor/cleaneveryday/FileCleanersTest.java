/*
 * Robolectric tests for the file cleaner screens. Each test creates files on external storage and
 * builds an activity, then runs the queued background tasks. It then drives the list, the
 * selection checkboxes, the title, the clean button and the confirm dialog. It checks which files
 * survive and whether the result fragment tagged cleanover appears with its count and screen name.
 * The shared tasks list lets a test run the scan and the delete one step at a time, so it can look
 * at the state between steps.
 */
package com.lorvidor.cleaneveryday;

import static android.os.Looper.getMainLooper;
import static com.lorvidor.cleaneveryday.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.fragment.FileManagerFragment;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.util.CleanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCleanersTest {
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; the big file screen lists only files strictly larger than
     * this.
     */
    private static final long MB10 = 10 * 1024 * 1024;

    @Test
    public void bigFilesAreListedSelectedAndDeleted() throws Exception {
        setUp(true);
        // One byte over the threshold is listed; the file of exactly 10485760 bytes is not, so the
        // boundary is exclusive.
        File big = file("Movies/big.bin", MB10 + 1);
        File exact = file("exact.bin", MB10);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        // Runs the scan task alone and steps the main looper, so the status line is read while the
        // scan result is still arriving, before runTasks drains the rest.
        assertTrue(scanningText(a, R.id.status_text).startsWith("正在扫描中:"));
        runTasks();
        assertEquals(1, count(a, R.id.file_list));
        assertEquals("big.bin", ((FileInfo) rowItem(a, 0)).name);
        row(a, R.id.file_list, 0).findViewById(R.id.select_check).performClick();
        assertEquals("已选择1个文件", text(a, R.id.tv_title));
        // With one row picked, the title counts 1 and the clean button carries that file's
        // formatted size.
        assertEquals("清理 " + CleanUtil.formatSize(MB10 + 1), text(a, R.id.clean_button));

        a.findViewById(R.id.clean_button).performClick();
        confirm();
        // Deletion happens only after confirmation, and the unlisted exact-size file is never
        // touched.
        assertFalse(big.exists());
        assertTrue(exact.exists());
        // Once the list is empty, the empty view shows its text, the result fragment is added,
        // select all hides and the red box shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_container).getVisibility());
        assertEquals("没有任何文档", text(a, R.id.empty_text));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("cleanover"));
        assertEquals(View.GONE, a.findViewById(R.id.cb_select_all).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mine_red_box_outlayer).getVisibility());
    }

    @Test
    public void eachKindIsListedSelectedAllAndDeleted() throws Exception {
        Application app = setUp(false);
        File apk = file("Download/app.apk", 2048);
        PackageInfo pkg = packageInfo("com.example.demo", "示例");
        pkg.versionName = "1.2";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg);
        File noVersion = file("Download/notes.apk", 1024);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(noVersion.getPath(),
                packageInfo("com.example.notes", "记事本"));
        // notes.txt matches none of the four screens, so no expected count includes it.
        file("notes.txt", 100);
        // Each entry holds the activity, the files it must list, its title id, its select-all id,
        // and the name the result fragment receives as param2.
        Object[][] screens = {
                {ApkManagerActivity.class, new File[]{apk, noVersion}, R.id.tv_title, R.id.cb_select_all, "ApkManagerFragment"},
                {PicManagerActivity.class, new File[]{file("DCIM/a.jpg", 300), file("b.png", 200)},
                        R.id.title, R.id.cancelAll, "PicManagerFragment"},
                {VideoManagerActivity.class, new File[]{file("Movies/c.mp4", 500)},
                        R.id.id_toolbar_title, R.id.id_check_all, "VideoManagerFragment"},
                {PackageManagerActivity.class, new File[]{file("d.zip", 10), file("e.rar", 10), file("f.7z", 10)},
                        R.id.title, R.id.cancelAll, "PackageManagerFragment"},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            FragmentActivity a = Robolectric.buildActivity((Class<FragmentActivity>) screen[0]).setup().get();
            File[] files = (File[]) screen[1];
            runTasks();
            assertEquals(files.length, count(a, R.id.file_list));
            // Row order of the two archives isn't fixed, so the names are compared as a set: label
            // plus space plus versionName when one is set, the label alone otherwise.
            if (screen[0] == ApkManagerActivity.class) {
                List<String> names = Arrays.asList(((FileInfo) rowItem(a, 0)).name, ((FileInfo) rowItem(a, 1)).name);
                assertTrue(names.contains("示例 1.2") && names.contains("记事本"));
            }
            CheckBox all = a.findViewById((Integer) screen[3]);
            all.performClick();
            // After select all, the box text turns to 取消 and the title counts every listed file.
            assertEquals("取消", all.getText().toString());
            assertEquals("已选择" + files.length + "个文件", text(a, (Integer) screen[2]));

            a.findViewById(R.id.clean_button).performClick();
            confirm();
            for (File f : files) {
                assertFalse(f.exists());
            }
            Fragment over = a.getSupportFragmentManager().findFragmentByTag("cleanover");
            assertEquals(screen[4], over.getArguments().getString("param2"));
            // param1 carries how many files were cleaned and param2 the screen's fragment name.
            assertEquals(files.length, over.getArguments().getLong("param1"));
            // Select all hides once the list has been emptied.
            assertEquals(View.GONE, all.getVisibility());
        }
    }

    @Test
    public void selectAllBoxAndTitleFollowTheSelection() throws Exception {
        setUp(false);
        file("a.bin", MB10 + 1);
        file("b.bin", MB10 + 2);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        runTasks();
        CheckBox all = a.findViewById(R.id.cb_select_all);

        // One of two rows selected leaves the box unchecked with text 全选; selecting the second row
        // checks it.
        row(a, R.id.file_list, 0).findViewById(R.id.select_check).performClick();
        assertFalse(all.isChecked());
        assertEquals("全选", all.getText().toString());
        assertEquals("已选择1个文件", text(a, R.id.tv_title));
        row(a, R.id.file_list, 1).findViewById(R.id.select_check).performClick();
        assertTrue(all.isChecked());
        assertEquals("取消", all.getText().toString());

        // Clicking the checked box clears every selection, which disables clean and hides the red
        // box.
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertFalse(a.findViewById(R.id.clean_button).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.mine_red_box_outlayer).getVisibility());

        // A delete that leaves a file listed leaves nothing selected on screen either.
        row(a, R.id.file_list, 0).findViewById(R.id.select_check).performClick();
        a.findViewById(R.id.clean_button).performClick();
        confirm();
        // Deleting one of two rows leaves one listed, and the title falls back to the screen name
        // instead of a count.
        assertEquals(1, count(a, R.id.file_list));
        assertEquals("大文件清理", text(a, R.id.tv_title));
        assertFalse(a.findViewById(R.id.clean_button).isEnabled());
    }

    @Test
    public void emptyScanWithAdsOffShowsTheResultPageButNoAdSlot() {
        setUp(false);
        PicManagerActivity a = Robolectric.buildActivity(PicManagerActivity.class).setup().get();
        runTasks();
        Fragment over = a.getSupportFragmentManager().findFragmentByTag("cleanover");
        // With no files, the result fragment appears straight after the scan with a count of 0,
        // and select all and header_right are both hidden.
        assertEquals(0, over.getArguments().getLong("param1"));
        assertEquals(View.GONE, a.findViewById(R.id.cancelAll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.header_right).getVisibility());
    }

    @Test
    public void aFailedDeleteLeavesTheFileListed() throws Exception {
        setUp(false);
        File gone = file("Movies/gone.mp4", 10);
        File kept = file("Movies/kept.mp4", 20);
        VideoManagerActivity a = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
        runTasks();
        ((CheckBox) a.findViewById(R.id.id_check_all)).performClick();
        // The file is removed behind the screen's back, so the screen's delete of it fails while
        // the delete of kept succeeds.
        assertTrue(gone.delete());

        a.findViewById(R.id.clean_button).performClick();
        confirm();
        assertFalse(kept.exists());
        // Only the file whose delete failed stays listed, no result fragment is added, and the
        // title returns to 视频清理.
        assertEquals(1, count(a, R.id.file_list));
        assertEquals(gone.getPath(), ((FileInfo) rowItem(a, 0)).path);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("cleanover"));
        assertEquals("视频清理", text(a, R.id.id_toolbar_title));
    }

    @Test
    public void bigFilesChangeInTheListOnlyWhenTheListIsTold() throws Exception {
        setUp(false);
        file("a.bin", MB10 + 1);
        file("b.bin", MB10 + 2);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // list is the view itself; its getCount reads the adapter the view holds at that moment.
        ListView list = a.findViewById(R.id.file_list);
        // The scan, then the delete, runs off the main thread; the list on screen keeps its count meanwhile.
        tasks.remove(0).run();
        // After only the scan task, the view and count still agree; the rows reach the list
        // through the main looper, which idle then runs.
        assertEquals(list.getCount(), count(a, R.id.file_list));
        idle();
        row(a, R.id.file_list, 0).findViewById(R.id.select_check).performClick();
        a.findViewById(R.id.clean_button).performClick();
        // Taps OK directly instead of confirm, so the delete task stays queued for the step below.
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        // Runs only the delete task, before its result reaches the main thread, and checks that
        // the view and count still agree.
        tasks.remove(0).run();
        assertEquals(list.getCount(), count(a, R.id.file_list));
        runTasks();
        // Draining the rest delivers the delete result; one of the two rows remains.
        assertEquals(1, list.getCount());
    }

    @Test
    public void leavingBeforeAnEmptyBigFileScanEndsIsQuiet() {
        setUp(false);
        ActivityController<FileManagerActivity> a = Robolectric.buildActivity(FileManagerActivity.class).setup();
        // Destroyed before any task runs; draining the queue afterwards must not throw when the
        // empty scan finishes for a screen that is gone.
        a.pause().stop().destroy();
        runTasks();
    }

    @Test
    public void theSharedBigFileScreenListsAgainAfterItsDestroy() throws Exception {
        setUp(false);
        file("a.bin", MB10 + 1);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        runTasks();
        // The fragment from getInstance is removed, which destroys its view, and then added back;
        // after the second runTasks the new view must list the file again.
        a.getSupportFragmentManager().beginTransaction().remove(FileManagerFragment.getInstance()).commitNow();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, FileManagerFragment.getInstance()).commitNow();
        runTasks();
        assertEquals(1, count(a, R.id.file_list));
    }

    /** Runs the scan alone and then the main thread until the status line shows it scanning. */
    private static String scanningText(Activity activity, int statusId) {
        tasks.remove(0).run();
        // At most 20 main-looper tasks are run, so a status that never shows ends the loop and the
        // caller's assertion fails instead of hanging.
        for (int i = 0; i < 20 && !text(activity, statusId).startsWith("正在扫描中:"); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        return text(activity, statusId);
    }

    private static Object rowItem(FragmentActivity a, int position) {
        // Reads through the adapter rather than the row view, so the FileInfo behind a row can be
        // checked.
        return ((android.widget.ListView) a.findViewById(R.id.file_list)).getAdapter().getItem(position);
    }
}
