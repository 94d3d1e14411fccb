/*
 * Hosts a fragment that lists install packages under a title bar with a back button and a
 * select-all checkbox. The fragment reaches back through the public setters to change the title,
 * the checkbox state, its label and its visibility. Checkbox clicks go the other way, to the
 * fragment's static instance. An ad bar is shown only while the checkbox is hidden and the ad
 * flags allow it. Tapping the bar opens the configured URL either in an outside app, preferring a
 * system app, or in the in-app web view.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.ApkManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ApkManagerActivity extends FragmentActivity implements View.OnClickListener {


    private View mBtnBack;
    private CheckBox mCbSelectAll;
    private TextView mTvTitle;


    public void setTitleText(String text) {
        mTvTitle.setText(text);
    }

    public void setCheckedState(boolean checked) {
        mCbSelectAll.setChecked(checked);
    }

    /**
     * The label is worked out from the current checked state, so call this after setCheckedState
     * or a click, or the label and the state disagree.
     */
    public void updateCheckText() {
        String text = "全选";
        if (mCbSelectAll.isChecked()) {
            text = "取消";
        }
        mCbSelectAll.setText(text);
    }

    public void setSelectAllVisibility(int visible) {
        mCbSelectAll.setVisibility(visible);

        // Only GONE counts as hidden here: passing INVISIBLE hides both the checkbox and the ad
        // bar, while GONE with both ad flags on shows the bar.
        findViewById(R.id.rl_ad_bar).setVisibility(visible == View.GONE && AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_btn_back) {
            finish();
        } else if (id == R.id.cb_select_all) {
            // A CheckBox toggles itself before onClick runs, so isChecked already holds the new
            // state passed to the fragment.
            ApkManagerFragment.getInstance().selectAll(mCbSelectAll.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apk_manager);

        // Initialised before the fragment transaction below is committed.
        PrefsUtil.init(this);

        mBtnBack = findViewById(R.id.rl_btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText("安装包清理");
        mCbSelectAll = findViewById(R.id.cb_select_all);

        mBtnBack.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        // Starts visible, so the ad bar stays hidden until setSelectAllVisibility is called with
        // GONE.
        mCbSelectAll.setVisibility(View.VISIBLE);

        //显示列表
        ApkManagerFragment apkManagerFragment = ApkManagerFragment.newInstance();
        // The commit is asynchronous, so the fragment's views do not exist yet when onCreate
        // returns.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, apkManagerFragment, "apk_manager").commit();

        findViewById(R.id.rl_ad_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked again at tap time, so the bar does nothing if ads were
                // turned off after it was shown.
                if (!AdConfig.isAdEnabled()) {
                    return;
                }
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager packageManager = getPackageManager();
                    // Lists every activity that can view the URL; with none, the intent is started
                    // with no explicit component.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int count = resolveInfos.size();
                    if (count > 0) {
                        // 优先使用系统自带的应用打开
                        int selected = 0;
                        for (int i = 0; i < count; i++) {
                            String packageName = resolveInfos.get(i).activityInfo.packageName;
                            try {
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    // The first system app wins. If none is found, selected stays 0
                                    // and the first resolver is used.
                                    selected = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that cannot be looked up is logged and skipped, and
                                // the search goes on to the next resolver.
                                e.printStackTrace();
                            }
                        }
                        // Naming the component sends the URL straight to the chosen activity
                        // instead of leaving the choice to the system.
                        intent.setClassName(resolveInfos.get(selected).activityInfo.packageName,
                                resolveInfos.get(selected).activityInfo.name);
                    }
                    startActivity(intent);
                } else {
                    Intent web_intent = new Intent(ApkManagerActivity.this, WebViewActivity.class);
                    web_intent.putExtra("_url", AdConfig.getRedUrl());
                    web_intent.putExtra("_title", "close");
                    startActivity(web_intent);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can time this screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
