/*
 * Checks that TTAdSdk starts only after the agreement flag is stored: with ads enabled, a first
 * onCreate leaves it uninitialised, and once ok=true is written to the agreed preferences a second
 * onCreate initialises it.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvidor.cleaneveryday.ad.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanAppTest {

    @Test
    public void adSdksStartOnlyAfterAgreementWithAdsOn() throws Exception {
        HomeSupport.resetAdSdk();
        CleanApp app = (CleanApp) RuntimeEnvironment.getApplication();
        AdConfig.init(app);
        AdConfig.setAdEnabled(true);
        app.onCreate();
        assertFalse(TTAdSdk.isInitSuccess());

        // commit rather than apply, so the flag is on disk before the second onCreate reads it.
        app.getSharedPreferences("agreed", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();
        app.onCreate();
        assertTrue(TTAdSdk.isInitSuccess());
    }
}
