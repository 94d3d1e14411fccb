/*
 * Shows five file categories, fills them from a chain of background scan tasks, and deletes the
 * files of the first category when the clean button is tapped. onCreate builds the views and
 * either starts the scan chain or goes straight to the result page. onScanResult stores each
 * result in its category, adds its bytes to scannedSize through sumSize, and starts the next task
 * until finishedScanCount reaches five. The clean path deletes files on an AsyncTask that adds
 * each freed file's size to pendingCleanSize. It then posts message 1, so the Handler saves totals
 * to preferences and swaps in the result fragment; message 0 shows the same fragment with a size
 * of zero.
 */
package com.lorvidor.cleaneveryday;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorvidor.cleaneveryday.ad.WebViewActivity;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.ui.AnimImageView;
import com.lorvidor.cleaneveryday.ui.SGTextView;
import com.lorvidor.cleaneveryday.ui.WaveLoadingView;
import com.lorvidor.cleaneveryday.util.VideoFileTask;
import com.lorvidor.cleaneveryday.util.OtherFileTask;
import com.lorvidor.cleaneveryday.util.ScanTask;
import com.lorvidor.cleaneveryday.util.ScanCallbacks;
import com.lorvidor.cleaneveryday.util.MusicFileTask;
import com.lorvidor.cleaneveryday.util.PictureFileTask;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ清理
 */
public class QQActivity extends FragmentActivity implements ScanCallbacks.ScanListener {

    private View rootView;

    private View headerLayout;
    private WaveLoadingView waveView;
    private SGTextView unitText;
    private SGTextView valueText;

    private RelativeLayout cleanLayout;
    private TextView cleanButton;

    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Five entries in a fixed order, built by initCategories. onScanResult writes each scan kind
     * into a fixed index, and index 0 is the only one whose files the clean button deletes.
     */
    private ArrayList<Category> categories;

