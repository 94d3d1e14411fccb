/*
 * Starts a clean through CleanUtil on a background thread as soon as the screen opens, then shows
 * a result fragment with the cleaned size. onCreate hides the header and icons, makes the rocket
 * images transparent and centres the rocket view after its first layout. It then passes this
 * activity to startClean as the callback. Either end callback moves to the main thread, stores
 * cleanedSize and calls showResultFragment. That method reveals the title and ad bars and puts a
 * CleanOverFragment into the container.
 */
package com.lorvidor.cleaneveryday;

import anim.view.helper.ViewAnimUtil;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.util.ThreadUtils;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RocketCleanActivity extends FragmentActivity implements View.OnClickListener, CleanUtil.CleanCallback {

    /**
     * Holds the bytes the clean reported. It is zero when the clean ends with a message instead of
     * a size.
     */
    public long cleanedSize;
    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * 图标
     */
    private ImageView iconBig;
    private ImageView iconSmall;
    private ImageView rocketIcon;
    private ImageView sparkIcon;
    private ImageView backgroundIcon;
    private ImageView checkIcon;

    /**
     * 文字
     */
    private TextView titleText;
    private TextView subtitleText;

    private View headerBar;
    private View rocketView;
    private View shareLayout;

    /**
     * 清理结束 展示清理结果
     */
    private void showResultFragment() {

        // 隐藏check图标
        checkIcon.setVisibility(View.GONE);

        // 设置广告条和title
        setupTitleAndAd();

        // commitAllowingStateLoss lets the swap go through even when the callback arrives after
        // the activity has saved its state. The cost is that this transaction is not restored.
        CleanOverFragment fragment = CleanOverFragment.newInstance(cleanedSize, "RocketCleanActivity");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.clean_over_fragment_container, fragment)
                .commitAllowingStateLoss();
    }


    /**
     * 设置广告和title
     */
    private void setupTitleAndAd() {

        // 显示上方标题
        TextView title = findViewById(R.id.tl_title);
        title.setText("手机加速");
        headerBar.setVisibility(View.VISIBLE);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        // INVISIBLE hides the ad bar but keeps its space in the layout, unlike GONE.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
            findViewById(R.id.ad_bar_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_bar_btn).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.ad_bar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdConfig.isAdEnabled()) {
                    return;
                }


                // Same behaviour as the ad bar in the file screen: the link opens in an outside
                // app, preferring the first system app that can view it, or else in
                // WebViewActivity.
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int len = resInfos.size();
                    if (len > 0) {
                        // 优先使用系统应用打开
                        int pre = 0;
                        String pkgCurrent;
                        PackageManager pm = getPackageManager();
                        for (int i = 0; i < len; ++i) {
                            pkgCurrent = resInfos.get(i).activityInfo.packageName;
                            try {
                                PackageInfo pkgInfo = pm.getPackageInfo(pkgCurrent, 0);
                                if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    // is system, ready
                                    pre = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClassName(resInfos.get(pre).activityInfo.packageName, resInfos.get(pre).activityInfo.name);
                    }
                    startActivity(intent);
                } else {
                    Intent it = new Intent(RocketCleanActivity.this, WebViewActivity.class);
                    it.putExtra("_url", AdConfig.getRedUrl());
                    it.putExtra("_title", "close");
                    startActivity(it);
                }
            }
        });
    }


    @Override
    public void onCleanMessage(String msg) {
        // The clean calls back from a background thread, so the UI work is posted to the main
        // thread. A message carries no size and is shown as zero.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanedSize = 0L;
                showResultFragment();
            }
        });
    }

    @Override
    public void onCleanFinished(long size) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanedSize = size;
                showResultFragment();
            }
        });
    }

    /**
     * Progress and list callbacks are left empty. Only the two end callbacks drive this screen.
     */
    @Override
    public void onStateChanged(boolean hasAppsToStop) {
    }

    @Override
    public void onListLoaded(ArrayList<?> packageNames) {
    }

    public void goBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These ids belong to the two buttons in the inflated share layout. Each one opens its own
        // cleaning activity.
        if (id == R.id.tv_share_wechat) {
            startActivity(new Intent(this, WeChatActivity.class));

        } else if (id == R.id.tv_share_qq) {
            startActivity(new Intent(this, QQActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rocket_clean);

        PrefsUtil.init(this);

        checkIcon = findViewById(R.id.checkImageView);

        iconBig = findViewById(R.id.boostView);
        iconSmall = findViewById(R.id.leftCircle);


        iconBig.setVisibility(View.GONE);
        iconSmall.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);

        headerBar = findViewById(R.id.header_bar_layout);
        headerBar.setVisibility(View.GONE);

        rocketIcon = findViewById(R.id.ivRocket);
        sparkIcon = findViewById(R.id.ivRocketFail);

        backgroundIcon = findViewById(R.id.ivRocketBk);
        backgroundIcon.setImageResource(R.drawable.rocket_bg);

        titleText = findViewById(R.id.main_content_title);

        subtitleText = findViewById(R.id.main_content_subtitle);

        rocketView = findViewById(R.id.ll_rocket_contain);
        screenWidth = CleanUtil.getScreenWidth(this);
        ViewTreeObserver vto = rocketView.getViewTreeObserver();
        // The measured width is known only after layout, so the shift waits for the first global
        // layout and then removes the listener so it runs once. Example: a screen 1080 wide and a
        // view 400 wide give a translationX of 340.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 水平居中
                rocketView.setTranslationX((screenWidth / 2 - rocketView.getMeasuredWidth() / 2));
                rocketView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
        // The spark, both texts and the rocket start fully transparent, and the rocket is also
        // scaled to zero, so none of them shows until changed.
        ViewAnimUtil.setAlpha(sparkIcon, 0f);
        ViewAnimUtil.setAlpha(titleText, 0f);
        ViewAnimUtil.setAlpha(subtitleText, 0f);


        ViewAnimUtil.setAlpha(rocketIcon, 0f);
        ViewAnimUtil.setScale(rocketIcon, 0f);

        LayoutInflater inflater = LayoutInflater.from(this);
        shareLayout = inflater.inflate(R.layout.rocket_share_layout, null, false);
        shareLayout.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        shareLayout.findViewById(R.id.tv_share_qq).setOnClickListener(this);


        // The clean runs off the main thread. Its results come back through onCleanMessage or
        // onCleanFinished.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                CleanUtil.startClean(RocketCleanActivity.this, true, RocketCleanActivity.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
