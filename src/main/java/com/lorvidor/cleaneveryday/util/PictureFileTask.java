/*
 * Lists voice message files as kind Music: type 1 walks the QQ pattern and any other value the
 * WECHAT one; both contain a *, so each expands to one folder per existing subfolder.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 聊天语音，分类 Music。type 0 微信，1 QQ。
 */
public class PictureFileTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/*/voice2"};
    private static final String[] QQ = {"tencent/MobileQQ/*/ptt"};

    public PictureFileTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.Music);
    }

    @Override
    protected String[] getFolders() {
        return ScanTask.expand(type == 1 ? QQ : WECHAT);
    }
}
