/*
 * Checks the uninstall screen. It lists only user apps, showing each app's label and APK size. Its
 * row action hands the uninstall to the system through an ACTION_DELETE intent, and its toolbar
 * back control closes it. Both packages point at the same 2048-byte APK, so only FLAG_SYSTEM sets
 * them apart.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.util.CleanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    @Test
    public void listsUserAppsAndHandsUninstallToTheSystem() throws Exception {
        Application app = TestSupport.setUp(false);
        File apk = TestSupport.file(new File(app.getCacheDir(), "notes.apk"), 2048);
        TestSupport.install("com.example.notes", "笔记", 0, apk.getPath());
        // FLAG_SYSTEM keeps this package off the list, so the count is 1.
        TestSupport.install("com.example.settings", "设置", ApplicationInfo.FLAG_SYSTEM, apk.getPath());

        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        TestSupport.runTasks();
        // The view pager's first child is the ListView of user apps.
        ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.id_view_pager)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("笔记", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // The size text must equal CleanUtil.formatSize of the APK's 2048 bytes.
        assertEquals(CleanUtil.formatSize(2048), ((TextView) row.findViewById(R.id.item_size)).getText().toString());

        row.findViewById(R.id.item_action).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The package: URI names the app the system should uninstall.
        assertEquals("package:com.example.notes", uninstall.getDataString());

        TextView back = activity.findViewById(R.id.toolbar_back);
        // The back control shows the screen's title as its text.
        assertEquals("软件管理", back.getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
