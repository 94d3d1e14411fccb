package com.lorvidor.cleaneveryday.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void flagsStartOffAndSettingsOutliveInit() {
        Context context = RuntimeEnvironment.getApplication();
        AdConfig.init(context);
        assertFalse(AdConfig.isAdEnabled());
        assertFalse(AdConfig.isRedEnabled());
        assertFalse(AdConfig.isRedOutside());
        assertFalse(AdConfig.useTtSplash());

        AdConfig.setAdEnabled(true);
        AdConfig.setRedOutside(true);
        AdConfig.setRedUrl("http://static.updates.example/red");
        AdConfig.setSplashPosId("42");
        AdConfig.init(context);
        assertTrue(AdConfig.isAdEnabled());
        assertTrue(AdConfig.isRedOutside());
        assertFalse(AdConfig.isRedEnabled());
        assertEquals("http://static.updates.example/red", AdConfig.getRedUrl());
        assertEquals("42", AdConfig.getSplashPosId());
    }
}
