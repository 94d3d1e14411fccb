/*
 * Hosts the video cleanup screen: it places a VideoManagerFragment in the container and gives it a
 * toolbar whose title and select-all checkbox are driven through the public setters. A click on
 * the checkbox forwards its new checked state to VideoManagerFragment.getInstance(). The banner
 * and the checkbox share the toolbar. The banner appears only while the checkbox is GONE and both
 * ad flags are on, and its click opens the configured link externally or in the in-app web page.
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
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.VideoManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class VideoManagerActivity extends FragmentActivity implements View.OnClickListener {

    private View closeButton;
    private CheckBox selectAllBox;
    private TextView titleView;

    public void setTitleText(String text){
        titleView.setText(text);
    }

    public void setSelectAllChecked(boolean checked){
        selectAllBox.setChecked(checked);
    }

    /**
     * Sets the label from the current checked state, so it must be called after that state changes
     * to stay in step.
     */
    public void updateSelectAllText(){
        String text = selectAllBox.isChecked()?"取消":"全选";
        selectAllBox.setText(text);
    }

    /**
     * Any value other than GONE hides the banner: INVISIBLE leaves the box taking space and the
     * banner GONE. GONE on the box shows the banner only if ads and the banner flag are both
     * enabled.
     */
    public void setSelectAllVisibility(int visibility){
        selectAllBox.setVisibility(visibility);
        findViewById(R.id.id_mobvista_rl).setVisibility(
                visibility == View.GONE && AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ?
                View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_close:
                finish();
                break;
            case R.id.id_check_all:
                // A CheckBox toggles itself before its click listener runs, so this is already the
                // new state.
                boolean checked = selectAllBox.isChecked();

                VideoManagerFragment.getInstance().selectAll(checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manager);

        PrefsUtil.init(this);

        closeButton = findViewById(R.id.toolbar_close);
        titleView = findViewById(R.id.id_toolbar_title);
        titleView.setText("视频清理");
        selectAllBox = findViewById(R.id.id_check_all);
        closeButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        // The logo's visibility is not set here; it follows setSelectAllVisibility.
        selectAllBox.setVisibility(View.VISIBLE);

        VideoManagerFragment fragment = VideoManagerFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment under the tag video_manager in the shared container.
        fragmentTransaction.replace(R.id.id_fragment_container, fragment, "video_manager").commit();

        findViewById(R.id.id_mobvista_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, because the banner's visibility is set elsewhere.
                if (!AdConfig.isAdEnabled()){
                    return;
                }
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager packageManager = getPackageManager();
                    // Picks the first handler from a system app, or else the first in the list;
                    // packages that can't be found are skipped, and with no handler the intent
                    // stays implicit.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int size = resolveInfos.size();
                    int indexPosition = 0;
                    if (size > 0) {
                        // Prefer a system app to handle the link
                        for (int i = 0; i < size; ++i) {
                            String packageName = resolveInfos.get(i).activityInfo.packageName;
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
                        intent.setClassName(resolveInfos.get(indexPosition).activityInfo.packageName, resolveInfos.get(indexPosition).activityInfo.name);
                    }

                    startActivity(intent);
                }else {
                    // Otherwise the link opens in the in-app web page; unlike the app-management
                    // screen, this screen stays open.
                    Intent intent = new Intent(VideoManagerActivity.this, WebViewActivity.class);
                    intent.putExtra("_url", AdConfig.getRedUrl());
                    intent.putExtra("_title", "close");
                    startActivity(intent);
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
}
