/*
 * Base of every folder scanner here: the subclass only names its folders, doInBackground walks
 * each folder recursively into one shared list, and onPostExecute hands that list and the task's
 * kind to the listener on the main thread. type is stored for subclasses to pick their folder
 * list; kind is fixed by each subclass constructor.
 */
package com.lorvidor.cleaneveryday.util;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 扫描任务的基类：在后台遍历 getFolders() 给出的外部存储目录(含子目录)，把其中的文件做成
 * FileInfo(分类按扩展名)，再在主线程把整个列表连同本任务的分类交给 listener。取消后不再回报。
 * 子类只需给出构造、分类和目录。
 */
public abstract class ScanCallbacks extends AsyncTask<Void, Void, ArrayList<FileInfo>> {

    public interface ScanListener {
        void onScanResult(FileCategory.AppKind kind, ArrayList<FileInfo> files);
    }

    /** 1 是 QQ，0 是微信 */
    protected int type;
    protected ScanListener listener;
    protected FileCategory.AppKind kind;

    public ScanCallbacks(int type, ScanListener listener, FileCategory.AppKind kind) {
        this.type = type;
        this.listener = listener;
        this.kind = kind;
    }

    /**
     * 要扫描的目录，相对外部存储根目录；不存在的目录跳过。
     */
    protected abstract String[] getFolders();

    @Override
    protected ArrayList<FileInfo> doInBackground(Void... params) {
        ArrayList<FileInfo> files = new ArrayList<>();
        // Folders are resolved against the external storage root, so every getFolders entry must
        // be a relative path.
        File root = Environment.getExternalStorageDirectory();
        // getFolders is called here on the background thread, so the subclasses that expand * also
        // list directories off the main thread.
        for (String folder : getFolders()) {
            walk(new File(root, folder), files);
        }
        return files;
    }

    private void walk(File dir, ArrayList<FileInfo> files) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable path or a plain file, so such a folder
        // adds nothing and throws nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Checked before each entry, so a cancel stops the walk at the next file; the partial
            // list is returned, but AsyncTask then skips onPostExecute.
            if (isCancelled()) {
                return;
            }
            if (child.isDirectory()) {
                // Recursion has no depth limit; each nested folder adds one stack frame.
                walk(child, files);
            } else {
                // Files for which CleanUtil.getFileInfo gives null are left out of the result.
                FileInfo info = CleanUtil.getFileInfo(child.getAbsolutePath(), true);
                if (info != null) {
                    files.add(info);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> files) {
        // Precondition: listener must be non-null; an empty scan still calls it with an empty
        // list.
        listener.onScanResult(kind, files);
    }
}
