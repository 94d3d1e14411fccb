/*
 * Checks the update prompt that the main screens show on start. HomeSupport.serve starts a local
 * HttpServer, and each test can rewrite its JSON reply. openMain then builds NewMainActivity,
 * which asks that server. AsyncTasks run inline, so the request finishes within the call that
 * starts it. tearDown stops the server after every test.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.HomeSupport.exitStatus;
import static com.lorvidor.cleaneveryday.HomeSupport.openMain;
import static com.lorvidor.cleaneveryday.HomeSupport.serve;
import static com.lorvidor.cleaneveryday.HomeSupport.start;
import static com.lorvidor.cleaneveryday.HomeSupport.stop;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it, as
        // noNewerVersionOrNoServerShowsNothing does.
        stop(server);
    }

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsAndInstalls() throws Exception {
        // json -> json serves the reply unchanged, and its version is newer than the app's, so the
        // dialog offers 1.1.
        server = serve(json -> json);
        NewMainActivity main = openMain();
        // AdConfig must hold these ids once the main screen has started.
        assertEquals("stand-in-app-id", AdConfig.getAppId());
        assertEquals("stand-in-banner", AdConfig.getBannerPosId());
        assertEquals("stand-in-splash", AdConfig.getSplashPosId());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1", shadowOf(d).getTitle().toString());
        assertEquals("1. 清理更快\n2. 修复已知问题", shadowOf(d).getMessage().toString());
        assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Accepting downloads to Clean/clean.apk on external storage, and idling lets the finished
        // download start the installer.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        File apk = new File(Environment.getExternalStorageDirectory(), "Clean/clean.apk");
        // The saved APK must equal the file at this working-tree path byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/static/wifi/clean.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the app's FileProvider authority with the package-archive
        // MIME type.
        assertEquals("com.lorvidor.cleaneveryday.fileprovider", install.getData().getAuthority());

        // The older main screen asks too; 取消 just closes.
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDeclinedAndCancellingLeaves() throws Exception {
        // Setting isforce to 1 makes the update forced: 取消 is hidden, and cancelling the dialog
        // exits with status 0 and finishes the screen.
        server = serve(json -> json.replace("\"isforce\": 0", "\"isforce\": 1"));
        NewMainActivity main = openMain();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            d.cancel();
            idle();
        }));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenClosedBeforeTheReplyShowsNoDialog() throws Exception {
        server = serve(json -> json);
        // Only onCreate runs before destroy. Idling afterwards delivers the reply, and the closed
        // activity must show no dialog.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).create();
        main.destroy();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNewerVersionOrNoServerShowsNothing() throws Exception {
        // With version 1 in the reply, nothing is newer, so no dialog appears.
        server = serve(json -> json.replace("\"version\": 2", "\"version\": 1"));
        openMain();
        assertEquals("stand-in-app-id", AdConfig.getAppId());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server goes away; requests still go to its port, where nothing answers now.
        server.stop(0);
        server = null;
        openMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
