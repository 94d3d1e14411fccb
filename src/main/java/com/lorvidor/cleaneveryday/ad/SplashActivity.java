/*
 * Runs the launch screen: it gets consent to a user agreement and then a privacy policy, asks for
 * storage permission on Android 6.0 and later, and shows a splash ad before opening
 * NewMainActivity. onCreate drives the order: agreement dialog, policy dialog (which initialises
 * TTAdSdk and GDTAdSdk), requestStoragePermission, then showSplash or proceedToSplash. AdConfig
 * decides whether ads run and which of the two SDK splash paths is used; each load failure or
 * missing ad goes straight to goToMain. A finished ad goes through onAdFinished, which shares the
 * resumed flag with onResume and onPause, so the switch to the main screen waits until the
 * activity is in front. Consent and the permission explanation are each remembered in their own
 * SharedPreferences file under the key "ok".
 */
package com.lorvidor.cleaneveryday.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lorvidor.cleaneveryday.NewMainActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity
{
    /**
     * Receives the splash ad: the TT path swaps its children for the ad view, and the GDT path has
     * SplashAD render into it.
     */
    private ViewGroup adContainer;
    /**
     * Logo shown until either SDK reports that the ad is on screen, then hidden.
     */
    private ImageView logoView;
    /**
     * True while the activity is in front: onResume sets it and onPause clears it. onAdFinished
     * also sets it while paused, so that the next onResume carries out the navigation that was
     * held back.
     */
    public boolean resumed = false;
    /**
     * Countdown label, hidden before any ad loads; the GDT tick callback writes the remaining
     * seconds into it.
     */
    private TextView skipView;

    /**
     * checkSelfPermission and requestPermissions need API 23, and both callers check SDK_INT >= M
     * first. The splash goes on at once if storage write permission is already held or the
     * showalert flag is stored; otherwise an explanation dialog chooses between asking the system
     * and skipping.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Final so the accept listener can read it; it holds at most the one permission checked
        // below and becomes the array passed to requestPermissions.
        final List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            showSplash();
        }
        else {
            // This flag is stored when the explanation dialog is declined or the system request is
            // refused, so after either outcome the dialog is not shown again.
            SharedPreferences preferences = getSharedPreferences("showalert", MODE_PRIVATE);
            if(preferences.getBoolean("ok", false)){
                showSplash();
                return;
            }
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.view_dialog_alert, null);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setCancelable(false)
                    .setView(view)
                    .show();
            LinearLayout root = view.findViewById(R.id.vda_rrl_root);
            LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) root.getLayoutParams();
            // The dialog shrinks to fit its text.
            rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            root.setLayoutParams(rootParams);
            ((TextView) view.findViewById(R.id.vda_tv_title)).setText("权限提示");
            ((TextView) view.findViewById(R.id.vda_tv_context)).setText("您好，获取存储权限需要您的授权，存储权限用于垃圾清理功能，授权后可以进行垃圾文件分析清除释放存储空间，应用在线版本更新，数据存储。");
            TextView tv_dismiss = view.findViewById(R.id.vda_tv_dismiss);
            TextView tv_accept = view.findViewById(R.id.vda_tv_accept);
            tv_dismiss.setText("不授权");
            tv_accept.setText("去授权");
            tv_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SharedPreferences preferences = getSharedPreferences("showalert", MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("ok", true);
                    // commit writes synchronously, so the flag is stored before the splash path
                    // starts.
                    edit.commit();
                    proceedToSplash(0);
                }
            });
            tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    String[] permis = new String[permissions.size()];
                    permissions.toArray(permis);
                    // The answer arrives in onRequestPermissionsResult, which checks for this same
                    // code 1024.
                    requestPermissions(permis, 1024);
                }
            });
        }
    }

    /**
     * Builds a SplashAD from the activity, position id, listener and fetch delay; fetchAndShowIn
     * loads the ad and renders it into container. All results come back through listener.
     */
    private void loadGdtSplash(Activity activity, ViewGroup container, View skipButton, String appId, String posId, SplashADListener listener, int fetchDelay) {
        new SplashAD(activity, posId, listener, fetchDelay).fetchAndShowIn(container);
    }

    /**
     * finish removes the splash from the back stack, so Back from the main screen does not return
     * here.
     */
    private void goToMain() {
        startActivity(new Intent(this, NewMainActivity.class));
        finish();
    }

    /**
     * True unless some result is PERMISSION_DENIED. An empty array, which is delivered when
     * the request is interrupted, counts as all granted.
     */
    private boolean allGranted(int[] grantResults, String[] permissions) {
        boolean res = true;
        int n = grantResults.length;
        int i = 0;
        // For results {GRANTED, DENIED} the loop stops at index 1 and returns false; for {GRANTED}
        // it runs to the end and returns true.
        while (i < n) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                res = false;
                break;
            } else ++i;
        }
        return res;
    }

    /**
     * Loads a TT splash ad with a 1080 by 1920 image size and passes 3000 ms as the load timeout.
     * Error, timeout, a null ad or an ad without a view all go to goToMain. Skip and countdown end
     * go through onAdFinished, so navigation waits while the activity is not in front. onAdShow
     * hides the logo.
     */
    private void loadTtSplash() {
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(new AdSlot.Builder()
                .setCodeId("YOUR_TT_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                goToMain();
            }

            @Override
            @MainThread
            public void onTimeout() {
                goToMain();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd splashAd) {
                if (splashAd == null) {
                    goToMain();
                    return;
                }
                View splashView = splashAd.getSplashView();
                if (splashView != null) {
                    // Clears whatever the container held, so only the ad view is shown.
                    adContainer.removeAllViews();
                    adContainer.addView(splashView);
                } else {
                    goToMain();
                }
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdSkip() {
                        onAdFinished();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        logoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAdTimeOver() {
                        onAdFinished();
                    }
                });
            }
        }, 3000);
    }

    // Goes on to the main screen only while in front; otherwise onResume does it.
    private void onAdFinished() {
        // Example: the ad ends while the user is in another app. resumed is false, so it becomes
        // true, and the next onResume sees true, calls back in and now goes to main.
        if (this.resumed) {
            goToMain();
        }else{
            resumed = true;
        }
    }

    /**
     * Used when the permission question is already settled. With ads disabled it goes on as
     * onAdFinished does: at once when in front, else on the next onResume, which follows
     * immediately when this runs from onCreate.
     */
    private void showSplash() {
        // Both inits run before any AdConfig query below; proceedToSplash repeats the same
        // sequence.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        AdConfig.init(this);
        if (!AdConfig.isAdEnabled()) {
            onAdFinished();
            return;
        }
        boolean useTt = AdConfig.useTtSplash();
        // The skip label stays hidden on both SDK paths; GDT ticks still update its text.
        this.skipView.setVisibility(View.GONE);
        if (useTt) {
            loadTtSplash();
        } else {
            // The trailing 0 becomes the fetchDelay handed to SplashAD.
            loadGdtSplash(this, this.adContainer, this.skipView, AdConfig.getAppId(), AdConfig.getSplashPosId(), new SplashADListener() {
                @Override
                public void onADClicked() {

                }

                @Override
                public void onADDismissed() {
                    onAdFinished();
                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADLoaded(long millis) {

                }

                @Override
                public void onADPresent() {
                    logoView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onADTick(long millis) {
                    // Rounds the remaining time to whole seconds: 4600 ms gives 4.6 and shows 5,
                    // and 400 ms gives 0.4 and shows 0.
                    skipView.setText(String.format("点击跳过 %d", Math.round(millis / 1000.0f)));
                }

                @Override
                public void onNoAD(AdError adError) {
                    goToMain();
                }
            }, 0);
        }
    }

    /**
     * Works like showSplash except when ads are disabled. Then it sets resumed and calls goToMain
     * at once instead of going through onAdFinished, so it does not wait for an onResume. It runs
     * after the storage permission was declined or refused.
     */
    private void proceedToSplash(int res) {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        AdConfig.init(this);
        if (!AdConfig.isAdEnabled()) {
            this.resumed = true;
            goToMain();
            return;
        }
        boolean useTt = AdConfig.useTtSplash();
        this.skipView.setVisibility(View.GONE);
        if (useTt) {
            loadTtSplash();
        } else {
            loadGdtSplash(this, this.adContainer, this.skipView, AdConfig.getAppId(), AdConfig.getSplashPosId(), new SplashADListener() {
                @Override
                public void onADClicked() {

                }

                @Override
                public void onADDismissed() {
                    onAdFinished();
                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADLoaded(long millis) {

                }

                @Override
                public void onADPresent() {
                    logoView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onADTick(long millis) {
                    skipView.setText(String.format("点击跳过 %d", Math.round(millis / 1000.0f)));
                }

                @Override
                public void onNoAD(AdError adError) {
                    goToMain();
                }
            }, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three views are looked up before any dialog or splash path that uses them can run.
        setContentView(R.layout.activity_splash);
        this.adContainer = findViewById(R.id.splash_ad_container);
        this.skipView = findViewById(R.id.skip_view);
        this.logoView = findViewById(R.id.splash_logo_iv);
        // "agreed"/"ok" records that both documents were accepted. Once it is set, later launches
        // skip both dialogs and go straight to the permission step.
        final SharedPreferences preferences = getSharedPreferences("agreed", MODE_PRIVATE);
        if (!preferences.getBoolean("ok", false)) {
            // The agreement text comes from asset xy.txt and the policy text from ys.txt, both
            // read through CleanUtil.readAssetText.
            String agreementText = CleanUtil.readAssetText(this, "xy.txt");
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_alert, null);
            final AlertDialog agreementDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setCancelable(false)
                    .setView(view)
                    .show();
            ((TextView) view.findViewById(R.id.vda_tv_title)).setText("用户协议");
            ((TextView) view.findViewById(R.id.vda_tv_context)).setText(agreementText);
            TextView tv_dismiss = view.findViewById(R.id.vda_tv_dismiss);
            TextView tv_accept = view.findViewById(R.id.vda_tv_accept);
            tv_dismiss.setText("不同意");
            tv_accept.setText("同意");
            tv_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining either document ends the whole process.
                    Toast.makeText(SplashActivity.this, "您选择不同意\"用户使用协议和隐私政策\"，应用无法为您提供服务，自动退出，谢谢支持！", Toast.LENGTH_LONG).show();
                    SplashActivity.this.finish();
                    System.exit(0);
                }
            });
            tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The policy dialog is created only after the agreement is accepted, so the
                    // two documents are shown one after the other.
                    agreementDialog.dismiss();
                    String policyText = CleanUtil.readAssetText(SplashActivity.this, "ys.txt");
                    View policyView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.view_dialog_alert, null);
                    final AlertDialog policyDialog = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setView(policyView)
                            .show();
                    ((TextView) policyView.findViewById(R.id.vda_tv_title)).setText("隐私政策");
                    ((TextView) policyView.findViewById(R.id.vda_tv_context)).setText(policyText);
                    // Set after show but still inside this click handler, so the policy dialog
                    // also closes only through its buttons.
                    policyDialog.setCancelable(false);
                    TextView tv_dismiss = policyView.findViewById(R.id.vda_tv_dismiss);
                    tv_dismiss.setText("不同意");
                    TextView tv_accept = policyView.findViewById(R.id.vda_tv_accept);
                    tv_accept.setText("同意");
                    tv_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SplashActivity.this.finish();
                            System.exit(0);
                        }
                    });
                    tv_accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Within this activity the ad SDKs are initialised only here, when the
                            // policy is accepted. The init callbacks are empty, so the flow goes
                            // on without waiting for them.
                            TTAdSdk.init(SplashActivity.this, new TTAdConfig.Builder()
                                    .appId("YOUR_TT_APP_ID")
                                    .appName("极速清理")
                                    .titleBarTheme(1)
                                    .allowShowNotify(true)
                                    .allowShowPageWhenScreenLock(true)
                                    .debug(false)
                                    .directDownloadNetworkType()
                                    .supportMultiProcess(false)
                                    .build(), new TTAdSdk.InitCallback() {
                                @Override
                                public void fail(int code, String msg) {
                                }

                                @Override
                                public void success() {
                                }
                            });
                            GDTAdSdk.init(SplashActivity.this, "YOUR_GDT_APP_ID");
                            // The consent flag is committed after both SDK init calls. Then the
                            // permission step or the splash follows, as it does on a later launch.
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("ok", true);
                            edit.commit();
                            policyDialog.dismiss();
                            // Same branching as the else-if below, so first and later launches
                            // reach the splash the same way.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                SplashActivity.this.requestStoragePermission();
                            } else {
                                showSplash();
                            }
                        }
                    });
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            showSplash();
        }
    }

    // Back and home keys are swallowed on the splash screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the flag makes onAdFinished hold back navigation while paused.
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied entry, counts as refused. The stored flag keeps
        // the explanation dialog from coming back, and proceedToSplash continues without the
        // permission.
        if (requestCode != 1024 || !allGranted(grantResults, permissions)) {
            SharedPreferences preferences = getSharedPreferences("showalert", MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("ok", true);
            edit.commit();
            proceedToSplash(0);
            return;
        }
        showSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The first resume after onCreate finds false and only sets the flag. A true flag here
        // means onAdFinished ran while paused, so this call now navigates.
        if (this.resumed) {
            onAdFinished();
        }
        this.resumed = true;
    }
}
