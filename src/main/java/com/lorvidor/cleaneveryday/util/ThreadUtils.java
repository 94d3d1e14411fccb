/*
 * Posts work to the main looper or to one shared cached thread pool, which adds a thread when none
 * is idle and reuses idle ones; neither call waits for the runnable to finish.
 */
package com.lorvidor.cleaneveryday.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与后台线程之间的切换。
 */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
