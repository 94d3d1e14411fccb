/*
 * Runs the whole first start as one Robolectric test with native graphics. AsyncTasks run inline,
 * and the three consent dialogs are printed and answered in order. HomeSupport.follow then reaches
 * the activity the splash started. That screen's visible texts, and any update dialog still
 * showing, are printed before the screen is drawn into a bitmap and written out. print walks the
 * view tree depth first and skips whatever is off screen, together with its children.
 */
package com.lorvidor.cleaneveryday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.cleaneveryday.ui.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * The start command (an example, not a test; see README): starts the app from the manifest's
 * launcher intent under Robolectric as a new user who accepts the agreement and the privacy policy
 * and declines the storage permission, prints the texts each screen shows, and saves the main
 * screen as target/start-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // AsyncTask work runs on the calling thread, so work a click starts is finished before the
        // next dialog or screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = HomeSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int step = 0; step < 3; step++) {
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("== dialog");
            print(d.getWindow().getDecorView());
            // Steps 0 and 1 accept the agreement and the privacy policy, and step 2 declines the
            // storage permission.
            HomeSupport.click(d, step < 2 ? R.id.vda_tv_accept : R.id.vda_tv_dismiss);
        }
        Activity main = HomeSupport.follow(splash);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(screen);
        // The latest alert dialog may be null or already closed, so it is printed only while it
        // shows.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing()) {
            System.out.println("== dialog");
            print(update.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, and draw renders the whole tree into
        // it.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/start-example.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-example.png");
    }

    /** Prints the texts of the views that are on screen. */
    private static void print(View v) {
        // A view that is not shown, or that has no visible area on screen, is skipped along with
        // all its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // ProgressWheel is not a TextView, so its text is read through its own getText. Other
        // views give an empty string and print nothing.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText()
                : v instanceof ProgressWheel ? ((ProgressWheel) v).getText() : "";
        if (text.length() > 0) {
            System.out.println(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
