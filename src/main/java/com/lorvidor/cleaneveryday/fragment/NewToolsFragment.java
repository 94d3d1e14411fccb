/*
 * Builds a tools page with three parts: a list of storage actions, a six-cell grid of cleaning
 * tools, and a footer with agreement and feedback links above a banner ad slot. initViews runs
 * once from onCreateView on the freshly inflated layout. It fills both adapters from parallel
 * title, subtitle and icon arrays, and wires position-based click switches that start the matching
 * activities. It then requests a banner either through TTAdNative, falling back to a
 * UnifiedBannerView when that request fails, or through UnifiedBannerView alone. The AdConfig
 * flags decide what shows at each step. onDestroy releases whichever ad objects were created, and
 * onResume and onPause report page start and end under one fixed name.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.FileBrowser;
import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.NotificationManagerActivity;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.ShortVideoActivity;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ui.CustomGridView;
import com.lorvidor.cleaneveryday.ui.ProgressWheel;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewToolsFragment extends Fragment {

    private ListView storageList;
    private CustomGridView toolGrid;
    private TextView feedbackText, agreementText;
    private FrameLayout adContainer;
    private TTAdNative adNative;
    /**
     * Kept as fields rather than locals so that onDestroy can release them; expressAd is set only
     * on a successful TTAdNative load and bannerView only when a UnifiedBannerView is built.
     */
    private TTNativeExpressAd expressAd;
    private UnifiedBannerView bannerView;

    /**
     * Sets no arguments, so it is equivalent to calling the constructor; all setup happens later
     * in onCreateView.
     */
    public static NewToolsFragment newInstance() {
        return new NewToolsFragment();
    }

    /**
     * Called from onCreateView with the root view before it is returned, so every findViewById
     * here searches the fragment's own layout. It runs in order: logo, tool items, storage items,
     * list, grid, footer links, then the ad request.
     */
    private void initViews(View view) {
        // The logo shows only when both isAdEnabled and isRedEnabled are true. The click handler
        // below checks isAdEnabled alone, so a visible logo does nothing once ads are turned off.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
            view.findViewById(R.id.iv_logo).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_logo).setVisibility(View.GONE);
        }
        view.findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isRedOutside is true, the red URL opens in an external activity that can
                // view it. Otherwise it loads inside WebViewActivity.
                if (AdConfig.isAdEnabled()) {
                    if (AdConfig.isRedOutside()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AdConfig.getRedUrl()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PackageManager pm = getActivity().getPackageManager();
                        // Lists every activity that can handle the ACTION_VIEW intent for the URL.
                        // An empty result skips the selection block, and the intent is started as
                        // an implicit one.
                        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                        if (infos.size() > 0) {
                            // 优先选择系统应用，找不到时使用第一个
                            int selected = 0;
                            for (int i = 0; i < infos.size(); i++) {
                                // 获取应用程序的包名
                                String packageName = infos.get(i).activityInfo.packageName;
                                // Each candidate's package is looked up. A package that can no
                                // longer be found only logs, and the loop moves on, so it cannot
                                // be selected as a system app.
                                PackageInfo pInfo;
                                try {
                                    pInfo = pm.getPackageInfo(packageName, 0);
                                    if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                        selected = i;
                                        break;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Pins the intent to the chosen component: the first resolver whose
                            // package has FLAG_SYSTEM, else index 0. With three resolvers where
                            // only the second is a system app, selected becomes 1.
                            intent.setClassName(infos.get(selected).activityInfo.packageName, infos.get(selected).activityInfo.name);
                        }
                        NewToolsFragment.this.startActivity(intent);
                    } else {
                        // In-app path: WebViewActivity receives the URL under "_url" and the
                        // literal "close" under "_title".
                        Intent toolIntent = new Intent(getActivity(), WebViewActivity.class);
                        toolIntent.putExtra("_url", AdConfig.getRedUrl());
                        toolIntent.putExtra("_title", "close");
                        NewToolsFragment.this.startActivity(toolIntent);
                    }
                }
            }
        });

        // Grid positions 0 to 5 come straight from array indices, so reordering toolTitles or
        // toolIcons changes which activity a cell opens.
        List<ToolItem> toolItems = new ArrayList<>();
        String[] toolTitles = new String[]{"安装包清理", "图片清理", "音乐清理",
                "视频清理", "通知栏清理", "压缩包清理"};
        int[] toolIcons = new int[]{R.drawable.zs_odte, R.drawable.zs_thfd, R.drawable.zs_ylef,
                R.drawable.zs_splj, R.drawable.zs_gjhp, R.drawable.zs_dbvl};
        // The count 6 is fixed here, so toolTitles and toolIcons must each hold at least six
        // entries. Their order must match the grid click switch: position 0 opens
        // ApkManagerActivity and position 5 opens PackageManagerActivity.
        for (int i = 0; i < 6; i++) {
            ToolItem item = new ToolItem();
            item.setTitle(toolTitles[i]);
            item.setIconRes(toolIcons[i]);
            toolItems.add(item);
        }

        // Row 0's subtitle is set but never displayed; StorageListAdapter replaces it with live
        // storage text and a progress wheel.
        List<ToolItem> storageItems = new ArrayList<>();
        String[] storageSubtitles = new String[]{"清理大文件，释放更多空间", "清理大文件，释放更多空间",
                "清理短视频缓存垃圾"};
        String[] storageTitles = new String[]{"所有文件", "大文件清理",
                "抖音西瓜快手等清理"};
        int[] storageIcons = new int[]{R.drawable.zs_yppk, R.drawable.zs_yppk, R.drawable.zs_spqm};
        // The length of storageSubtitles drives the loop, so storageTitles and storageIcons must be
        // at least as long. Row order must match the list click switch and the special handling of
        // row 0 in StorageListAdapter.
        for (int i = 0; i < storageSubtitles.length; i++) {
            ToolItem item = new ToolItem();
            item.setTitle(storageTitles[i]);
            item.setSubtitle(storageSubtitles[i]);
            item.setIconRes(storageIcons[i]);
            storageItems.add(item);
        }
        this.storageList = view.findViewById(R.id.list_view);
        StorageListAdapter storageListAdapter = new StorageListAdapter(getActivity(), storageItems);
        this.storageList.setAdapter(storageListAdapter);
        this.storageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each listener keeps its own lastClickTime, so the list and the grid are throttled
            // separately. A tap within 1000 ms of the last accepted tap is ignored. The first tap
            // always passes because the field starts at 0.
            long lastClickTime = 0;

            public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long id) {
                long ct = System.currentTimeMillis();
                if (ct - lastClickTime > 1000) {
                    lastClickTime = ct;
                    // Row 0 opens FileBrowser without a result. Rows 1 and 2 use request codes 6
                    // and 7, which stay clear of the grid's codes 0 to 5. Positions past 2 do
                    // nothing.
                    switch (pos) {
                        case 0:
                            Intent intent1 = new Intent(getActivity(), FileBrowser.class);
                            startActivity(intent1);
                            break;
                        case 1:
                            Intent intent3 = new Intent(getActivity(), FileManagerActivity.class);
                            startActivityForResult(intent3, 6);
                            break;
                        case 2:
                            Intent intent4 = new Intent(getActivity(), ShortVideoActivity.class);
                            startActivityForResult(intent4, 7);
                            break;
                    }
                }
            }
        });

        this.toolGrid = view.findViewById(R.id.tool_grid);
        ToolGridAdapter gridAdapter = new ToolGridAdapter(getActivity(), toolItems);
        this.toolGrid.setAdapter(gridAdapter);
        this.toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same 1000 ms guard as the storage list, kept in this listener's own field.
            long lastClickTime = 0;

            public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long id) {
                long ct = System.currentTimeMillis();
                if (ct - lastClickTime > 1000) {
                    lastClickTime = ct;
                    // Each request code equals the grid position, so code 3 always means
                    // VideoManagerActivity was launched from cell 3.
                    switch (pos) {
                        case 0:
                            Intent intent0 = new Intent(getActivity(), ApkManagerActivity.class);
                            startActivityForResult(intent0, 0);
                            break;
                        case 1:
                            Intent intent1 = new Intent(getActivity(), PicManagerActivity.class);
                            startActivityForResult(intent1, 1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(getActivity(), MusicManagerActivity.class);
                            startActivityForResult(intent2, 2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(getActivity(), VideoManagerActivity.class);
                            startActivityForResult(intent3, 3);
                            break;
                        case 4:
                            Intent intent4 = new Intent(getActivity(), NotificationManagerActivity.class);
                            startActivityForResult(intent4, 4);
                            break;
                        case 5:
                            Intent intent5 = new Intent(getActivity(), PackageManagerActivity.class);
                            startActivityForResult(intent5, 5);
                            break;
                    }

                }
            }
        });

        this.feedbackText = view.findViewById(R.id.tv_feedback);
        this.agreementText = view.findViewById(R.id.tv_agreement);
        // The feedback link shows only when ads are disabled; the agreement link is always shown.
        if (AdConfig.isAdEnabled()) {
            feedbackText.setVisibility(View.GONE);

        } else {
            feedbackText.setVisibility(View.VISIBLE);
        }
        this.agreementText.setVisibility(View.VISIBLE);
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the agreement link opens a small chooser Dialog from layout dg_tsgk.
                // Its two texts, tv_xyhy and tv_yszc, each open a full-text AlertDialog.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dg_tsgk, null, false);
                final Dialog dialog = new Dialog(getActivity());
                TextView tv_xyhy = view.findViewById(R.id.tv_xyhy);
                TextView tv_yszc = view.findViewById(R.id.tv_yszc);
                tv_xyhy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser closes before the text dialog opens, so only one of the two
                        // is ever on screen.
                        dialog.dismiss();
                        // The dialog body is the whole text of asset xy.txt, read through
                        // CleanUtil.readAssetText and placed into tv_content of layout dg_default.
                        String neirong = CleanUtil.readAssetText(getActivity(), "xy.txt");
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dg_default, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(view).show();
                        TextView tv_name = view.findViewById(R.id.tv_name);
                        TextView tv_content = view.findViewById(R.id.tv_content);
                        tv_name.setText("(极速清理)" + "用户协议");
                        tv_content.setText(neirong);
                        alertDialog.setCancelable(true);
                        TextView tv_left = view.findViewById(R.id.tv_left);
                        TextView tv_right = view.findViewById(R.id.tv_right);
                        // With tv_left gone, tv_right labelled 好的 is the only visible button.
                        // Because the dialog is cancelable, back also closes it.
                        tv_left.setVisibility(View.GONE);
                        tv_right.setText("好的");
                        tv_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        tv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
                tv_yszc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Same flow as the agreement text, but it reads asset ys.txt.
                        String neirong = CleanUtil.readAssetText(getActivity(), "ys.txt");
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dg_default, null);
                        // This builder uses the default theme, whereas the agreement dialog above
                        // passes THEME_HOLO_LIGHT, so the two can look different.
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).show();
                        TextView tv_name = view.findViewById(R.id.tv_name);
                        TextView tv_content = view.findViewById(R.id.tv_content);
                        tv_name.setText("(极速清理)" + "隐私政策");
                        tv_content.setText(neirong);
                        alertDialog.setCancelable(true);
                        TextView tv_left = view.findViewById(R.id.tv_left);
                        TextView tv_right = view.findViewById(R.id.tv_right);
                        tv_left.setVisibility(View.GONE);
                        tv_right.setText("好的");
                        tv_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        tv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
                // The window comes from the Dialog object itself; centering it on screen works
                // whether it is set before or after setContentView.
                Window dialogWindow = dialog.getWindow();
                dialog.setContentView(view); // 自定义dialog布局文件
                dialog.setCancelable(true);
                dialogWindow.setGravity(Gravity.CENTER); // 显示在中间
                dialog.show();
            }
        });
        this.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback dialog wraps layout dialog_layout, which contains et_content.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
                final EditText edit = view.findViewById(R.id.et_content);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("意见反馈")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(), "谢谢您的反馈！", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.show();
            }
        });
        adContainer = view.findViewById(R.id.ad_container);
        // 创建TTAdNative对象和广告请求参数AdSlot
        adNative = TTAdSdk.getAdManager().createAdNative(getActivity().getApplicationContext());
        // Density converts pixel width to dp for the express size. A 1080 px wide screen at
        // density 3.0 gives 1080 / 3.0 = 360, and the int cast truncates any fraction.
        float displayMetricsDensity = getResources().getDisplayMetrics().density;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize((int) (getResources().getDisplayMetrics().widthPixels/displayMetricsDensity), 0)
                .setImageAcceptedSize(640, 320)
                .build();
        // The useTTAD setting chooses the first provider. With it set, the GDT banner is only
        // built if the TT request fails. Without it, the GDT banner is requested directly.
        if (AdConfig.useTtSplash()){
            // 请求广告
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                //请求失败的回调
                    @Override
                    public void onError(int code, String message) {
                        // Failure path: the code and message are printed, then a UnifiedBannerView
                        // replaces the failed TTAdNative request.
                        System.out.println("load error : " + code + ", " + message);
                        // A page that has left before the request failed has no banner to show.
                        if (!isAdded()) {
                            return;
                        }
                        // Clears the container first, so the fallback banner never sits beside a
                        // stale ad view.
                        adContainer.removeAllViews();
                        //广点通模板广告
                        bannerView = new UnifiedBannerView(getActivity(), AdConfig.getBannerPosId(), new UnifiedBannerADListener() {
                            @Override
                            public void onNoAD(AdError error) {
                                String error1 = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                                        error.getErrorCode(), error.getErrorMsg());
                                System.out.println(error1);
                            }

                            @Override
                            public void onADReceive() {
                                System.out.println("onADReceive");
                            }

                            @Override
                            public void onADExposure() {
                                System.out.println("onADExposure");
                            }

                            @Override
                            public void onADClosed() {
                                System.out.println("onADClosed");
                            }

                            @Override
                            public void onADClicked() {
                                System.out.println("onADClicked");
                            }

                            @Override
                            public void onADLeftApplication() {
                                System.out.println("onADLeftApplication");
                            }
                        });
                        // The banner is attached only when ads are enabled, yet loadAD is called
                        // in either case.
                        if (AdConfig.isAdEnabled()) {
                            adContainer.addView(bannerView);
                        }
                        bannerView.loadAD();
                    }

                    //请求成功时调用，回调view
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                        // A null or empty result returns early and leaves the container as it was;
                        // no fallback banner is built on this path.
                        if (ad == null || ad.size() == 0) {
                            return;
                        }
                        // Only the first ad is used, which matches setAdCount(1) on the slot.
                        expressAd = ad.get(0);
                        // 设置广告的不喜欢回调
                        expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value, boolean enforce) {
                                //用户选择不喜欢原因后，移除广告展示
                                adContainer.removeAllViews();
                            }

                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                System.out.println("广告被点击");

                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                System.out.println("广告展示");

                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                System.out.println(msg + " code:" + code);

                            }

                            // Rendering is asynchronous. The rendered view replaces the
                            // container's contents only when ads are still enabled at that moment,
                            // otherwise the container is just left empty.
                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                System.out.println("渲染成功");
                                adContainer.removeAllViews();
                                //将广告view添加到容器
                                if (AdConfig.isAdEnabled()) {
                                    adContainer.addView(view);
                                }
                            }
                        });

                        //调用render开始渲染广告
                        expressAd.render();
                    }

            });
        }else {
            // Direct path when useTtSplash is false: no TTAdNative request is made. The banner is
            // built, attached when ads are enabled, and loaded at once.
            adContainer.removeAllViews();
            //广点通模板广告
            bannerView = new UnifiedBannerView(getActivity(), AdConfig.getBannerPosId(), new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    String error1 = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                            error.getErrorCode(), error.getErrorMsg());
                    System.out.println(error1);
                }

                @Override
                public void onADReceive() {
                    System.out.println("onADReceive");
                }

                @Override
                public void onADExposure() {
                    System.out.println("onADExposure");
                }

                @Override
                public void onADClosed() {
                    System.out.println("onADClosed");
                }

                @Override
                public void onADClicked() {
                    System.out.println("onADClicked");
                }

                @Override
                public void onADLeftApplication() {
                    System.out.println("onADLeftApplication");
                }
            });
            if (AdConfig.isAdEnabled()) {
                adContainer.addView(bannerView);
            }
            bannerView.loadAD();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. initViews must run before the return so the lists and ads are wired
        // when the view appears.
        View rootView = inflater.inflate(R.layout.fragment_new_tool, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks are needed because at most one path may have produced each object. expressAd
        // exists only after a successful TTAdNative load, and bannerView only after the fallback
        // or direct banner path.
        if (null != expressAd) {
            expressAd.destroy();
        }
        if (null != bannerView) {
            bannerView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume. Both use the same literal so the analytics library
        // can match the start and end of each visit.
        MobclickAgent.onPageEnd("NewToolsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewToolsFragment");
    }

    /**
     * Caches the two grid cell views on the cell's tag, so recycled cells skip findViewById.
     */
    class GridViewHolder {
        TextView title;
        ImageView icon;

    }

    /**
     * Caches storage row views. icon is bound to iv_arrow and shows the row's icon resource on
     * every row except row 0.
     */
    class StorageViewHolder {
        TextView title;
        ImageView icon;
        ProgressWheel progressWheel;
        TextView sizeText;

    }

    /**
     * A plain holder for one row or cell: a title, an optional subtitle, and
     * a drawable resource id. The same class feeds both the storage list and the tool grid.
     */
    class ToolItem {
        String subtitle;
        int iconRes;
        String title;

        public String getSubtitle() {
            return subtitle;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adapter for the storage list. Row 0 shows live device storage with an animated
     * ProgressWheel, and the other rows show their static subtitle with an icon.
     */
    class StorageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ToolItem> items;

        public StorageListAdapter(Context context, List<ToolItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int pos) {
            return this.items.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StorageViewHolder viewHolder;
            View view;
            // A row is inflated only when there is no recycled view to reuse. Its holder is stored
            // as the tag, so the else branch can recover it with a cast.
            if (convertView == null) {
                viewHolder = new StorageViewHolder();
                view = this.inflater.inflate(R.layout.item_storage_layout, null);
                viewHolder.title = view.findViewById(R.id.tv_title);
                viewHolder.sizeText = view.findViewById(R.id.tv_content_right);
                viewHolder.icon = view.findViewById(R.id.iv_arrow);
                viewHolder.progressWheel = view.findViewById(R.id.pieProgress);
                view.setTag(viewHolder);
            } else {
                viewHolder = (StorageViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.title.setText(((ToolItem) getItem(position)).getTitle());
            // Storage figures are read fresh each time a row is bound, so row 0 shows current
            // usage whenever the list redraws it.
            long totalSize = CleanUtil.getTotalStorage();
            long availableSize = CleanUtil.getAvailableStorage();
            long usedSize = totalSize - availableSize;
            // The storage_size format string gets used space first and free space second, both
            // passed through CleanUtil.formatSize.
            String str = String.format(getResources().getString(R.string.storage_size), CleanUtil.formatSize(usedSize), CleanUtil.formatSize(availableSize));
            // The used share is rounded to a whole percent. With 64 GB total and 16 GB available,
            // used is 48 GB and percent is round(48 / 64 * 100) = 75.
            int percent = Math.round(((float) usedSize / (float) totalSize) * 100);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            // Only row 0 gets the wheel, its capacity text and the storage string; the other rows
            // take the else branch.
            if (position == 0) {
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setText(getString(R.string.storage_capacity, percent));
                ProgressWheel progressWheel = viewHolder.progressWheel;
                // The animator runs from 0 to percent * 100 over 800 ms. Each update maps the
                // value by * 360 / 10000 and adds 0.5, so at percent 75 the last value is 7500 *
                // 360 / 10000 + 0.5 = 270.5.
                ValueAnimator va = ValueAnimator.ofFloat(0f, percent * 100);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float) (animation.getAnimatedValue())).floatValue();
                        value = value * 360 / (100 * 100);
                        value += 0.5;
                        progressWheel.setProgress(value);
                    }
                });
                va.setInterpolator(new LinearInterpolator());
                va.setDuration(800).start();

                viewHolder.progressWheel.setProgress(percent);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.sizeText.setText(str);
            } else {
                // Rows are recycled, so each branch sets the visibility of both the wheel and the
                // icon. Without that, a view reused from row 0 would keep its wheel and hidden
                // icon in another row.
                viewHolder.progressWheel.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.sizeText.setText(((ToolItem) getItem(position)).getSubtitle());
            }
            // The icon resource is set on every row, including row 0, where the view has just been
            // hidden.
            viewHolder.icon.setImageResource(((ToolItem) getItem(position)).getIconRes());
            return view;
        }
    }

    /**
     * Adapter for the tool grid: each cell shows its title and icon, and the fragment's grid
     * listener handles clicks by position.
     */
    private class ToolGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ToolItem> items;

        public ToolGridAdapter(Context context, List<ToolItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int pos) {
            return this.items.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            View view;
            // Same reuse pattern as the storage list: inflate and tag a holder once, then pull it
            // back from the recycled view's tag.
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                view = this.inflater.inflate(R.layout.item_tool_layout, null);
                viewHolder.title = view.findViewById(R.id.tv_content);
                viewHolder.icon = view.findViewById(R.id.iv_small_image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.title.setText(((ToolItem) getItem(position)).getTitle());
            viewHolder.icon.setImageResource(((ToolItem) getItem(position)).getIconRes());
            return view;
        }
    }

}
