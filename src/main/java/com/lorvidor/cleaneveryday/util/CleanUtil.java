/*
 * Static helpers shared by the clean pages: size, date and duration formatting, per-day and total
 * counters kept through PrefsUtil, and coloured highlighting of numbers. They also build dialogs,
 * read memory and storage, delete, copy and classify files, and run the one-tap clean. startClean
 * ties several together: it kills background processes, deletes this app's cache files through
 * deleteFile, measures the bytes freed and records them with addToCounters. No method keeps state
 * of its own; all persisted values live in preferences.
 */
package com.lorvidor.cleaneveryday.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 清理相关的公用方法：大小/日期格式化、计数、文件、对话框、内存存储信息和一键加速。
 */
public class CleanUtil {

    /**
     * 一键加速的回报。onListLoaded 给出要结束的应用包名，onStateChanged 表示是否有可结束的应用，
     * 结束时 onCleanFinished 给出释放的字节数；没有可释放的时 onCleanMessage 给出提示。
     */
    public interface CleanCallback {
        void onCleanMessage(String msg);

        void onCleanFinished(long size);

        void onStateChanged(boolean hasAppsToStop);

        /**
         * Receives the package names from startClean as an ArrayList of String.
         */
        void onListLoaded(ArrayList<?> packageNames);
    }

