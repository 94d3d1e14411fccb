/*
 * Scans one app cache folder under Android/data and reports its files as kind HK; the Context and
 * type play no part in the folder choice.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 好看的缓存目录，报告 HK(类名与分类的对应由 ShortVideoActivity 的任务链定)。
 */
public class HuoshanScanTask extends ScanCallbacks {

    public HuoshanScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.HK);
    }

    @Override
    protected String[] getFolders() {
        return new String[]{"Android/data/com.baidu.haokan/cache"};
    }
}
