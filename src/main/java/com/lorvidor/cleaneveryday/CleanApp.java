/*
 * Sets up analytics and ad configuration when the process starts, then starts two ad SDKs. The
 * SDKs are started only if ads are enabled and the "ok" flag in the "agreed" preferences is true.
 * AdConfig.init must run before isAdEnabled is read.
 */
package com.lorvidor.cleaneveryday;

import android.app.Application;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class CleanApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化统计SDK
        UMConfigure.preInit(this, "", "");
        // In manual page mode, each activity reports its own pause and resume, as
        // ApkManagerActivity does.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        // 初始化广告配置
        AdConfig.init(this);
        // Marked initialised even when ads turn out to be disabled below.
        AdConfig.setInitialized(true);

        // 广告是否开启
        if (!AdConfig.isAdEnabled()) {
            return;
        }
        // 是否已经同意用户协议
        SharedPreferences pref = getSharedPreferences("agreed", MODE_PRIVATE);
        // Defaults to false, so with no stored agreement neither ad SDK is initialised.
        boolean isOK = pref.getBoolean("ok", false);
        if (!isOK) {
            return;
        }
        // 初始化字节跳动广告SDK
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_TT_APP_ID")
                        .appName("极速清理")
                        .titleBarTheme(1)
                        .allowShowNotify(true)//是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true)//是否在锁屏场景支持展示广告落地页
                        .debug(false)//是否打开调试日志
                        .directDownloadNetworkType()
                        .supportMultiProcess(false)//是否支持多进程
                        .build(),
                new TTAdSdk.InitCallback() {
                    // Both callbacks are empty, so the result of initialisation is ignored.
                    @Override
                    public void success() {

                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
        // 初始化腾讯广告SDK
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
    }
}
