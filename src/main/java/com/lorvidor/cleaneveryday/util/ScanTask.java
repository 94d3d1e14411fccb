/*
 * Lists log, crash and temp files as kind Other, and holds expand, the helper every chat scanner
 * uses to turn a folder containing one * segment into one folder per existing subdirectory.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.FileCategory;

import java.io.File;
import java.util.ArrayList;

/**
 * 运行文件(日志、崩溃记录、临时文件)，分类 Other。type 0 微信，1 QQ。
 */
public class ScanTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/xlog", "tencent/MicroMsg/crash",
            "tencent/MicroMsg/CDNTemp"};
    private static final String[] QQ = {"tencent/msflogs", "tencent/MobileQQ/log",
            "tencent/MobileQQ/diskcache"};

    public ScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.Other);
    }

    @Override
    protected String[] getFolders() {
        return expand(type == 1 ? QQ : WECHAT);
    }

    /**
     * 目录中的 "*" 代表外部存储上那一层的任一子目录(如微信按帐号分的目录)，展开成实有的目录。
     */
    static String[] expand(String... folders) {
        ArrayList<String> ret = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String folder : folders) {
            int star = folder.indexOf("/*/");
            if (star < 0) {
                ret.add(folder);
                continue;
            }
            String parent = folder.substring(0, star);
            File[] children = new File(root, parent).listFiles();
            // A missing parent drops the pattern entirely, so it contributes no folder at all.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // Plain files beside the subdirectories are ignored; a subdirectory without the
                // tail folder still yields a path, which the walk then finds empty.
                if (child.isDirectory()) {
                    ret.add(parent + "/" + child.getName() + folder.substring(star + 2));
                }
            }
        }
        return ret.toArray(new String[ret.size()]);
    }
}