    /**
     * The index into this array is how many times the size was divided by 1024; TB is the cap.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 返回 [单位, 数值]，如 1536 得到 ["KB", "1.50"]；1024 以下是整数字节。
     */
    public static ArrayList<String> formatSizeParts(long size) {
        double value = size;
        int unit = 0;
        // Stops at TB, so 2048 TB still prints in TB, as "2048.00"; negative sizes are never
        // divided and print as raw bytes.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        ArrayList<String> ret = new ArrayList<>();
        ret.add(UNITS[unit]);
        // Locale.US keeps a dot as the decimal mark, which the number pattern in highlightText
        // expects.
        ret.add(unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.2f", value));
        return ret;
    }

    public static String formatSize(long size) {
        ArrayList<String> parts = formatSizeParts(size);
        // Value then unit with no space, such as "1.50KB".
        return parts.get(1) + parts.get(0);
    }

    public static String getCurrentDate() {
        // The day key that addToCounters uses to detect a new day, in the device's default time
        // zone.
        return formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String formatDate(long time, String pattern) {
        // Creates a new formatter on each call, since SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 毫秒时长显示为 mm:ss，一小时以上为 h:mm:ss。
     */
    public static String formatDuration(int duration) {
        // Sub-second parts are dropped: 3725000 ms is 1 h 2 min 5 s, giving "1:02:05", and 65000
        // ms gives "01:05".
        int seconds = duration / 1000;
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * n 加到 tag+"clean_num_today" 与 tag+"clean_num_total"；日期(tag+"clean_last_time")变了先把今日清零。
     */
    public static void recordCleanCount(long n, String tag) {
        // The count prefix and the date key both carry the tag, so each tag keeps its own
        // counters.
        addToCounters(tag + "clean_num", tag + "clean_last_time", n);
    }

    private static void addToCounters(String prefix, String dateKey, long n) {
        // The total grows on every call, regardless of the date.
        PrefsUtil.putLong(prefix + "_total", PrefsUtil.getLong(prefix + "_total", 0L) + n);
        String today = getCurrentDate();
        // A stored date other than today means a new day, so today is stored and the daily count
        // restarts from 0 before adding. For example, a daily count of 7 from yesterday and n = 3
        // today leave the daily count at 3.
        if (!today.equals(PrefsUtil.getString(dateKey, ""))) {
            PrefsUtil.putString(dateKey, today);
            PrefsUtil.putLong(prefix + "_today", 0L);
        }
        PrefsUtil.putLong(prefix + "_today", PrefsUtil.getLong(prefix + "_today", 0L) + n);
    }

    /**
     * 距上次清理(pref "clear_date")的毫秒数。
     */
    public static long getTimeSinceLastClean(long now) {
        // With no stored date, the default of 0 makes the result equal to now itself.
        return now - PrefsUtil.getLong("clear_date", 0L);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all.
        return info != null && info.isConnected();
    }

    public static String readAssetText(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads as UTF-8, and each line gets a trailing newline. On an IOException, the text
            // read so far is returned rather than an error.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 标出大小(数字及单位)。
     */
    public static SpannableString highlightText(String text) {
        // Matches any number with an optional decimal part and unit, so in "freed 1.50MB" the
        // "1.50MB" is coloured. Other numbers in the text are coloured too.
        return highlight(text, "\\d+(\\.\\d+)?\\s*([KMGT]?B)?");
    }

    /**
     * 标出个数(数字及"个")。
     */
    public static SpannableString highlightPackageText(String text) {
        // In "共 12 个", the part "12 个" is coloured.
        return highlight(text, "\\d+\\s*个?");
    }

    private static SpannableString highlight(String text, String regex) {
        SpannableString ss = new SpannableString(text);
        Matcher m = Pattern.compile(regex).matcher(text);
        // Every match gets its own span in the same orange.
        while (m.find()) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A00")), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * 对话框：layout 中要有 dialog_title、dialog_message、dialog_ok、dialog_cancel；
     * cancel 文字为 null 时只留确定按钮。
     */
    public static Dialog createDialog(Activity activity, int layout, String title, String message,
                                      String ok, String cancel, View.OnClickListener okListener,
                                      View.OnClickListener cancelListener) {
        // The dialog is returned unshown, and nothing here dismisses it; callers show it and
        // dismiss it from their listeners.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        TextView okButton = dialog.findViewById(R.id.dialog_ok);
        okButton.setText(ok);
        okButton.setOnClickListener(okListener);
        TextView cancelButton = dialog.findViewById(R.id.dialog_cancel);
        // A hidden cancel button gets no listener.
        if (cancel == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(cancelListener);
        }
        return dialog;
    }

    public static Dialog createLoadingDialog(Activity activity, int layout) {
        // The same bare window as createDialog, with no texts filled in and not shown.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * 读 /proc/meminfo 的一项，返回字节。
     */
    private static long readMemInfo(String key) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines look like "MemTotal: 2048 kB". Matching the key plus a colon stops a key
                // from matching a longer key that starts with it.
                if (line.startsWith(key + ":")) {
                    reader.close();
                    // Stripping every non-digit leaves the kB number, so 2048 kB becomes 2097152
                    // bytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
            reader.close();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Returns 0 when the key is absent or the file can't be read or parsed.
        return 0;
    }

    public static long getTotalMemory() {
        return readMemInfo("MemTotal");
    }

    public static long getAvailMemory() {
        return readMemInfo("MemAvailable");
    }

    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long getters keep block count times block size from overflowing int on large
        // volumes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the blocks available to apps, not the reserved ones.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 px, giving 26.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm) + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // An unknown package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 删除文件，目录连同其内容；返回是否已删掉。
     */
    public static boolean deleteFile(String path) {
        // True only when the top file or directory itself was deleted.
        return deleteFile(new File(path)) >= 0;
    }

    /**
     * 返回删掉的字节数，没删掉返回 -1。
     */
    private static long deleteFile(File file) {
        long size = 0;
        // listFiles is null for plain files and also for directories that can't be listed; both
        // then count their own length.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                long n = deleteFile(child);
                // Failed children (-1) and empty files add nothing.
                if (n > 0) {
                    size += n;
                }
            }
        } else {
            size = file.length();
        }
        // A directory with a child left over can't be deleted, so the call returns -1 even if some
        // children were removed.
        return file.delete() ? size : -1;
    }

    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Creates dest, or overwrites it if it exists.
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Any IOException, including a missing src, gives false; both streams are closed in
            // finally.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件的信息，分类按扩展名；文件不存在，或是隐藏文件而 showHidden 为 false 时返回 null。
     */
    public static FileInfo getFileInfo(String path, boolean showHidden) {
        File file = new File(path);
        if (!file.exists() || (!showHidden && file.isHidden())) {
            return null;
        }
        FileInfo info = new FileInfo();
        // Stores the absolute path, so relative inputs are kept resolved.
        info.path = file.getAbsolutePath();
        info.name = file.getName();
        info.size = file.length();
        info.date = file.lastModified();
        info.category = getCategory(info.name);
        return info;
    }

    public static FileInfo createMusicInfo(String path, int duration) {
        // Hidden files are kept here. The category is set to Music whatever the extension, and the
        // duration comes from the caller.
        FileInfo info = getFileInfo(path, true);
        if (info != null) {
            info.duration = duration;
            info.category = FileCategory.AppKind.Music;
        }
        return info;
    }

    private static FileCategory.AppKind getCategory(String name) {
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lower-cased: "Photo.JPG" gives Picture, and
        // "a.tar.gz" gives "gz", so Zip. A name with no dot gives Other.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        // matches needs the whole extension to equal one option, so "jpgx" is Other.
        if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return FileCategory.AppKind.Picture;
        } else if (ext.matches("mp4|3gp|avi|mkv|mov|wmv|flv|rmvb")) {
            return FileCategory.AppKind.Video;
        } else if (ext.matches("mp3|wav|amr|aac|m4a|ogg|flac|wma|silk")) {
            return FileCategory.AppKind.Music;
        } else if (ext.equals("apk")) {
            return FileCategory.AppKind.Apk;
        } else if (ext.matches("zip|rar|7z|tar|gz")) {
            return FileCategory.AppKind.Zip;
        }
        return FileCategory.AppKind.Other;
    }

    /**
     * 一键加速(在后台线程调用)：killProcesses 为 true 时结束其他应用的后台进程，并删除本应用的缓存文件；
     * 释放的字节(可用内存的增量加删掉的缓存)加到 "clean_size_today"/"clean_size_total"。
     */
    public static void startClean(Context context, boolean killProcesses, CleanCallback callback) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> packages = new ArrayList<>();
        if (killProcesses) {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo app : apps) {
                // Only non-system apps other than this one are ended.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && !app.packageName.equals(context.getPackageName())) {
                    packages.add(app.packageName);
                }
            }
        }
        // Both callbacks run on the calling thread before any process is ended.
        callback.onListLoaded(packages);
        callback.onStateChanged(!packages.isEmpty());

        // Freed memory is the rise in available memory around the kills, floored at 0 because
        // other apps can use memory meanwhile. For example, 1200 MB before and 1300 MB after count
        // 100 MB.
        long availBefore = getAvailMemory(am);
        for (String pkg : packages) {
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
            am.killBackgroundProcesses(pkg);
        }
        long freed = Math.max(0, getAvailMemory(am) - availBefore);
        // These are the internal and external cache directories, and the external one can be null.
        // Only their contents are deleted, not the directories themselves.
        for (File dir : new File[] {context.getCacheDir(), context.getExternalCacheDir()}) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                long n = deleteFile(child);
                if (n > 0) {
                    freed += n;
                }
            }
        }

        // When nothing was freed, only the message is sent and no counters change.
        if (freed <= 0) {
            callback.onCleanMessage("手机已经很干净了");
            return;
        }
        // Records the bytes under "clean_size_total" and "clean_size_today", with
        // "clean_last_time" as the date key.
        addToCounters("clean_size", "clean_last_time", freed);
        callback.onCleanFinished(freed);
    }

    /**
     * Available memory as ActivityManager reports it, used by startClean; this differs from the
     * /proc/meminfo reading of getAvailMemory().
     */
    private static long getAvailMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
