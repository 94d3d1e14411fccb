package com.lorvidor.cleaneveryday.util;

import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorvidor.cleaneveryday.model.FileCategory.AppKind;
import com.lorvidor.cleaneveryday.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanTaskTest {

    /** 依次跑六个任务，记下每个任务报的分类与文件数。 */
    private static Map<AppKind, Integer> scan(int type) {
        final Map<AppKind, Integer> counts = new EnumMap<>(AppKind.class);
        ScanCallbacks.ScanListener listener = new ScanCallbacks.ScanListener() {
            @Override
            public void onScanResult(AppKind kind, ArrayList<FileInfo> files) {
                counts.put(kind, files.size());
            }
        };
        Context c = RuntimeEnvironment.getApplication();
        ScanCallbacks[] tasks = {new ScanTask(c, type, listener), new OtherFilesScanTask(c, type, listener),
                new OtherFileTask(c, type, listener), new PictureFileTask(c, type, listener),
                new MusicFileTask(c, type, listener), new VideoFileTask(c, type, listener)};
        for (ScanCallbacks task : tasks) {
            task.execute();
        }
        idle();
        return counts;
    }

    @Test
    public void eachTaskCountsOnlyItsOwnFoldersOfItsApp() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String a = "tencent/MicroMsg/aaaa/", b = "tencent/MicroMsg/bbbb/";
        String[] weChat = {"tencent/MicroMsg/xlog/1", "tencent/MicroMsg/crash/2", a + "sns/3", b + "sns/4",
                a + "image2/5.jpg", "tencent/MicroMsg/WeiXin/6.jpg", b + "voice2/7.amr", a + "video/8.mp4",
                "tencent/MicroMsg/Download/9.doc", a + "avatar/not_scanned"};
        String[] qq = {"tencent/MobileQQ/diskcache/1", "tencent/MobileQQ/qzone/2", "tencent/MobileQQ/photo/3.jpg",
                "tencent/MobileQQ/111/ptt/4.amr", "tencent/MobileQQ/222/ptt/5.amr",
                "tencent/MobileQQ/shortvideo/6.mp4", "Tencent/QQfile_recv/7.txt", "Tencent/QQfile_recv/8.apk"};
        for (String path : weChat) {
            file(path, 10);
        }
        for (String path : qq) {
            file(path, 10);
        }

        assertEquals("{All=1, Music=1, Video=1, Picture=2, Other=2, OtherPic=2}", scan(0).toString());
        assertEquals("{All=2, Music=2, Video=1, Picture=1, Other=1, OtherPic=1}", scan(1).toString());
    }
}
