/*
 * ScanTask builds two CleanGroups off the main thread, processes first and then caches.
 * onPostExecute stores them in groups, flattens their items into rows for a CleanItemAdapter
 * without uninstall buttons, and sums their sizes. The host must be SilverActivity, since the
 * total and the finished state are written into it.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.model.CleanGroup;
import com.lorvidor.cleaneveryday.model.CleanItem;
import com.lorvidor.cleaneveryday.util.CleanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 深度清理的扫描页：后台找出其他应用的运行进程(type 1)和各应用的缓存目录(type 2)，列出它们，
 * 扫描结束后把总大小交给 SilverActivity 的 cleanedSize，并让它的按钮改为清理。
 */
public class CleaningFragment extends Fragment {

    /**
     * Empty until a scan finishes; then index 0 holds the process group and index 1 the cache
     * group.
     */
    public List<CleanGroup> groups = new ArrayList<>();
    /**
     * The adapter's list, refilled in place from groups.
     */
    private final List<CleanItem> rows = new ArrayList<>();
    private TextView statusText;
    private BaseAdapter adapter;

    public static CleaningFragment newInstance() {
        return new CleaningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cleaning, container, false);
        statusText = view.findViewById(R.id.cleaning_status);
        ListView listView = view.findViewById(R.id.cleaning_list);
        adapter = new CleanItemAdapter(rows, false);
        listView.setAdapter(adapter);
        new ScanTask(getActivity().getApplicationContext()).execute();
        return view;
    }

    class ScanTask extends AsyncTask<Void, Void, List<CleanGroup>> {
        private final Context context;

        ScanTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<CleanGroup> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            CleanGroup processes = new CleanGroup(CleanGroup.TYPE_PROCESS);
            // A package that runs several processes is listed once, by the first of its processes
            // met.
            List<String> seen = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // The process's first package names the row and is the key used to skip
                // duplicates.
                String pkg = info.pkgList[0];
                if (pkg.equals(context.getPackageName()) || seen.contains(pkg)) {
                    continue;
                }
                seen.add(pkg);
                CleanItem item = describe(pm, pkg);
                item.packageName = pkg;
                // Robolectric's host answers null here; a phone gives one entry per pid
                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{info.pid});
                // getTotalPss is in kilobytes, and times 1024 gives bytes; for example, 2048 KB
                // becomes 2,097,152.
                item.size = memory != null ? memory[0].getTotalPss() * 1024L : 0;
                // The key is the map's current size, so keys run 0, 1, 2 in insertion order.
                processes.getItems().put(processes.getItems().size(), item);
            }

            CleanGroup caches = new CleanGroup(CleanGroup.TYPE_CACHE);
            // This app's internal cache directory is listed under its own name.
            addCache(caches, describe(pm, context.getPackageName()), context.getCacheDir());
            // Each folder under Android/data on external storage is named after a package; the
            // result is null when the folder is missing or unreadable.
            File[] dataDirs = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
            if (dataDirs != null) {
                for (File dir : dataDirs) {
                    // The folder name is used as the package name; one that matches no installed
                    // app shows the name itself with the trash icon.
                    addCache(caches, describe(pm, dir.getName()), new File(dir, "cache"));
                }
            }

            List<CleanGroup> result = new ArrayList<>();
            result.add(processes);
            result.add(caches);
            return result;
        }

        private CleanItem describe(PackageManager pm, String pkg) {
            CleanItem item = new CleanItem();
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                item.name = pm.getApplicationLabel(info).toString();
                item.icon = pm.getApplicationIcon(info);
            } catch (PackageManager.NameNotFoundException e) {
                item.name = pkg;
                item.icon = context.getResources().getDrawable(R.drawable.trash);
            }
            return item;
        }

        private void addCache(CleanGroup group, CleanItem item, File dir) {
            item.size = sizeOf(dir);
            // Empty or unreadable caches are left out, and the path is kept only for listed items.
            if (item.size > 0) {
                item.path = dir.getAbsolutePath();
                group.getItems().put(group.getItems().size(), item);
            }
        }

        private long sizeOf(File file) {
            File[] children = file.listFiles();
            // listFiles is null for a plain file and for an unreadable directory, and such a
            // directory counts as 0.
            if (children == null) {
                return file.isFile() ? file.length() : 0;
            }
            long size = 0;
            for (File child : children) {
                // For example, a folder with a 100-byte file and a subfolder holding a 50-byte
                // file gives 150.
                size += sizeOf(child);
            }
            return size;
        }

        @Override
        protected void onPostExecute(List<CleanGroup> result) {
            // Runs on the main thread, so rows and the adapter change together.
            groups = result;
            long total = 0;
            rows.clear();
            for (CleanGroup group : groups) {
                rows.addAll(group.getItems().values());
                // The status line and the activity both get the sum of every group's getSize.
                total += group.getSize();
            }
            adapter.notifyDataSetChanged();
            statusText.setText("发现 " + CleanUtil.formatSize(total));
            SilverActivity activity = (SilverActivity) getActivity();
            activity.cleanedSize = total;
            // Tells the host that the scan is done, passing 一键清理 as the next label.
            activity.setScanFinished("一键清理");
        }
    }
}
