/*
 * Builds the app's home screen: a four-tile grid that opens the cleaning feature screens, a
 * progress wheel and summary line that show RAM usage, a button to SilverActivity, and an optional
 * promotional link area controlled by AdConfig. onCreateView inflates the layout and calls
 * setupViews before updateMemoryInfo, and that order is required because updateMemoryInfo writes
 * to the progressWheel and summaryText fields that setupViews assigns. The grid and the button
 * each ignore clicks that come within one second of the last accepted one. onResume and onPause
 * report the start and end of this page to MobclickAgent.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.QQActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.RocketCleanActivity;
import com.lorvidor.cleaneveryday.SilverActivity;
import com.lorvidor.cleaneveryday.UninstallActivity;
import com.lorvidor.cleaneveryday.WeChatActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ui.CustomGridView;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * No arguments Bundle is set, so the fragment needs no saved state to rebuild.
     */
    public static NewHomeFragment newInstance() {
        return new NewHomeFragment();
    }

    /**
     * These view fields stay null until setupViews assigns them from the inflated root.
     */
    private ProgressWheel progressWheel;
    private TextView summaryText;
    private CustomGridView gridView;
    private Button silverButton;

    private void setupViews(View rootView) {
        // The link area is shown only when both flags are true, but the click handler below checks
        // only isAdEnabled.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
            rootView.findViewById(R.id.wrapperWebClose).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.wrapperWebClose).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.wrapperWebClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked again at click time rather than relying on the visibility
                // set above.
                if (!AdConfig.isAdEnabled()) return;

                // One branch hands the URL to an external app through a VIEW intent, and the other
                // opens it in WebViewActivity inside this app.
                if (AdConfig.isRedOutside()) {  //点击跳转
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    //用Uri的parse()方法解析链接生成Uri对象
                    Uri uri = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //得到跳转应用的包名集合
                    List<ResolveInfo> resolveActivities = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int resolveActivitiesSize = resolveActivities.size();
                    if (resolveActivitiesSize > 0) {
                        // The first handler is the default, and the loop switches to the first one
                        // whose app has FLAG_SYSTEM. For example, with handlers [third-party
                        // browser, system browser] it ends at index 1. If no handler is a system
                        // app, index 0 is kept.
                        int selectedIndex = 0;
                        for (int i = 0; i < resolveActivitiesSize; ++i) {
                            String packageName = resolveActivities.get(i).activityInfo.packageName;
                            try {
                                ApplicationInfo applicationInfo = getActivity().getPackageManager()
                                        .getPackageInfo(packageName, 0).applicationInfo;
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    selectedIndex = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // Setting the class name makes the intent explicit, so only the chosen
                        // handler is started.
                        intent.setClassName(resolveActivities.get(selectedIndex).activityInfo.packageName,
                                resolveActivities.get(selectedIndex).activityInfo.name);
                    }
                    startActivity(intent);
                } else {  //WebView
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The URL and title go through the "_url" and "_title" extras. This key pair
                    // is the only input this code gives the web screen.
                    intent.putExtra("_url", AdConfig.getRedUrl());
                    intent.putExtra("_title", "close");
                    startActivity(intent);
                }
            }
        });

        List<GridItem> items = new ArrayList<>();

        // titles and resIds are parallel arrays read with the same index, and the loop bound of 4
        // must match both lengths. Grid position order must also match the switch below: 0 WeChat,
        // 1 Rocket, 2 QQ, 3 Uninstall.
        String[] titles = { "微信专清","手机加速", "QQ专清", "软件管理"};
        int[] resIds = { R.drawable.wechat, R.drawable.rocket_clean, R.drawable.qq_clean, R.drawable.uninstall_apps};
        for (int i = 0; i < 4; i++) {
            GridItem item = new GridItem();
            item.setTitle(titles[i]);
            item.setIconRes(resIds[i]);
            items.add(item);
        }
        gridView = rootView.findViewById(R.id.gridView);
        GridAdapter gridAdapter = new GridAdapter(getActivity(), items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This timestamp belongs to the listener and is separate from the fragment's field, so
            // grid clicks and button clicks are debounced independently.
            long lastClickTime = 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                long curClickTime = System.currentTimeMillis();
                // A click is ignored unless more than 1000 ms have passed since the last accepted
                // one. For example, with clicks at 5000 and 5600 the difference of 600 is
                // rejected, lastClickTime stays 5000, and a click at 6001 is accepted.
                if ((curClickTime - lastClickTime) > 1000) {
                    lastClickTime = curClickTime;
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getActivity(), WeChatActivity.class);
                            // These screens are started from the host activity with request codes
                            // 0, 1, 4 and 3, so their results arrive in the activity's
                            // onActivityResult and not in this fragment.
                            getActivity().startActivityForResult(intent, 0);
                            break;
                        case 1:
                            Intent intent1 = new Intent(getActivity(), RocketCleanActivity.class);
                            getActivity().startActivityForResult(intent1, 1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(getActivity(), QQActivity.class);
                            getActivity().startActivityForResult(intent2, 4);
                            break;
                        case 3:
                            Intent intent3 = new Intent(getActivity(), UninstallActivity.class);
                            getActivity().startActivityForResult(intent3, 3);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        progressWheel = rootView.findViewById(R.id.progress_wheel);
        summaryText = rootView.findViewById(R.id.main_summary);
        silverButton = rootView.findViewById(R.id.silverBtn);
        silverButton.setOnClickListener(this);

        View wrapperFooter = rootView.findViewById(R.id.wrapperFooter);

        // The ratio is height over width. For example, 1920/1080 ≈ 1.78 is below 1.80 and gets the
        // compact layout, while 2340/1080 ≈ 2.17 keeps the defaults.
        float mWH = (float) CleanUtil.getScreenHeight(getActivity()) /  CleanUtil.getScreenWidth(getActivity());
        System.out.println("mWH" + mWH);

        //针对1.8的屏幕高宽比例进行适配
        if (mWH < 1.80) {
            // Scaling changes only how the wheel is drawn. Its layout bounds keep the full size.
            progressWheel.setScaleX(0.7f);
            progressWheel.setScaleY(0.7f);

            int gapPx = CleanUtil.dp2px(getActivity(), 20f);

            //需要设置margin的布局
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) summaryText.getLayoutParams();
            layoutParams.setMargins(0,0,0,gapPx);
            summaryText.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) wrapperFooter.getLayoutParams();
            // The footer gets 6 dp more bottom margin than the summary, 26 dp in all.
            footerParams.setMargins(0,0,0,gapPx + CleanUtil.dp2px(getActivity(), 6f));
            wrapperFooter.setLayoutParams(footerParams);
        }
    }

    private void updateMemoryInfo() {
        long totalMem = CleanUtil.getTotalMemory();
        long availMem = CleanUtil.getAvailMemory();

        String summary = String.format(getResources().getString(R.string.main_sub_summary), CleanUtil.formatSize(totalMem), CleanUtil.formatSize(availMem));
        // The cast to float comes before the division so that integer division does not truncate
        // the result to 0. For example, total 4096 MB and available 1536 MB give 2560/4096*100 =
        // 62.5, which rounds to 63. A total of 0 gives NaN, which Math.round turns into 0.
        int usedPercent = Math.round((float)(totalMem - availMem) / totalMem * 100);
        summaryText.setText(summary);
        progressWheel.setText(getString(R.string.memory_usage, usedPercent));
        progressWheel.setText2("已用");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, usedPercent * 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator runs from 0 to usedPercent * 100, so scaling by 360 / 10000 turns it
                // into degrees of the wheel. For example, usedPercent 42 ends at 4200, and
                // 4200 * 360 / 10000 = 151.2 degrees.
                float degrees = (float)animation.getAnimatedValue() * 360f / 10000f;
                // Half a degree is added to every frame, so a usage of 0% still draws a progress
                // of 0.5.
                progressWheel.setProgress(degrees + 0.5f);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        // The wheel fills linearly over 800 ms. Since this runs from onCreateView, it plays again
        // each time the view is recreated.
        valueAnimator.setDuration(800).start();
    }

    /**
     * This is the debounce timestamp for the fragment's own onClick, which only silverBtn uses
     * here.
     */
    long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > 1000) {
            lastClickTime = curClickTime;

            switch (v.getId()) {
                case R.id.silverBtn:
                    Intent intent = new Intent(getActivity(), SilverActivity.class);
                    // The fragment starts this screen itself, so the result is sent to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, 4);
                    break;
                default:break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.new_fragment_main_layout, container, false);
        setupViews(rootView);
        updateMemoryInfo();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one in onResume so that the analytics start and end calls
        // pair up.
        MobclickAgent.onPageEnd("NewHomeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewHomeFragment");
    }

    /**
     * Supplies the grid tiles from the GridItem list and reuses recycled views through a
     * ViewHolder stored in each view's tag.
     */
    private class GridAdapter extends BaseAdapter {
        private List<GridItem> items;
        private LayoutInflater inflater;

        public GridAdapter(Context context, List<GridItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and the click listener switches on position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means a new tile has to be built. Otherwise the cached holder
            // lets the view skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // With a null parent, the layout params on the item layout's root element are
                // ignored.
                convertView = inflater.inflate(R.layout.new_grid_item, null);
                viewHolder.titleView = convertView.findViewById(R.id.item_title);
                viewHolder.iconView = convertView.findViewById(R.id.item_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(((GridItem) getItem(position)).getTitle());
            viewHolder.iconView.setImageResource(((GridItem) getItem(position)).getIconRes());
            return convertView;
        }
    }

    /**
     * Caches a tile's title and icon views so they are looked up only once per inflated view.
     */
    class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Plain holder for one tile's label and drawable resource id, filled in through its setters in
     * setupViews.
     */
    class GridItem {
        String title;
        int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
