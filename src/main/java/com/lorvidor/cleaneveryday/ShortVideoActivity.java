/*
 * Scans the cache folders tied to several short-video apps, shows the size for each app in a list,
 * and deletes the groups the user leaves ticked. Scanning runs as a chain: onCreate starts one
 * CacheScanTask, and each result that reaches onScanResult fills one list row and, for five of the
 * six kinds, starts the next task into currentTask. After six results the header shows the total
 * and the clean bar appears. The selection lives in selectedGroups, keyed by row index; every
 * non-empty row is added to it on scan, and the row checkboxes toggle it. Cleaning deletes a
 * snapshot of that map off the main thread, then the handler records the totals in preferences and
 * swaps in CleanOverFragment.
 */
package com.lorvidor.cleaneveryday;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.ui.AnimImageView;
import com.lorvidor.cleaneveryday.ui.SGTextView;
import com.lorvidor.cleaneveryday.ui.WaveLoadingView;
import com.lorvidor.cleaneveryday.util.CacheScanTask;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.DouyinScanTask;
import com.lorvidor.cleaneveryday.util.HaokanScanTask;
import com.lorvidor.cleaneveryday.util.HuoshanScanTask;
import com.lorvidor.cleaneveryday.util.KuaishouScanTask;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.ScanCallbacks;
import com.lorvidor.cleaneveryday.util.WeishiScanTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the ScanListener of every task it creates, so all scan results come back
 * through onScanResult.
 */
