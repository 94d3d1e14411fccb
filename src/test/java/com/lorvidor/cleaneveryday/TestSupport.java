/*
 * Helpers shared by the Robolectric tests. setUp sends every AsyncTask into the static tasks list
 * and resets app-wide singletons. runTasks later plays that list back, draining the main looper
 * between steps. The file helpers make sized files, the install helpers register packages with
 * Robolectric's package manager, and the read helpers fetch list rows, counts and texts from
 * activities, dialogs and views. setUp has to run before an activity is built, or that activity's
 * AsyncTasks go to whatever executor was set before.
 */
package com.lorvidor.cleaneveryday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: files and packages made in the test, background work run by hand, screen reads. */
public final class TestSupport {
    /**
     * Static, so it outlives a single test. setUp clears it so that work left over from one test
     * never runs in the next.
     */
    static final List<Runnable> tasks = new ArrayList<>();

    /** Holds AsyncTasks back for runTasks, sets the ad flags and a fresh image loader (static, it outlives tests). */
    static Application setUp(boolean ads) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before the override, so work queued under an earlier test is dropped.
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PrefsUtil.init(app);
        AdConfig.init(app);
        // The same flag turns both the ads and the red feature on or off.
        AdConfig.setAdEnabled(ads);
        AdConfig.setRedEnabled(ads);
        // The main screen sets the image loader up before any cleaner opens.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        return app;
    }

    /** Runs the held background work and what it posts, until nothing is left. */
    static void runTasks() {
        // The first idle delivers main-thread posts that may queue tasks. After each task, idling
        // delivers its result, which may queue more, so the loop ends only when an idle leaves
        // nothing new.
        idle();
        while (!tasks.isEmpty()) {
            // Removing from the front runs tasks in the order they were executed.
            tasks.remove(0).run();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of size zero bytes under external storage. */
    public static File file(String path, long size) throws IOException {
        return file(new File(Environment.getExternalStorageDirectory(), path), size);
    }

    /**
     * Makes the missing parent folders. setLength then sets the file to exactly size bytes: 1500
     * gives a 1500-byte file of zeros, and an existing file is resized.
     */
    public static File file(File f, long size) throws IOException {
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    public static void install(String pkg) {
        install(pkg, pkg, 0, null);
    }

    /** A package named pkg whose app is labelled label. */
    static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager returns nonLocalizedLabel as the app's label, so screens show this
        // text.
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    public static void install(String pkg, String label, int flags, String apk) {
        PackageInfo info = packageInfo(pkg, label);
        info.applicationInfo.flags = flags;
        // The flags, such as FLAG_SYSTEM, and the APK path are stored as given, and a null apk
        // leaves sourceDir unset.
        info.applicationInfo.sourceDir = apk;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Row `position` of a list (headers not counted), made by the screen's own adapter. */
    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Header views come first in the adapter, so position 0 is the first data row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** Taps 确定 in the dialog shown last, then runs what it started. */
    static void confirm() {
        // The dialog shown last must contain dialog_ok.
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        runTasks();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of view id in an Activity, a Dialog or a View. */
    public static String text(Object root, int id) {
        // Any root that is neither an Activity nor a Dialog is cast to View, and the view found
        // must be a TextView, or the casts throw ClassCastException.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
