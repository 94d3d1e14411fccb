/*
 * Runs an update download as an AsyncTask. onPreExecute shows a non-cancelable progress dialog,
 * and doInBackground streams the URL into a fixed file and publishes percentages. onPostExecute
 * closes the dialog and either reports failure or starts the package installer. The dialog field
 * is created first and used by the later callbacks, so the task must be started through execute.
 */
package com.lorvidor.cleaneveryday.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update's APK to &lt;external&gt;/Clean/clean.apk under a progress dialog, then
 * opens the installer on it.
 */
public class ApkDownloadTask extends AsyncTask<Void, Integer, File> {
    private final Activity activity;
    private final UpdateInfo info;
    private ProgressDialog dialog;

    public ApkDownloadTask(Activity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载新版本" + info.versionName);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected File doInBackground(Void... params) {
        // A fixed path, so each download overwrites the previous file.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Clean/clean.apk");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Any status other than 200 counts as failure, and onPostExecute then shows the
            // failure toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Uses the server's length when known, else the size from UpdateInfo; when both are 0
            // or less, no progress is published.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : info.size;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Percent done: 512000 of 2048000 bytes gives 25.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes the partial file so a half-written file is not left behind.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        dialog.dismiss();
        if (file == null) {
            Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a file URI can't be shared with other apps, so a FileProvider content URI
        // with a read grant is used. Its authority must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
