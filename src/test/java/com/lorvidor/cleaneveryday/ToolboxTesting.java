package com.lorvidor.cleaneveryday;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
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

/**
 * What the toolbox tests share: files on external storage, and the screens' background work held
 * back and run by hand.
 */
class ToolboxTesting {
    static final List<Runnable> tasks = new ArrayList<>();

    static Application setUp(boolean ads) {
        Application app = RuntimeEnvironment.getApplication();
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PrefsUtil.init(app);
        AdConfig.init(app);
        AdConfig.setAdEnabled(ads);
        AdConfig.setRedEnabled(ads);
        // The home screen sets the image loader up before any cleaner opens.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        return app;
    }

    /** Runs the held background work and what it posts, until nothing is left. */
    static void runTasks() {
        shadowOf(getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Runs the scan alone and then the main thread until the status line shows it scanning. */
    static String scanningText(Activity activity, int statusId) {
        tasks.remove(0).run();
        for (int i = 0; i < 20 && !text(activity, statusId).startsWith("正在扫描中:"); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        return text(activity, statusId);
    }

    static File file(String path, long size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** Taps 确定 in the dialog shown last, then runs the delete. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        runTasks();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
