package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RocketCleanActivityTest {

    @Test
    public void cleansInBackgroundThenShowsFreedSizeAndCounters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdConfig.init(app);
        PrefsUtil.init(app);
        PrefsUtil.putString("clean_last_time", CleanUtil.getCurrentDate());
        PrefsUtil.putLong("clean_size_today", 1000);
        PrefsUtil.putLong("clean_size_total", 5000);
        File cache = new File(app.getCacheDir(), "junk.tmp");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[3000]);
        }

        RocketCleanActivity activity = Robolectric.buildActivity(RocketCleanActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.getSupportFragmentManager()
                .findFragmentById(R.id.clean_over_fragment_container) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(cache.exists());
        assertEquals(3000, activity.cleanedSize);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_bar_layout).getVisibility());
        TextView size = activity.findViewById(R.id.size_text);
        assertTrue(size.getText().toString().contains(CleanUtil.formatSize(3000)));
        assertEquals(app.getString(R.string.handle_status, CleanUtil.formatSize(4000), CleanUtil.formatSize(8000)),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        TextView title = activity.findViewById(R.id.tl_title);
        assertEquals("手机加速", title.getText().toString());
        title.performClick();
        assertTrue(activity.isFinishing());
    }
}