public class ShortVideoActivity extends FragmentActivity implements ScanCallbacks.ScanListener {

    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Nine rows in a fixed order: indexes 0–2 are the general cache rows and 3–8 hold one app kind
     * each. onScanResult, selectedGroups and the adapter all rely on these same indexes.
     */
    private ArrayList<ScanItem> items;// 垃圾信息
    /**
     * Bytes actually removed by the current clean. It grows only for files that
     * CleanUtil.deleteFile reports as deleted, and it feeds both the saved totals and
     * CleanOverFragment.
     */
    private long selectedSize;
    /**
     * Sum over all scan results, added to inside sumSize. If it is still zero after the sixth
     * result, there is nothing to clean and the code jumps straight to the result screen.
     */
    private long totalSize;
    /**
     * Compared with 6 in onScanResult, which matches its six result branches; onCreate resets it
     * to 0 before any scan starts.
     */
    private int finishedTasks; // 记录已经完成的任务数量
    /**
     * Bottom bar holding the clean button. After scanning it is shown only if at least one app row
     * has a positive size.
     */
    private RelativeLayout resultLayout;
    private TextView cleanButton;
    /**
     * Maps a row index to the files of that row that will be deleted. A row's checkbox is drawn as
     * selected only when its key is present here.
     */
    private Map<Integer, ArrayList<FileInfo>> selectedGroups;
    private View headerView;
    private WaveLoadingView waveView;
    private SGTextView sizeText;
    private SGTextView unitText;
    private View titleBar;
    /**
     * The scan task started most recently; startScan cancels it if it is still running.
     */
    private ScanCallbacks currentTask;


    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, the main thread. Message 0 shows the result with nothing cleaned; message 1
     * first records the cleaned bytes and then shows the result.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Posted when no listed app is installed, when a clean happened within the last 30
                // seconds, or when the scan found 0 bytes; in every case it reports 0 bytes.
                case 0:
                    showCleanResult();
                    // commitAllowingStateLoss lets the fragment swap go through even if the
                    // message arrives after the activity has saved its state; the change is then
                    // not restored.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content,
                                    CleanOverFragment.newInstance(0L,
                                            "ShortVideoActivity"), "shortvideo")
                            .commitAllowingStateLoss();
                    break;
                // Posted after deletion finishes. It adds selectedSize to the all-time total and
                // to today's total. Example: a stored total of 1000, today 200 and selectedSize
                // 300 give 1300 and 500 on the same day, or 1300 and 300 after the date changes.
                case 1:
                    Long lastTotalSize = PrefsUtil.getLong(
                            "shortvideoclean_size_total", 0L);
                    PrefsUtil.putLong(
                            "shortvideoclean_size_total",
                            lastTotalSize + selectedSize);

                    String currentDate = CleanUtil.getCurrentDate();
                    // No stored date yet counts as a new day, so the date gets saved.
                    String lastDate = PrefsUtil.getString(
                            "shortvideoclean_last_time",
                            "");

                    // A new date first resets today's total to 0, so the addition below starts
                    // counting the new day from zero.
                    if (!currentDate.equals(lastDate)) {
                        PrefsUtil.putString(
                                "shortvideoclean_last_time",
                                currentDate);
                        PrefsUtil.putLong("shortvideoclean_size_today",
                                0L);
                    }

                    Long lastTodaySize = PrefsUtil.getLong(
                            "shortvideoclean_size_today", 0L);

                    PrefsUtil.putLong("shortvideoclean_size_today",
                            lastTodaySize + selectedSize);

                    showCleanResult();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content,
                                    CleanOverFragment.newInstance(selectedSize,
                                            "ShortVideoActivity"), "shortvideo")
                            .commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Hides the loading view and the clean bar, then reveals the container that the handler places
     * CleanOverFragment into.
     */
    private void showCleanResult() {
        findViewById(R.id.loadingContent).setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * Adds the wave and total-size header to the list. It runs in onCreate before setAdapter,
     * which older platform versions require when adding header views.
     */
    private void initHeader() {

        headerView = getLayoutInflater().inflate(R.layout.scan_head_layout,
                listView, false);
        listView.addHeaderView(headerView);
        waveView = headerView
                .findViewById(R.id.wave_loading_view);
        waveView.setAmplitudeRatio(33);
        sizeText = headerView
                .findViewById(R.id.scan_head_size_value);
        unitText = headerView.findViewById(R.id.scan_head_unit);
        // The listener only unregisters itself on the first layout pass. The older method name is
        // needed below Jelly Bean because removeOnGlobalLayoutListener only exists from that level
        // on.
        ViewTreeObserver vto = headerView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        headerView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        headerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Shows the loading view until one of the handler messages calls showCleanResult.
     */
    private void showScanning() {
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.loadingContent).setVisibility(View.VISIBLE);
    }

    /**
     * Called once for each finished task. Each kind writes its size and files into its own row,
     * preselects that row if it is non-empty and counts the result. Every branch except XG then
     * starts another task, whose result comes back through this same callback.
     */
    @Override
    public void onScanResult(FileCategory.AppKind category, ArrayList<FileInfo> files) {
        // sumSize also adds to totalSize, so every result counts toward the header total even when
        // its row stays empty.
        long size = sumSize(files);
        // The first DY result also hides rows 0–2 (header true) and reveals the first app row.
        if (category.equals(FileCategory.AppKind.DY)) {// 抖音
            items.get(0).setHeader(true);
            items.get(1).setHeader(true);
            items.get(2).setHeader(true);
            items.get(3).setHeader(false);
            items.get(3).setSize(size);
            items.get(3).setFiles(files);
            // Only non-empty rows start selected. An empty row gets no key, so its checkbox is
            // drawn unselected.
            if(size > 0){
                selectedGroups.put(3, files);
            }
            finishedTasks++;
            // Replaces currentTask with the next scan in the chain.
            currentTask = new DouyinScanTask(this, 0, this);
            currentTask.execute();
        } else if (category.equals(FileCategory.AppKind.KS)) {// 快手
            items.get(4).setHeader(false);
            items.get(4).setSize(size);
            items.get(4).setFiles(files);
            if(size > 0){
                selectedGroups.put(4, files);
            }
            finishedTasks++;
            currentTask = new KuaishouScanTask(this, 0, this);
            currentTask.execute();
        } else if (category.equals(FileCategory.AppKind.HS)) {// 火山
            items.get(5).setHeader(false);
            items.get(5).setSize(size);
            items.get(5).setFiles(files);
            if(size > 0){
                selectedGroups.put(5, files);
            }
            finishedTasks++;
            currentTask = new HuoshanScanTask(this, 0, this);
            currentTask.execute();
        } else if (category.equals(FileCategory.AppKind.HK)) {// 好看
            items.get(6).setHeader(false);
            items.get(6).setSize(size);
            items.get(6).setFiles(files);
            if(size > 0){
                selectedGroups.put(6, files);
            }
            finishedTasks++;
            currentTask = new HaokanScanTask(this, 0, this);
            currentTask.execute();
        } else if (category.equals(FileCategory.AppKind.WS)) {// 微视
            items.get(7).setHeader(false);
            items.get(7).setSize(size);
            items.get(7).setFiles(files);
            if(size > 0){
                selectedGroups.put(7, files);
            }
            finishedTasks++;
            currentTask = new WeishiScanTask(this, 0, this);
            currentTask.execute();
        } else if (category.equals(FileCategory.AppKind.XG)) {// 西瓜
            items.get(8).setHeader(false);
            items.get(8).setSize(size);
            items.get(8).setFiles(files);
            if(size > 0){
                selectedGroups.put(8, files);
            }
            finishedTasks++;
        }
     	// 当且仅当所有任务结束了才执行
        if (finishedTasks == 6) {
            // Marking every row as scanned makes getView use its after-scan layout rules.
            for(int i=0; i<items.size(); i++) {
                items.get(i).setScanned(true);
            }
            if(items.get(3).getSize() <=0 && items.get(4).size <= 0
                    && items.get(5).size <= 0
                    && items.get(6).size <= 0 && items.get(7).size <= 0 && items.get(8).size <= 0){
                resultLayout.setVisibility(View.GONE);
            }else{
                resultLayout.setVisibility(View.VISIBLE);
            }
            // Element 1 of the formatted parts goes into the number text and element 0 into the
            // unit text.
            ArrayList<String> ret = CleanUtil.formatSizeParts(totalSize);
            sizeText.setText(ret.get(1));
            unitText.setText(ret.get(0));
            adapter.notifyDataSetChanged();

            // When nothing was found, this goes straight to the result screen with 0 bytes instead
            // of leaving an empty list on screen.
            if(totalSize <=0) {
                handler.sendEmptyMessageDelayed(0, 0);
            }
        }
    }

    /**
     * Builds the views and the selection map first, then either starts scanning or posts message
     * 0. The ad banner is set up last and is skipped entirely when the early return below is
     * taken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortvideo_list);

        showScanning();

        // Must happen before any PrefsUtil call, including the ones inside the handler and the
        // clean listener.
        PrefsUtil.init(this);

        titleBar = findViewById(R.id.titlebar);
        TextView tv = findViewById(R.id.title);
        // Tapping the title closes the activity.
        tv.setText("短视频专清");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A self-removing layout listener, the same as the one in initHeader.
        ViewTreeObserver vto = titleBar.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        titleBar.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        titleBar.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        listView = findViewById(R.id.big_tip_listview);

        // Created before initHeader, initItems and the adapter because getView reads it for every
        // row.
        selectedGroups = new HashMap<>();
        initHeader();

        initItems();
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);

        resultLayout = findViewById(R.id.clean_layout);
        cleanButton = findViewById(R.id.clean_btn);
        // Enabled from the start; later the checkbox listener keeps it enabled only while the
        // selection is non-empty.
        cleanButton.setEnabled(true);
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The 30-second check in onCreate compares against this timestamp, so reopening
                // the screen soon after a clean skips the scan.
                PrefsUtil.putLong("last_shortvideoclean_time",
                        System.currentTimeMillis());

                // The background thread works on a copy of the selection as it is at this tap.
                final Map<Integer, ArrayList<FileInfo>> toDelete = new HashMap<>(selectedGroups);
                // Deletion runs on a background thread; only onPostExecute touches the views and
                // the live selection map.
                new AsyncTask<Void, Void, String>() {
                    protected String doInBackground(Void... params) {
                        // 删除选中的目录
                        Iterator<Map.Entry<Integer, ArrayList<FileInfo>>> it = toDelete
                                .entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, ArrayList<FileInfo>> entry = it
                                    .next();
                            if (entry == null) {
                                continue;
                            }
                            ArrayList<FileInfo> fileInfos = entry.getValue();
                            for (int i = 0; i < fileInfos.size(); i++) {
                                // Only files that deleteFile reports as removed add to
                                // selectedSize, so failed deletions are not counted as cleaned.
                                if (CleanUtil.deleteFile(fileInfos.get(i).path)) {
                                    selectedSize += fileInfos.get(i).size;
                                }
                            }
                        }
                        return null;
                    }

                    // Runs on the main thread after deletion. Clearing the live map leaves nothing
                    // selected, then message 1 records the totals and shows the result.
                    protected void onPostExecute(String result) {
                        selectedGroups.clear();
                        handler.sendEmptyMessageDelayed(1, 0);
                    }

                }.execute();
            }
        });


        // All counters are reset before any task can report.
        totalSize = 0;
        selectedSize = 0;
        finishedTasks = 0; // 初始化为0
        // 若无以上APP均不执行扫描
        if (!(CleanUtil.isAppInstalled(this, "com.ss.android.article.video")
                || CleanUtil.isAppInstalled(this, "com.ss.android.ugc.aweme.lite")
                || CleanUtil.isAppInstalled(this, "com.ss.android.ugc.aweme")
                || CleanUtil.isAppInstalled(this, "com.smile.gifmaker")
                || CleanUtil.isAppInstalled(this, "com.kwai.thanos")
                || CleanUtil.isAppInstalled(this, "com.kuaishou.nebula")
                || CleanUtil.isAppInstalled(this, "com.ss.android.ugc.live")
                || CleanUtil.isAppInstalled(this, "com.ss.android.ugc.livelite")
                || CleanUtil.isAppInstalled(this, "com.baidu.haokan")
                || CleanUtil.isAppInstalled(this, "com.tencent.weishi"))) {
            // Reached only when none of the listed packages is installed. No scan runs,
            // finishedTasks stays 0 and the result screen shows 0 bytes.
            handler.sendEmptyMessageDelayed(0, 0);
            Toast.makeText(this, "未安装抖音、快手、火山和西瓜视频等短视频软件！",
                    Toast.LENGTH_SHORT).show();
            // Returning here also skips the banner setup below, so the banner keeps its layout
            // visibility and gets no click listener.
            return;
        }
        // （1）首先判断缓存扫描的时间间隔是否超过30秒 如果小于30秒则直接显示结果，如果大于30秒则进行扫描并显示
        long scanTime = PrefsUtil
                .getLong("last_shortvideoclean_time", 0L); // 得到缓存扫描的最后时间
        // Example: a clean tapped 12 seconds ago gives 12000 ms, which is not above 30000, so
        // message 0 is posted without scanning. The key is written only by a clean tap and
        // defaults to 0, so a first visit always scans.
        if ((System.currentTimeMillis() - scanTime) > 30 * 1000) { // 大于30秒
            startScan(0);
        } else { // 小于30秒则直接显示结果
            handler.sendEmptyMessageDelayed(0, 0);
        }

        // The banner is shown only when both ad flags are on.
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
            findViewById(R.id.ad_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_top).setVisibility(View.GONE);
        }
        findViewById(R.id.ad_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on each click, because the listener is attached whatever the
                // visibility flags were.
                if (!AdConfig.isAdEnabled()) {
                    return;
                }
                // Opens the URL in an outside app. Among the activities that can view it, the
                // first one whose package has FLAG_SYSTEM is made the explicit target; otherwise
                // the first activity in the list is used.
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    // Starts the viewer in a task of its own rather than on top of this activity's
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int count = list.size();
                    int which = 0;
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String packageName = list.get(i).activityInfo.packageName;
                            // A package that cannot be looked up is skipped and the search
                            // continues with the next one.
                            try{
                                if ((pm.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    which = i;
                                    break;
                                }
                            }catch(PackageManager.NameNotFoundException e){
                                e.printStackTrace();
                            }
                        }
                        // which stays 0 when no system package matches. Example: three matches
                        // where only the second belongs to a system app gives which = 1. With no
                        // matches at all, the intent stays implicit.
                        intent.setClassName(list.get(which).activityInfo
                                .packageName, list.get(which).activityInfo
                                .name);
                    }
                    startActivity(intent);
                } else {
                    // Otherwise the URL opens in the in-app WebViewActivity, passed through the
                    // "_url" and "_title" extras.
                    Intent i = new Intent(ShortVideoActivity.this, WebViewActivity.class);
                    i.putExtra("_url", AdConfig.getRedUrl());
                    i.putExtra("_title", "close");
                    startActivity(i);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports pause and resume to the Umeng analytics agent so it can track the session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Returns the sum of the sizes and also adds it to totalSize, so calling it twice on the same
     * list counts that list twice. Example: sizes 100, 200 and 50 return 350 and raise totalSize
     * by 350; an empty list returns 0.
     */
    public long sumSize(ArrayList<FileInfo> files) {
        long sumSize = 0;
        for (int i = 0; i < files.size(); i++) {
            sumSize += files.get(i).size;
        }
        totalSize += sumSize;
        return sumSize;
    }


    /**
     * The row order set here defines the indexes used everywhere else. Rows 3–8 start with header
     * true, so the app rows stay collapsed until their result arrives; rows 0–2 start visible
     * until the first DY result hides them.
     */
    void initItems() {
        String names[] = {"垃圾缓存", "浏览的短视频缓存", "短视频文件", "抖音", "快手", "火山", "好看", "微视", "西瓜视频"};
        int icons[] = {R.drawable.calendar, R.drawable.trash, R.drawable.trash_file,
                R.drawable.dy, R.drawable.ks, R.drawable.hs, R.drawable.hk, R.drawable.ws, R.drawable.xg};
        items = new ArrayList<>();

        // The count of 9 matches the length of both arrays above.
        for (int i = 0; i < 9; i++) {
            ScanItem item = new ScanItem();
            item.setName(names[i]);
            item.setIconRes(icons[i]);
            if (i >= 3) {
                item.setHeader(true);
            } else {
                item.setHeader(false);
            }
            items.add(item);
        }
    }

    //开始扫描缓存
    protected void startScan(int type) {
        // Calls cancel(true) on a task that has not been cancelled yet, then starts a fresh
        // CacheScanTask as the head of the chain.
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
        currentTask = new CacheScanTask(this, 0, this);
        currentTask.execute();
    }

    /**
     * Positions here are adapter positions, which exclude the list header view, so they match
     * indexes in items and keys in selectedGroups.
     */
    class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Object getItem(int index) {
            return items.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when there is no view to recycle; its child views are cached
            // in the row's tag so reused views skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.fragment_residual_trash_item, null);
                holder.contentLayout = convertView.findViewById(R.id.content_layout);
                holder.emptyLayout = convertView.findViewById(R.id.empty_layout);
                holder.nameText = convertView.findViewById(R.id.name_text);
                AnimImageView iconImage = convertView
                        .findViewById(R.id.trash_info_appicon);
                holder.appIcon = convertView.findViewById(R.id.app_icon);
                holder.cleanIcon = convertView.findViewById(R.id.clean_icon);
                holder.titleText = convertView.findViewById(R.id.item_appname_text);
                holder.descText = convertView.findViewById(R.id.item_desc_text);
                holder.sizeText = convertView.findViewById(R.id.item_size_text);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(((ScanItem) getItem(position)).getName());
            holder.titleText.setText(((ScanItem) getItem(position)).getName());
            holder.appIcon.setImageResource(((ScanItem) getItem(position))
                    .getIconRes());
            holder.cleanIcon.setImageResource(((ScanItem) getItem(position))
                    .getIconRes());

            // Before scanning, a hidden row collapses both layouts and a visible row shows its
            // content layout.
            if (((ScanItem) getItem(position)).isHeader()) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.GONE);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.emptyLayout.setVisibility(View.GONE);
            }

            holder.descText.setText(((ScanItem) getItem(position))
                    .getDescription());


            holder.sizeText.setText(CleanUtil.formatSize(((ScanItem) getItem(position))
                    .getSize()));
            // After scanning the rule changes: an empty row collapses completely, and a non-empty
            // row shows the layout with id empty_layout instead of the content layout.
            if (((ScanItem) getItem(position)).isScanned()) {
                if (((ScanItem) getItem(position)).getSize() <= 0) {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.emptyLayout.setVisibility(View.GONE);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            holder.checkBox.setImageResource(R.drawable.scan_check_sel);
            // Clears any listener a recycled view may carry; a row responds only through its
            // checkbox.
            convertView.setOnClickListener(null);
            // The selected state is recomputed from the map on each bind, so a recycled checkbox
            // does not keep another row's state.
            holder.checkBox.setSelected(selectedGroups.containsKey(position));
            holder.checkBox.setTag(position);// 设置TAG方便为状态判定
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int groupPosition = (Integer) v.getTag();
                    // Unticking removes the row's key. Ticking stores that row's current file
                    // list, the same list object the row holds.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        selectedGroups.remove(groupPosition);
                    } else {
                        selectedGroups.put(groupPosition, ((ScanItem) getItem(position)).getFiles());
                        v.setSelected(true);
                    }
                    // Keeps the clean button enabled only while at least one row is selected.
                    if (selectedGroups.size() <= 0) {
                        cleanButton.setEnabled(false);
                    } else {
                        cleanButton.setEnabled(true);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's child views in the row's tag so getView looks them up only when it inflates a
     * new row.
     */
    class ViewHolder {
        TextView nameText; // 标题
        View contentLayout; // 内容布局
        View emptyLayout; // 空布局
        ImageView appIcon; // app图标
        ImageView checkBox; // 多选按钮
        TextView titleText; // 名称
        TextView descText; // 描述
        TextView sizeText; // 大小
        ImageView cleanIcon; // 扫描完成显示图标
    }

    /**
     * Mutable state of one row. onScanResult writes it and getView reads it on every bind.
     */
    class ScanItem {
        String name; // 名称
        String description; // 描述
        int iconRes; // ICON
        long size;  //大小
        /**
         * While true and before scanning, getView collapses the row's layouts.
         */
        boolean header; // 是否隐藏
        /**
         * Once true, getView chooses the layout from the size instead of the header flag.
         */
        boolean scanned;  //是否扫描完成
        /**
         * Files found for this row. The same list is put into selectedGroups, and the clean step
         * deletes the files it contains.
         */
        ArrayList<FileInfo> files;

        public String getDescription() {
            return description;
        }

        public int getIconRes() {
            return iconRes;
        }

        public ArrayList<FileInfo> getFiles() {
            return files;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public boolean isScanned() {
            return scanned;
        }

        public boolean isHeader() {
            return header;
        }

        public void setScanned(boolean scanned) {
            this.scanned = scanned;
        }


        public void setIconRes(int icon) {
            this.iconRes = icon;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public void setFiles(ArrayList<FileInfo> files) {
            this.files = files;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
};
