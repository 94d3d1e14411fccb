/*
 * Scans one app cache folder under Android/data and reports its files as kind XG; the Context and
 * type play no part in the folder choice.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 西瓜视频的缓存目录，报告 XG(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class WeishiScanTask extends ScanCallbacks {

    public WeishiScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.XG);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.ss.android.article.video/cache"};
    }
}
