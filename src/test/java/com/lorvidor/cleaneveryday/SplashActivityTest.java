/*
 * Walks the launcher start of SplashActivity through its consent flow: an agreement dialog, a
 * privacy dialog, then a storage permission prompt. All three are read through the same vda_tv
 * view ids. Accepting both texts sets ok in the agreed preferences file and initialises TTAdSdk.
 * Answering the prompt sets ok in showalert and starts NewMainActivity. Each test begins with
 * AdConfig initialised from the app and the ad SDK reset by HomeSupport.resetAdSdk.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.HomeSupport.click;
import static com.lorvidor.cleaneveryday.HomeSupport.exitStatus;
import static com.lorvidor.cleaneveryday.HomeSupport.resetAdSdk;
import static com.lorvidor.cleaneveryday.HomeSupport.start;
import static com.lorvidor.cleaneveryday.HomeSupport.startedClass;
import static com.lorvidor.cleaneveryday.TestSupport.latestDialog;
import static com.lorvidor.cleaneveryday.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.SplashActivity;
import com.lorvidor.cleaneveryday.util.CleanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdConfig.init(app);
        resetAdSdk();
    }

    private SplashActivity launch() {
        // Starts through the manifest's launcher intent, as the home screen would.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private boolean pref(String file) {
        // Gives false when the file or the ok key is absent.
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean("ok", false);
    }

    @Test
    public void firstLaunchAsksConsentAndPermissionThenOpensMainScreen() {
        SplashActivity splash = launch();
        Dialog d = latestDialog();
        assertEquals("用户协议", text(d, R.id.vda_tv_title));
        // The dialog body must be the asset text itself, read with the same CleanUtil helper.
        assertEquals(CleanUtil.readAssetText(app, "xy.txt"), text(d, R.id.vda_tv_context));
        final Dialog agreement = d;
        // Declining the agreement ends the process, and exitStatus captures the status, which must
        // be 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(agreement, R.id.vda_tv_dismiss)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("您选择不同意"));
        assertTrue(splash.isFinishing());

        // The decline stored no consent, so this launch starts again at the agreement.
        splash = launch();
        click(latestDialog(), R.id.vda_tv_accept);
        d = latestDialog();
        assertEquals("隐私政策", text(d, R.id.vda_tv_title));
        assertEquals(CleanUtil.readAssetText(app, "ys.txt"), text(d, R.id.vda_tv_context));
        click(d, R.id.vda_tv_accept);
        assertTrue(pref("agreed"));
        // The ad SDK is already initialised before the permission prompt appears.
        assertTrue(TTAdSdk.isInitSuccess());
        d = latestDialog();
        assertEquals("权限提示", text(d, R.id.vda_tv_title));
        assertEquals("不授权", text(d, R.id.vda_tv_dismiss));
        click(d, R.id.vda_tv_dismiss);
        // Declining the permission still records that the prompt was answered, and the flow goes
        // on to the main screen.
        assertTrue(pref("showalert"));
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));

        // Next start, ads on: no dialog; the ad stand-in serves no ad, so the main screen opens.
        AdConfig.setAdEnabled(true);
        // The shown-dialog counts before and after the launch must match, which proves no dialog
        // opened this time.
        int shown = ShadowDialog.getShownDialogs().size();
        splash = launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void consentIsStoredBeforeThePermissionPrompt() {
        launch();
        click(latestDialog(), R.id.vda_tv_accept);
        click(latestDialog(), R.id.vda_tv_accept);
        assertEquals("权限提示", text(latestDialog(), R.id.vda_tv_title));
        assertTrue(pref("agreed"));
        // showalert stays false until the prompt is answered, so a restart at this point has to
        // ask again.
        assertFalse(pref("showalert"));
        // Killed during the prompt: the next start asks only for the permission.
        launch();
        // Consent is already stored, so the first dialog of this launch is the permission prompt.
        assertEquals("权限提示", text(latestDialog(), R.id.vda_tv_title));
    }

    @Test
    public void withStorageAlreadyGrantedConsentOpensTheMainScreen() {
        // With storage already granted, no permission prompt follows the two accepts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        click(latestDialog(), R.id.vda_tv_accept);
        click(latestDialog(), R.id.vda_tv_accept);
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));
    }
}
