/*
 * Exercises the toolbox screens: music cleaning over a SQLite-backed MediaStore provider, the
 * notification cleaner with and without listener access, and the file browser. Songs go into Media
 * through the content resolver, and files of the same size are made on external storage. The scans
 * and deletes held by TestSupport are run by hand, so a test can look at the list between a
 * background step and its main-thread result. Listener access is granted through a secure setting,
 * and notifications are fed to the listener's shadow before the activity is built.
 */
package com.lorvidor.cleaneveryday;

import static android.os.Looper.getMainLooper;
import static com.lorvidor.cleaneveryday.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.fragment.AcccessPermissionFragment;
import com.lorvidor.cleaneveryday.fragment.MusicManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolboxScreensTest {

    /** MediaStore as the app queries it: one table that honours projection, selection and order. */
    public static class Media extends ContentProvider {
        /**
         * Made in onCreate, so each provider instance starts with an empty files table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which disappears with the provider.
            db = SQLiteDatabase.create(null);
            // Holds the MediaStore columns the tests insert, plus date_modified, title and
            // mime_type.
            db.execSQL("create table files (_id integer primary key, _data text, _size integer,"
                    + " date_modified integer, duration integer, title text, mime_type text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every MediaStore URI reads this one table with the caller's
            // projection, selection, arguments and order.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes nothing and reports 0 rows. The delete test checks the files on disk and the
            // list count instead.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The size is the file's current length, and the duration is in milliseconds.
     */
    private static void song(Application app, File file, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, duration);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void songsAreListedLargestFirstWithDurationsAndDeleted() throws Exception {
        Application app = setUp(false);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File small = file("Music/small.mp3", 3000);
        File large = file("Music/large.mp3", 5000);
        // 185000 ms shows as 03:05 and 65000 ms as 01:05. The larger file is listed first even
        // though its song is shorter.
        song(app, small, 185000);
        song(app, large, 65000);
        MusicManagerActivity a = Robolectric.buildActivity(MusicManagerActivity.class).setup().get();
        runTasks();

        assertEquals(2, count(a, R.id.apk_list_view));
        View first = row(a, R.id.apk_list_view, 0);
        assertEquals("large.mp3", ((TextView) first.findViewById(R.id.ad_name)).getText().toString());
        assertEquals("01:05", ((TextView) first.findViewById(R.id.ad_detail)).getText().toString());
        View second = row(a, R.id.apk_list_view, 1);
        assertEquals("03:05", ((TextView) second.findViewById(R.id.ad_detail)).getText().toString());

        // Checking one row puts the selection count in the title.
        first.findViewById(R.id.delete_checkbox).performClick();
        assertEquals("已选择1首歌曲", text(a, R.id.tv_title));
        // Delete asks for confirmation, and confirm taps dialog_ok and runs the queued work, so
        // only the checked file goes.
        a.findViewById(R.id.deletebutton).performClick();
        confirm();
        assertFalse(large.exists());
        assertTrue(small.exists());
        assertEquals(1, count(a, R.id.apk_list_view));
        // With nothing selected, the title goes back to the screen's name and the delete button is
        // disabled.
        assertEquals("音乐清理", text(a, R.id.tv_title));
        assertFalse(a.findViewById(R.id.deletebutton).isEnabled());
    }

    @Test
    public void songsChangeInTheListOnlyWhenTheListIsTold() throws Exception {
        Application app = setUp(false);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        song(app, file("Music/a.mp3", 3000), 1000);
        song(app, file("Music/b.mp3", 5000), 1000);
        MusicManagerActivity a = Robolectric.buildActivity(MusicManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.apk_list_view);
        // The scan, then the delete, runs off the main thread; the list on screen keeps its count meanwhile.
        tasks.remove(0).run();
        assertEquals(list.getCount(), count(a, R.id.apk_list_view));
        // Idling delivers the scan result on the main thread, where the list is told.
        idle();
        row(a, R.id.apk_list_view, 0).findViewById(R.id.delete_checkbox).performClick();
        a.findViewById(R.id.deletebutton).performClick();
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        // Only the delete task runs, so the adapter must again still match the ListView until its
        // result is posted.
        tasks.remove(0).run();
        assertEquals(list.getCount(), count(a, R.id.apk_list_view));
        runTasks();
        // The delete result has now been delivered, leaving one song.
        assertEquals(1, list.getCount());
    }

    @Test
    public void leavingBeforeTheSongScanEndsIsQuiet() throws Exception {
        Application app = setUp(false);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        song(app, file("Music/a.mp3", 3000), 1000);
        ActivityController<MusicManagerActivity> a = Robolectric.buildActivity(MusicManagerActivity.class).setup();
        // The screen is destroyed before the held scan runs. Delivering the scan's result
        // afterwards must not throw.
        a.pause().stop().destroy();
        runTasks();
    }

    @Test
    public void theSharedSongScreenListsAgainAfterItsDestroy() throws Exception {
        Application app = setUp(false);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        song(app, file("Music/a.mp3", 3000), 1000);
        MusicManagerActivity a = Robolectric.buildActivity(MusicManagerActivity.class).setup().get();
        runTasks();
        // getInstance serves both transactions, so the same fragment is removed and added again,
        // and its new scan must fill the list again.
        a.getSupportFragmentManager().beginTransaction().remove(MusicManagerFragment.getInstance()).commitNow();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, MusicManagerFragment.getInstance()).commitNow();
        runTasks();
        assertEquals(1, count(a, R.id.apk_list_view));
    }

    @Test
    public void withoutAccessThePermissionPageOpensTheListenerSetting() {
        Application app = setUp(false);
        NotificationManagerActivity a = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        // Without listener access, the activity shows the permission fragment.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.full_fragment) instanceof AcccessPermissionFragment);

        a.findViewById(R.id.btn_open_access).performClick();
        // The button opens the system page where notification listener access is granted.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withAccessTheHeldNotificationsAreListedAndCleared() {
        Application app = setUp(false);
        // Listing the service's flattened component name in enabled_notification_listeners grants
        // it access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanService.class).flattenToString());
        NotificationCleanService service = Robolectric.setupService(NotificationCleanService.class);
        service.onListenerConnected();
        // One with a title, one with text alone, one with neither
        Notification.Builder[] held = {new Notification.Builder(app, "chat").setContentTitle("新消息"),
                new Notification.Builder(app, "chat").setContentText("晚上好"), new Notification.Builder(app, "chat")};
        // Each is added under one package with id i, so all three stay active side by side.
        for (int i = 0; i < held.length; i++) {
            ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification("com.example.chat", i,
                    held[i].setSmallIcon(android.R.drawable.sym_def_app_icon).build());
        }
        NotificationManagerActivity a = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();

        ListView list = a.findViewById(R.id.notification_list);
        // Each item is the package, two spaces and the title, else the text, else the package
        // alone.
        assertEquals(Arrays.asList("com.example.chat  新消息", "com.example.chat  晚上好", "com.example.chat"), items(list));
        a.findViewById(R.id.btn_clean_notification).performClick();
        shadowOf(getMainLooper()).idle();
        // The clean removes every held notification from the listener.
        assertEquals(0, service.getActiveNotifications().length);
        Fragment over = a.getSupportFragmentManager().findFragmentByTag("cleanover");
        // param1 carries the count cleared, 3 here, and param2 names the fragment that asked.
        assertEquals(3, over.getArguments().getLong("param1"));
        assertEquals("NotificationManagerFragment", over.getArguments().getString("param2"));
        service.onListenerDisconnected();
    }

    private static List<String> items(ListView list) {
        // Collects each adapter item's toString in order, so whole lists can be compared.
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ret.add(list.getAdapter().getItem(i).toString());
        }
        return ret;
    }

    @Test
    public void fileBrowserOpensFoldersFirstAndStepsBack() throws Exception {
        setUp(false);
        File root = Environment.getExternalStorageDirectory();
        // Folders come before files, each group sorted by name with folders given a trailing
        // slash: b_dir/, c_dir/, then a.txt.
        file("b_dir/inner.txt", 1);
        file("a.txt", 1);
        new File(root, "c_dir").mkdirs();
        FileBrowser a = Robolectric.buildActivity(FileBrowser.class).setup().get();
        ListView list = a.findViewById(R.id.browser_list);
        assertEquals(Arrays.asList("b_dir/", "c_dir/", "a.txt"), items(list));

        // Position 0 is b_dir, so the path line shows that folder and the list shows only
        // inner.txt.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(root, "b_dir").getPath(), text(a, R.id.browser_path));
        assertEquals(Arrays.asList("inner.txt"), items(list));
        // Back from a subfolder returns to its parent and that parent's three entries.
        a.onBackPressed();
        assertEquals(root.getPath(), text(a, R.id.browser_path));
        assertEquals(3, items(list).size());
        // Back at the root finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
