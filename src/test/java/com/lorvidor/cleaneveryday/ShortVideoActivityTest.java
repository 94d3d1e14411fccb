package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.TestSupport.file;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static com.lorvidor.cleaneveryday.TestSupport.install;
import static com.lorvidor.cleaneveryday.TestSupport.runTasks;
import static com.lorvidor.cleaneveryday.TestSupport.tasks;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.util.CacheScanTask;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.DouyinScanTask;
import com.lorvidor.cleaneveryday.util.HaokanScanTask;
import com.lorvidor.cleaneveryday.util.HuoshanScanTask;
import com.lorvidor.cleaneveryday.util.KuaishouScanTask;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.ScanCallbacks;
import com.lorvidor.cleaneveryday.util.WeishiScanTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {

    private static final String DY = "com.ss.android.ugc.aweme";
    private static final String KS = "com.smile.gifmaker";

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp(false);
        PrefsUtil.putLong("last_shortvideoclean_time", 0L);
    }

    private static File cacheFile(String pkg, int size) throws Exception {
        return file("Android/data/" + pkg + "/cache/v/" + size + ".mp4", size);
    }

    private ShortVideoActivity scanned() {
        ShortVideoActivity activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        runTasks();
        return activity;
    }

    private static View row(ShortVideoActivity activity, int position) {
        ListView list = activity.findViewById(R.id.big_tip_listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return rows.getView(position, null, list);
    }

    private static View resultPage(ShortVideoActivity activity) {
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shortvideo"));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContent).getVisibility());
        return activity.findViewById(R.id.content);
    }

    @Test
    public void withoutTheAppsItSaysSoAndShowsTheResultPage() {
        ShortVideoActivity activity = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        idle();
        assertEquals("未安装抖音、快手、火山和西瓜视频等短视频软件！", ShadowToast.getTextOfLatestToast());
        assertEquals("手机已经很干净了", text(resultPage(activity), R.id.size_text));
        assertTrue(tasks.isEmpty());
    }

    @Test
    public void rowsShowSizesAndCleanDeletesTheCheckedOnes() throws Exception {
        install(DY);
        install(KS);
        File douyin = cacheFile(DY, 2000);
        File kuaishou = cacheFile(KS, 3000);
        PrefsUtil.putString("shortvideoclean_last_time", CleanUtil.getCurrentDate());
        PrefsUtil.putLong("shortvideoclean_size_today", 0L);
        PrefsUtil.putLong("shortvideoclean_size_total", 100L);

        ShortVideoActivity activity = scanned();
        String[] names = {"抖音", "快手", "火山", "好看", "微视", "西瓜视频"};
        for (int i = 0; i < 6; i++) {
            View row = row(activity, 3 + i);
            assertEquals(names[i], text(row, R.id.name_text));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.empty_layout).getVisibility());
        }
        assertEquals(CleanUtil.formatSize(2000), text(row(activity, 3), R.id.item_size_text));
        assertEquals(CleanUtil.formatSize(3000), text(row(activity, 4), R.id.item_size_text));
        assertEquals(CleanUtil.formatSizeParts(5000).get(1), text(activity.getWindow().getDecorView(), R.id.scan_head_size_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_layout).getVisibility());

        row(activity, 4).findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.clean_btn).performClick();
        runTasks();

        assertFalse(douyin.exists());
        assertTrue(kuaishou.exists());
        assertEquals(2000L, PrefsUtil.getLong("shortvideoclean_size_today", 0L));
        assertEquals(2100L, PrefsUtil.getLong("shortvideoclean_size_total", 0L));
        assertTrue(text(resultPage(activity), R.id.size_text).contains(CleanUtil.formatSize(2000)));
    }

    @Test
    public void eachTaskOfTheChainReportsItsKindFromItsAppsFolders() throws Exception {
        String[] packages = {DY, KS, "com.ss.android.ugc.live", "com.baidu.haokan", "com.tencent.weishi",
                "com.ss.android.article.video"};
        for (int i = 0; i < packages.length; i++) {
            cacheFile(packages[i], 100 + i);
        }
        final List<FileCategory.AppKind> kinds = new ArrayList<>();
        final List<Long> sizes = new ArrayList<>();
        ScanCallbacks.ScanListener listener = new ScanCallbacks.ScanListener() {
            @Override
            public void onScanResult(FileCategory.AppKind kind, ArrayList<FileInfo> files) {
                kinds.add(kind);
                sizes.add(files.size() == 1 ? files.get(0).size : -1);
            }
        };
        ScanCallbacks[] chain = {new CacheScanTask(app, 0, listener), new DouyinScanTask(app, 0, listener),
                new KuaishouScanTask(app, 0, listener), new HuoshanScanTask(app, 0, listener),
                new HaokanScanTask(app, 0, listener), new WeishiScanTask(app, 0, listener)};
        for (ScanCallbacks task : chain) {
            task.execute();
            runTasks();
        }
        FileCategory.AppKind[] expected = {FileCategory.AppKind.DY, FileCategory.AppKind.KS, FileCategory.AppKind.HS,
                FileCategory.AppKind.HK, FileCategory.AppKind.WS, FileCategory.AppKind.XG};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], kinds.get(i));
            assertEquals(100L + i, (long) sizes.get(i));
        }
    }

    @Test
    public void cleanButtonFollowsTheSelectionAndStaysHiddenWhenNothingIsFound() throws Exception {
        install(KS);
        ShortVideoActivity empty = scanned();
        assertEquals(View.GONE, empty.findViewById(R.id.clean_layout).getVisibility());
        resultPage(empty);

        cacheFile(DY, 10);
        cacheFile(KS, 20);
        ShortVideoActivity activity = scanned();
        TextView clean = activity.findViewById(R.id.clean_btn);
        View douyin = row(activity, 3).findViewById(R.id.checkbox);
        View kuaishou = row(activity, 4).findViewById(R.id.checkbox);
        assertTrue(douyin.isSelected() && kuaishou.isSelected());
        douyin.performClick();
        assertTrue(clean.isEnabled());
        kuaishou.performClick();
        assertFalse(clean.isEnabled());
        douyin.performClick();
        assertTrue(clean.isEnabled());
    }
}
