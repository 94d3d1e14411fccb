/*
 * Hosts the app-management screen: a ViewPager whose adapter supplies a single AppFragment page, a
 * toolbar back label and a banner view. The back key and the toolbar label both end in closePage,
 * which finishes the activity. The banner follows the same ad rules as the other screens. The
 * difference is that opening its link in the in-app web page also closes this screen.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.AppFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UninstallActivity extends FragmentActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * The single exit path shared by the back key and the toolbar label, so both close the screen
     * the same way.
     */
    public void closePage(){
        finish();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);

        TextView toolbarBack = findViewById(R.id.toolbar_back);
        toolbarBack.setText("软件管理");
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        viewPager = findViewById(R.id.id_view_pager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The banner shows only when ads and the banner flag are both on; INVISIBLE keeps its
        // space in the layout.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()){
            findViewById(R.id.id_mobvista_rl).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.id_mobvista_rl).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.id_mobvista_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked again at click time, so a click after ads are switched off
                // does nothing.
                if (!AdConfig.isAdEnabled()){
                    return;
                }
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager pm = getPackageManager();
                    // The loop below chooses the first handler from a system app, or the first
                    // handler if none is. Entries whose package can't be found are skipped, and
                    // with no handler the intent stays implicit.
                    List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int size = resInfos.size();
                    int indexPosition = 0;
                    if (size > 0) {
                        // Prefer a system app to handle the link
                        for (int i = 0; i < size; ++i) {
                            String packageName = resInfos.get(i).activityInfo.packageName;
                            try {
                                PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
                                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
                                    indexPosition = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClassName(resInfos.get(indexPosition).activityInfo.packageName, resInfos.get(indexPosition).activityInfo.name);
                    }

                    startActivity(intent);
                }else {
                    Intent intent = new Intent(UninstallActivity.this, WebViewActivity.class);
                    intent.putExtra("_url", AdConfig.getRedUrl());
                    intent.putExtra("_title", "close");
                    startActivity(intent);
                    // Only this path finishes the screen after starting the web page; the
                    // external-app path leaves it open.
                    finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * A one-page adapter: getCount is 1, so getItem is asked only for position 0.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call. FragmentPagerAdapter keeps a created page in the
            // FragmentManager, so this runs again only when that page is absent.
            return new AppFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
