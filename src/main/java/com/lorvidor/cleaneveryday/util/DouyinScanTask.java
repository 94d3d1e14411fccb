/*
 * Scans three app cache folders under Android/data on external storage and reports every file
 * found as kind KS; neither the Context nor type changes which folders are walked.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 快手的缓存目录，报告 KS(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class DouyinScanTask extends ScanCallbacks {

    public DouyinScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.KS);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.smile.gifmaker/cache", "Android/data/com.kwai.thanos/cache", "Android/data/com.kuaishou.nebula/cache"};
    }
}
