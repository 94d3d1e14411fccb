/*
 * Lists chat picture files as kind Picture: type 1 walks the three QQ folders, and any other value
 * the two WECHAT entries, where only the first has a * that ScanTask.expand replaces with each
 * existing subfolder.
 */
package com.lorvidor.cleaneveryday.util;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory;

/**
 * 聊天图片，分类 Picture。type 0 微信，1 QQ。
 */
public class OtherFileTask extends ScanCallbacks {
    private static final String[] WECHAT = {"tencent/MicroMsg/*/image2", "tencent/MicroMsg/WeiXin"};
    private static final String[] QQ = {"tencent/MobileQQ/photo", "tencent/MobileQQ/chatpic", "Tencent/QQ_Images"};

    public OtherFileTask(Context context, int type, ScanListener listener) {
        super(type, listener, FileCategory.AppKind.Picture);
    }

    @Override
    protected String[] getFolders() {
        return ScanTask.expand(type == 1 ? QQ : WECHAT);
    }
}