    /**
     * The task that is running now. Each result replaces it with the next task, and startScan
     * cancels a live one before starting again.
     */
    private ScanCallbacks scanTask;
    /**
     * Byte total of every file seen by the scans so far. It only grows inside sumSize and is
     * zeroed in onCreate before scanning starts.
     */
    private long scannedSize;
    /**
     * Number of scan results received; onScanResult treats 5 as the end of the chain.
     */
    private int finishedScanCount;
    /**
     * Bytes freed by the last clean tap, filled by the background delete loop and read by message
     * 1.
     */
    private long pendingCleanSize;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Message 0
     * shows the result page with nothing cleaned; message 1 records the cleaned size first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showResultPage();
                    // commitAllowingStateLoss lets the fragment swap go through even if the queued
                    // message runs after the activity has saved its state.
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragments, CleanOverFragment.newInstance(0L, "QQActivity"), "qq").commitAllowingStateLoss(); // 垃圾有多少
                    break;
                case 1:
                    //累加到总清理文件大小
                    long totalSize = PrefsUtil.getLong("qqclean_size_total", 0L);
                    // Lifetime total kept in preferences: with 500 stored and 200 freed now, the
                    // key becomes 700.
                    PrefsUtil.putLong("qqclean_size_total", totalSize + pendingCleanSize);
                    //累加到每日清理文件大小
                    String today = CleanUtil.getCurrentDate();
                    // No stored date yet counts as a date change, so the date gets saved.
                    String sDate = PrefsUtil.getString("qqclean_last_time", "");
                    // When the day changed, the daily counter is zeroed before adding, so
                    // yesterday's 300 is dropped and today holds only this clean's bytes.
                    if (!today.equals(sDate)) {
                        PrefsUtil.putString("qqclean_last_time", today);
                        PrefsUtil.putLong("qqclean_size_today", 0L);
                    }
                    long historyTodaySize = PrefsUtil.getLong("qqclean_size_today", 0L);
                    PrefsUtil.putLong("qqclean_size_today", historyTodaySize + pendingCleanSize);
                    //显示清理结果
                    showResultPage();
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragments, CleanOverFragment.newInstance(pendingCleanSize, "QQActivity"), "qq").commitAllowingStateLoss(); // 垃圾有多少
                    // Counted once: a second tap's clean adds only what it frees itself.
                    pendingCleanSize = 0;
                    break;
            }
        }
    };

    /**
     * Hides the scan area and the clean button and shows the fragment container. Both handler
     * messages call this before they place CleanOverFragment there.
     */
    private void showResultPage() {
        findViewById(R.id.layout_scan).setVisibility(View.GONE);  // 扫描那个图标与文字
        cleanLayout.setVisibility(View.GONE); // 去清理按钮
        findViewById(R.id.layout_fragments).setVisibility(View.VISIBLE); // 中间文字部分
    }

    private void initHeader() {
        // Added as a list header, so it scrolls with the rows while the adapter's own positions
        // still start at 0 for the first category.
        headerLayout = getLayoutInflater().inflate(R.layout.header_clean, listView, false);
        listView.addHeaderView(headerLayout);
        waveView = headerLayout.findViewById(R.id.wave_loading);
        waveView.setAmplitudeRatio(33);
        unitText = headerLayout.findViewById(R.id.unit);
        valueText = headerLayout.findViewById(R.id.value);

        // The listener removes itself on the first layout pass and does nothing else. The version
        // check uses removeGlobalOnLayoutListener below API 16, where removeOnGlobalLayoutListener
        // does not exist.
        ViewTreeObserver treeObserver = headerLayout.getViewTreeObserver();
        if (treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Reverses showResultPage for the top area only; the clean button's visibility is left as it
     * is.
     */
    private void showScanPage() {
        findViewById(R.id.layout_fragments).setVisibility(View.GONE);
        findViewById(R.id.layout_scan).setVisibility(View.VISIBLE);
    }

    /**
     * Called once per finished task with its kind and files. Other, Picture, Music and Video fill
     * categories 0 to 3 and each start another task, built with the same arguments as in
     * startScan. All fills category 4 and starts nothing, which ends the chain. Every branch adds
     * one to finishedScanCount, so five matched results complete the scan; an unmatched kind
     * counts for nothing.
     */
    @Override
    public void onScanResult(FileCategory.AppKind kind, ArrayList<FileInfo> files) { // 扫描出来的文件信息
        // 根据分类记录扫描结果并启动下一项扫描
        long size = sumSize(files);
        if (kind.equals(FileCategory.AppKind.Other)) { // 扫描其他
            // A checked row gets the done animation when the adapter next draws it.
            categories.get(0).setChecked(true); // 标记已扫描
            categories.get(0).setSize(size);
            categories.get(0).setFiles(files);

            ++finishedScanCount;
            scanTask = new OtherFileTask(this, 1, this);
            scanTask.execute();
        } else if(kind.equals(FileCategory.AppKind.Picture)){
            categories.get(1).setChecked(true);
            categories.get(1).setSize(size);
            categories.get(1).setFiles(files);

            ++finishedScanCount;
            scanTask = new PictureFileTask(this, 1, this);
            scanTask.execute();
        } else if(kind.equals(FileCategory.AppKind.Music)){
            ++finishedScanCount;
            categories.get(2).setChecked(true);
            categories.get(2).setSize(size);
            categories.get(2).setFiles(files);

            scanTask = new MusicFileTask(this, 1, this);
            scanTask.execute();
        } else if(kind.equals(FileCategory.AppKind.Video)){
            categories.get(3).setChecked(true);
            categories.get(3).setSize(size);
            categories.get(3).setFiles(files);

            ++finishedScanCount;
            scanTask = new VideoFileTask(this, 1, this);
            scanTask.execute();
        } else if(kind.equals(FileCategory.AppKind.All)) {
            categories.get(4).setChecked(true);
            categories.get(4).setSize(size);
            categories.get(4).setFiles(files);

            ++finishedScanCount;
        }

        // After the fifth result every row shows its size. The clean button appears only if
        // category 0, the one it deletes, found bytes: with 0 there it stays hidden even when
        // other rows hold files.
        if (finishedScanCount == 5) {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSizeVisible(true);
            }

            if (categories.get(0).getSize() <= 0) {
                cleanLayout.setVisibility(View.GONE);
            } else {
                cleanLayout.setVisibility(View.VISIBLE);
            }
        }

        // scannedSize is a running total across all results so far. The header shows it after
        // every result, with index 0 holding the unit and index 1 the number.
        ArrayList<String> sizeStrings = CleanUtil.formatSizeParts(scannedSize);
        unitText.setText(sizeStrings.get(0));
        valueText.setText(sizeStrings.get(1));

        // Redraws the rows so the checked, size and visibility changes above appear.
        adapter.notifyDataSetChanged();

        // Once all five categories are in, nothing found shows the zero-size result page.
        if (finishedScanCount == 5 && scannedSize <= 0) {
            // Even with a zero delay, message 0 goes through the queue and runs after this method
            // returns.
            handler.sendEmptyMessageDelayed(0, 0L);
        }
    }

    /**
     * Order matters here. The list, header and categories exist before the adapter is set, and
     * cleanButton is found before any row is drawn, because row 0 reads its enabled state. The
     * scan counters are zeroed only after every view is ready, since a scan result touches the
     * header, the list and the clean layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cleandetail);

        showScanPage();

        // Called before the PrefsUtil reads later in onCreate and in the handler.
        PrefsUtil.init(this);

        rootView = findViewById(R.id.root_view);
        TextView titleView = findViewById(R.id.texttitle);
        titleView.setText("QQ清理");
        titleView.setOnClickListener(new View.OnClickListener() {  // 返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        if (treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        listView = findViewById(R.id.list_category);
        initHeader();
        initCategories();
        adapter = new CategoryAdapter(this);
        listView.setAdapter(adapter);

        cleanLayout = findViewById(R.id.layout_clean);
        cleanButton = findViewById(R.id.clean);
        // This is the starting state that row 0's arrow copies; tapping that arrow flips both.
        cleanButton.setEnabled(true);
        cleanButton.setOnClickListener(new View.OnClickListener() { // 去清理按钮
            @Override
            public void onClick(View v) {
                //记录最近清理时间
                PrefsUtil.putLong("last_qqclean_time", System.currentTimeMillis());
                // Deletion runs off the main thread. onPostExecute runs back on the main thread
                // and hands off to message 1.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // 清理第一个分类中的文件
                        ArrayList<FileInfo> files = categories.get(0).getFiles();
                        for (int i = 0; i < files.size(); i++) {
                            // A file adds to the freed total only when deleteFile reports success,
                            // so a failed delete is not counted.
                            if (CleanUtil.deleteFile(files.get(i).path)) { // 删除文件
                                pendingCleanSize += files.get(i).size;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        handler.sendEmptyMessageDelayed(1, 0L);
                    }
                }.execute();
            }
        });

        // 广告
        if (AdConfig.isAdEnabled() && AdConfig.isRedEnabled()) {
            // The button shows only when both flags are on; INVISIBLE keeps its space in the
            // layout.
            findViewById(R.id.ad_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_btn).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.ad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, and the click does nothing when it is off.
                if (!AdConfig.isAdEnabled()) {
                    return;
                }

                // Outside mode opens the URL in another app. Otherwise the URL loads in
                // WebViewActivity with a title extra.
                if (AdConfig.isRedOutside()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(AdConfig.getRedUrl());
                    intent.setData(content_url);
                    int firstMatchIndex = -1;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lists every activity that can view the URL; with no match the intent is
                    // started as it is.
                    List<ResolveInfo> resolveInfoList =
                            getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
                    int size = resolveInfoList.size();
                    // Defaults to the first match, then takes the first entry whose app has
                    // FLAG_SYSTEM. For matches [appA, systemApp] this picks index 1. A failed
                    // package lookup just skips that entry.
                    if (size > 0) {
                        firstMatchIndex = 0;
                        for (int i = 0; i < size; i++) {
                            String packageName = resolveInfoList.get(i).activityInfo.packageName;
                            //优先使用系统应用打开
                            try {
                                int flags = getPackageManager().getPackageInfo(packageName, 0).applicationInfo.flags;
                                if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    firstMatchIndex = i;
                                    break;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        ActivityInfo activityInfo = resolveInfoList.get(firstMatchIndex).activityInfo;
                        // Setting the class makes the intent explicit, so the system opens that
                        // activity directly.
                        intent.setClassName(activityInfo.packageName, activityInfo.name);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(QQActivity.this, WebViewActivity.class);
                    intent.putExtra("_url", AdConfig.getRedUrl());
                    intent.putExtra("_title", "close");
                    startActivity(intent);
                }
            }
        });

        scannedSize = 0;
        pendingCleanSize = 0;
        finishedScanCount = 0;
        // Without the app installed, no scan runs: message 0 shows the zero result and a toast
        // explains why.
        if (!CleanUtil.isAppInstalled(this, "com.tencent.mobileqq")) {
            handler.sendEmptyMessageDelayed(0, 0L);
            Toast.makeText(this, "未安装QQ！", Toast.LENGTH_SHORT).show();

        } else { // 安装了QQ
            long lastCleanTime = PrefsUtil.getLong("last_qqclean_time", 0L);
            // The scan is skipped within 30 seconds of the last clean tap, whose time the clean
            // button stores. Reopening 10 s after cleaning shows the zero-size result page;
            // reopening 40 s after starts a new scan.
            if (System.currentTimeMillis() - lastCleanTime > 30 * 1000) { //大于30秒
                //扫描所有的文件
                startScan(1); // 开始扫描
            } else {
                //直接显示上次清理完成后的界面
                handler.sendEmptyMessageDelayed(0, 0L);
            }
        }
    }

    @Override
    public void onPause() {
        // Reports the pause to MobclickAgent, paired with the call in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * Returns the byte total of the list and also adds it to scannedSize, so calling it twice on
     * one list counts those bytes twice. An empty list returns 0 and leaves scannedSize as it was.
     */
    public long sumSize(ArrayList<FileInfo> files) {
        long size = 0;
        for (int i = 0; i < files.size(); i++) {
            size += files.get(i).size;
        }
        scannedSize += size;
        return size;
    }

    /**
     * One row's state: fixed text and icon from initCategories, plus the scan outcome that
     * onScanResult writes. files stays null until that category's result arrives.
     */
    class Category {
        String title;
        String subtitle;
        int iconRes;
        boolean checked; // 是否已扫描完成
        long size; // 文件大小
        /**
         * Turned on for all rows together once the fifth result arrives; until then the adapter
         * leaves row visibility alone.
         */
        boolean sizeVisible;
        ArrayList<FileInfo> files; // 所有文件

        public String getSubtitle() {
            return subtitle;
        }

        public int getIconRes() {
            return iconRes;
        }

        public ArrayList<FileInfo> getFiles() {
            return files;
        }

        public String getTitle() {
            return title;
        }

        public long getSize() {
            return size;
        }

        public boolean isSizeVisible() {
            return sizeVisible;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setSizeVisible(boolean sizeVisible) {
            this.sizeVisible = sizeVisible;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setFiles(ArrayList<FileInfo> files) {
            this.files = files;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    /**
     * Builds the rows from three parallel arrays read at the same index. An entry added to one
     * must be added to all three and to the loop bound, and the order must match the indices
     * onScanResult writes to.
     */
    void initCategories() {
        String titles[] = new String[]{
                "运行文件",
                "图片文件",
                "语音文件",
                "聊天视频",
                "接收的文件"
        };

        String subtitles[] = new String[]{
                "使用过程产生的垃圾文件",
                "聊天图片，包括个人和群消息",
                "聊天语音，包括个人和群消息",
                "聊天产生的视频及预览图，包括个人和群消息",
                "聊天对话中接收到的全部文件"
        };

        int iconRes[] = new int[]{
                R.drawable.qq_running_file,
                R.drawable.qq_pictures_file,
                R.drawable.qq_voice_file,
                R.drawable.qq_video_chat,
                R.drawable.qq_files
        };

        categories = new ArrayList<Category>();
        for (int i = 0; i < 5; i++) {
            Category category = new Category();
            category.setTitle(titles[i]);
            category.setSubtitle(subtitles[i]);
            category.setIconRes(iconRes[i]);
            category.setChecked(false);
            category.setSizeVisible(false);
            category.setSize(0);
            categories.add(category);
        }
    }

    /**
     * Holds a row's child views so a recycled row can skip findViewById.
     */
    class ViewHolder {
        View itemLayout;
        View badgeLayout;

        TextView titleView;
        AnimImageView animIcon;
        ImageView iconView;
        ImageView checkIcon;
        TextView sizeView;

        TextView subtitleView;
        TextView sizeLabel;
        ImageView arrowView;
    }

    /**
     * Reads categories directly, so changes there show up after notifyDataSetChanged.
     */
    class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_category_item, null);
                holder.itemLayout = view.findViewById(R.id.layout_middle);
                holder.badgeLayout = view.findViewById(R.id.layout_clean_item);

                holder.titleView = view.findViewById(R.id.title);
                holder.animIcon = view.findViewById(R.id.icon_check);
                holder.iconView = view.findViewById(R.id.icon);
                holder.checkIcon = view.findViewById(R.id.icon_check_mini);
                holder.sizeView = view.findViewById(R.id.trash_size);
                holder.subtitleView = view.findViewById(R.id.tip);
                holder.sizeLabel = view.findViewById(R.id.clean_size);
                holder.arrowView = view.findViewById(R.id.icon_arrow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String title = ((Category) getItem(position)).getTitle();
            holder.titleView.setText(title);
            holder.sizeView.setText(title);
            holder.iconView.setImageResource(((Category) getItem(position)).getIconRes());
            holder.checkIcon.setImageResource(((Category) getItem(position)).getIconRes());
            if (((Category) getItem(position)).isChecked()) {
                holder.animIcon.setImageResource(R.drawable.anim_ok);
            }
            holder.subtitleView.setText(((Category) getItem(position)).getSubtitle());
            holder.badgeLayout.setVisibility(View.GONE);
            holder.sizeLabel.setText(CleanUtil.formatSize(((Category) getItem(position)).getSize()));
            // After the scan ends, a row with no bytes hides its badge, and a row with bytes shows
            // it.
            if (((Category) getItem(position)).isSizeVisible()) {
                if (((Category) getItem(position)).getSize() <= 0) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.badgeLayout.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                }
            }

            // Rows 1 to 4 open a detail screen. Row 0 has no row click; its arrow toggles the
            // clean button instead.
            if (position > 0) {
                holder.arrowView.setImageResource(R.drawable.arrow_to_right);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(QQActivity.this, QQDetailActivity.class); // 启动明细界面
                        intent.putExtra("title", ((Category) getItem(position)).getTitle());
                        // The file list goes through a static field on QQDetailActivity, not
                        // through the intent, so it is set just before the start.
                        QQDetailActivity.fileList = ((Category) getItem(position)).getFiles(); // 设置所有文件
                        startActivity(intent); // 启动界面
                    }
                });
            } else {
                holder.arrowView.setImageResource(R.drawable.arrow_to_down);
                // Clears any listener left over from a recycled row that was drawn at another
                // position.
                view.setOnClickListener(null);
                // Row 0's arrow follows the clean button, which starts enabled in onCreate.
                holder.arrowView.setSelected(cleanButton.isEnabled());
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selected means cleaning is allowed. Each tap flips the arrow and the
                        // button together, so the two stay in step.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            cleanButton.setEnabled(false);
                        } else {
                            v.setSelected(true);
                            cleanButton.setEnabled(true);
                        }
                    }
                });
            }

            return view;
        }
    }

    /**
     * Cancels a running task, then starts the first task of the chain; onScanResult starts the
     * rest.
     */
    protected void startScan(int type) {
        if (scanTask != null && !scanTask.isCancelled()) {
            // cancel(true) lets AsyncTask interrupt the thread running the old task.
            scanTask.cancel(true);
        }

        scanTask = new ScanTask(this, 1, this);
        scanTask.execute();
    }

}
