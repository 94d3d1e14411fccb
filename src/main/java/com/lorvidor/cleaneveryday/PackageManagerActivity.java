/*
 * Shows a selection screen whose header holds a title, a close view and a select-all checkbox,
 * with a PackageManagerFragment in full_fragment. The checkbox reaches the fragment through
 * PackageManagerFragment.getInstance(). Public methods let callers change the title, the checkbox
 * state and label, and the bar's visibility. The header_right view shares the same visibility
 * logic. Tapping it opens AdConfig's URL either through an outside handler or in WebViewActivity.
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.PackageManagerFragment;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PackageManagerActivity extends FragmentActivity implements OnClickListener {
	
	private View closeBtn;
	private TextView titleView;
	private CheckBox selectAll;
	
	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	/**
	 * Changes only the checked state; call updateSelectAllText afterwards so the label matches.
	 */
	public void setSelectAllChecked(boolean checked) {
		selectAll.setChecked(checked);
	}
	
	public void updateSelectAllText() {
		// The label is one fixed string when checked and another when unchecked.
		String text = selectAll.isChecked() ? "取消" : "全选";
		selectAll.setText(text);
	}
	
	public void setSelectionBarVisibility(int visibility) {
		selectAll.setVisibility(visibility);
		// The checkbox and header_right are never both shown. Example: GONE hides the checkbox and
		// shows header_right if both ad flags are on; VISIBLE shows the checkbox and hides
		// header_right.
		findViewById(R.id.header_right).setVisibility(visibility == View.GONE && AdConfig.isAdEnabled() && AdConfig.isRedEnabled() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelAll:
				// A CheckBox toggles its state before its click listener runs, so isChecked here
				// is the new state passed to the fragment. getInstance must return the fragment
				// added in onCreate.
				PackageManagerFragment.getInstance().selectAll(selectAll.isChecked());
				break;
			case R.id.header_text:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection_activity);
		PrefsUtil.init(this);
		closeBtn = findViewById(R.id.header_text);
		titleView = findViewById(R.id.title);
		titleView.setText("压缩包清理");
		selectAll = findViewById(R.id.cancelAll);
		closeBtn.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		// header_right keeps its layout-defined visibility until setSelectionBarVisibility is
		// called.
		selectAll.setVisibility(View.VISIBLE);
		
		PackageManagerFragment fragment = PackageManagerFragment.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace clears any fragment already in the container before adding this one.
		transaction.replace(R.id.full_fragment, fragment, "pm_manager").commit();
		
		findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The click checks the ad flag again, since the listener is set without regard to
				// visibility.
				if (!AdConfig.isAdEnabled()) return;
				if (AdConfig.isRedOutside()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(AdConfig.getRedUrl());
					intent.setData(content_url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(
						intent, PackageManager.GET_INTENT_FILTERS);
					int count = list.size();
					// Falls back to the first resolved activity when none belongs to a system app.
					int select = 0;
					if (count > 0) {
						// Prefer a handler that belongs to a system app
						for (int i = 0; i < count; i++) {
							String packageName = list.get(i).activityInfo.packageName;
							try {
								PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
								if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
									select = i;
									break;
								}
							} catch (PackageManager.NameNotFoundException e) {
								// An unknown package is skipped and the scan goes on.
								e.printStackTrace();
							}
						}
						
						// Runs only when at least one handler resolved; with none, the intent is
						// started without an explicit component.
						intent.setClassName(list.get(select).activityInfo.packageName, list.get(select).activityInfo.name);
					}
					
					startActivity(intent);
				} else {
					// The in-app path passes the URL and title as the "_url" and "_title" extras.
					Intent intent = new Intent(PackageManagerActivity.this, WebViewActivity.class);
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
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
}
