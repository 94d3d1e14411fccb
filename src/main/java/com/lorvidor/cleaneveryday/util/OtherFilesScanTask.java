/*
 * Lists cached pictures and videos as kind OtherPic: type 1 walks the QQ folder, and any other
 * value the WECHAT pattern, whose * becomes one folder per existing subfolder through
 * ScanTask.expand.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 朋友圈(QQ 空间)浏览过的图片和视频缓存，分类 OtherPic。type 0 微信，1 QQ。
 */
public class OtherFilesScanTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/*/sns"};
    private static final String[] QQ = {"tencent/MobileQQ/qzone"};

    public OtherFilesScanTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.OtherPic);
    }

    @Override
    protected String[] getFolders() {
        return ScanTask.expand(type == 1 ? QQ : WECHAT);
    }
}
