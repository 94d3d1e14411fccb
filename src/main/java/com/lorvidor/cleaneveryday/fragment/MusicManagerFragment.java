/*
 * Lists the audio files found in the media store, lets the user tick some, deletes the ticked
 * files, then shows either the remaining list or a clean-over page. onCreateView starts ScanTask,
 * whose background query fills songs, and uiHandler message 1 settles the screen after both a scan
 * and a deletion. Ticks live in selectedSongs keyed by list position, and updateSelectionUi turns
 * them into the delete button's total size and the host activity's select-all state and title. The
 * host activity is cast to MusicManagerActivity in several steps. One instance is shared through a
 * static field, so onDestroy resets the per-run state.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.model.FileCategory;
import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.cleaneveryday.data.QueryConfig;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 音乐清理fragment
 *
 */
public class MusicManagerFragment extends Fragment implements OnClickListener {

    /**
     * Shared instance handed out by getInstance and replaced by recreateInstance.
     */
    private static MusicManagerFragment mInstance = null;

    private View rootView;

    private TextView statusText;
    protected View progressView;// 进度视图
    private View scanView;// 清理视图
    private TextView deleteButton;// 删除文本 此处是删除按钮
    private SongAdapter adapter;
    private ListView listView;
    private View emptyView;

    // 删除对话框
    private Dialog deleteDialog;
    /**
     * Loading dialog built in the first deletion's onPreExecute and reused by later deletions.
     */
    private Dialog progressDialog;

    // 以列表位置作为key
    private Map<Integer, FileInfo> selectedSongs;
    /**
     * Scan results in query order; SongAdapter rows and the position keys of selectedSongs both
     * index into it.
     */
    private ArrayList<FileInfo> songs = new ArrayList<>();
    // fileCategory
    private FileCategory mediaDb;

    /**
     * True until the list is first found empty; the handler then opens the clean-over page once
     * and flips it, and onDestroy sets it back.
     */
    private boolean showCleanOver = true;// 清理完成 展示清理完成页面
    // 已清理的数量
    private long cleanedSize = 0;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards, until
     * recreateInstance swaps it.
     */
    public static MusicManagerFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MusicManagerFragment();
        }
        return mInstance;
    }

    /**
     * Drops any existing shared instance and stores a new one, so later getInstance calls return
     * this fresh fragment too.
     */
    public static MusicManagerFragment recreateInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
        mInstance = new MusicManagerFragment();
        return mInstance;
    }

    private void initViews(View view) {
        statusText = view.findViewById(R.id.textview);
        progressView = view.findViewById(R.id.header_progress_view);

        scanView = view.findViewById(R.id.scan_layout);
        deleteButton = view.findViewById(R.id.deletebutton);
        // The button text is a format string filled with a formatted size; it starts at zero bytes
        // until updateSelectionUi recomputes it.
        String formatString = getActivity().getResources().getString(R.string.music_deletebutton);
        deleteButton.setText(String.format(formatString, CleanUtil.formatSize(0)));

        listView = view.findViewById(R.id.apk_list_view);

        // emptyView
        emptyView = view.findViewById(R.id.empty_view);
        TextView tv = emptyView.findViewById(R.id.text);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_music, 0, 0);
        tv.setText("没有任何音乐");

        // Both collections are rebuilt on each view creation, so a reused instance starts with no
        // songs and no ticks even after onDestroy set them to null.
        selectedSongs = new HashMap<>();
        songs = new ArrayList<>();
        // Built with the activity as context, which the row check boxes later pass back to
        // updateSelectionUi.
        adapter = new SongAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * 更新 删除按钮大小
     */
    private void updateSelectionUi(Context context) {
        // Sums the byte sizes of the ticked songs: ticks on files of 3000 and 2000 bytes give
        // 5000, which CleanUtil.formatSize renders into the button text.
        long selected = 0;
        for (Entry<Integer, FileInfo> entry : selectedSongs.entrySet()) {
            if (songs == null) {
                break;
            }
            if (entry == null) {
                continue;
            }
            selected += entry.getValue().size;
        }
        // The delete button is enabled only while at least one song is ticked.
        boolean enabled = selectedSongs.size() != 0;
        // Select-all shows as checked when the tick count equals the song count, e.g. 4 ticks over
        // 4 songs; 3 over 4 unchecks it.
        if (selectedSongs.size() == songs.size()) {
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(true);
        } else {
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(enabled);
        String formatString = context.getResources().getString(R.string.music_deletebutton);
        deleteButton.setText(String.format(formatString, CleanUtil.formatSize(selected)));

        ((MusicManagerActivity) getActivity()).updateSelectAllText();

        // While any song is ticked the title shows the tick count through a format resource;
        // otherwise it falls back to the page title.
        if (selectedSongs.size() != 0) {
            ((MusicManagerActivity) getActivity()).setTitleText(getString(R.string.music_selected_title, selectedSongs.size()));
        } else {
            ((MusicManagerActivity) getActivity()).setTitleText("音乐清理");
        }
    }

    /**
     * Asks for confirmation with the ticked count in the message; only the confirm button starts
     * deleteSelected with that count, while cancel, back or an outside touch just close the
     * dialog.
     */
    private void showDeleteDialog(final int size, Activity activity) {
        deleteDialog = CleanUtil.createDialog(activity, R.layout.dialog_confirm, "提示", getString(R.string.bl_delete_notice, size), "确定", "取消",
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The deletion runs on a background thread, so the dialog closes without
                        // waiting for the files to go.
                        deleteSelected(size);
                        deleteDialog.dismiss();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    private void deleteSelected(int size) {
        // cleanedSize receives the entry count, and that count is what the clean-over page and
        // recordCleanCount get.
        cleanedSize = size;
        // onPreExecute shows the loading dialog, doInBackground deletes files, and onPostExecute
        // updates the list on the main thread before handing over to uiHandler.
        new AsyncTask<Void, Void, String>() {
            // Songs whose files are gone; they leave songs, which the adapter reads, in
            // onPostExecute.
            private final ArrayList<FileInfo> deleted = new ArrayList<>();

            @Override
            protected String doInBackground(Void... voids) {
                // Tries each ticked file path; only entries whose delete call returns true are
                // collected, so a song whose file could not be deleted stays listed.
                for (Entry<Integer, FileInfo> entry : selectedSongs.entrySet()) {
                    if (songs == null || songs.size() == 0) {
                        break;
                    }
                    if (entry == null) {
                        continue;
                    }
                    if (CleanUtil.deleteFile(entry.getValue().path)) {
                        deleted.add(entry.getValue());
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // The loading dialog cannot be cancelled, so the list stays covered while files
                // are being deleted.
                if (progressDialog == null) {
                    progressDialog = CleanUtil.createLoadingDialog(getActivity(), R.layout.dialog_loading);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Rows are removed by the objects collected in the background rather than by
                // position; the ticks are cleared afterwards because their position keys no longer
                // match the shortened list.
                songs.removeAll(deleted);
                adapter.notifyDataSetChanged();
                selectedSongs.clear();
                updateSelectionUi(getActivity());
                // Posting message 1 lets the handler choose between the clean-over page (list now
                // empty) and the list view once this callback has returned.
                uiHandler.sendEmptyMessageDelayed(1, 0);
            }

        }.execute();
    }

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructed the
     * fragment; both AsyncTask callbacks post to it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 finalises the screen after a scan or a deletion; message 0 carries a path
            // in obj and shows it as scan progress.
            switch (msg.what) {
                case 1:
                    progressView.setVisibility(View.GONE);
                    // With no songs left, the empty view replaces the list area and the activity's
                    // select-all control is hidden.
                    if (songs != null && songs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        scanView.setVisibility(View.GONE);
                        ((MusicManagerActivity) getActivity()).setSelectAllVisibility(View.GONE);
                        // Only the first empty result in a fragment's life opens CleanOverFragment
                        // with cleanedSize: after confirming deletion of 5 ticked songs it
                        // receives 5, while an initial scan that finds nothing passes 0.
                        if (showCleanOver) {
                            showCleanOver = !showCleanOver;
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, CleanOverFragment.newInstance(cleanedSize, "MusicManagerFragment"), "cleanover")
                                    .commit();
                        }
                    } else {
                        // Reached after every non-empty scan or deletion, so the recorded count is
                        // 0 after the first scan and the ticked count given to deleteSelected
                        // after a deletion.
                        CleanUtil.recordCleanCount(cleanedSize, "MusicManagerFragment");
                        listView.setVisibility(View.VISIBLE);
                        scanView.setEnabled(true);
                        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                        statusText.setText("定期清理,释放更多空间");
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 0:
                    String path = (String) msg.obj;
                    emptyView.setVisibility(View.GONE);
                    scanView.setVisibility(View.VISIBLE);
                    statusText.setText("正在扫描中:" + path);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns null for a null or empty cursor; otherwise it reads column 1 as the file path and
     * the DURATION column by name, so the query's projection has to put the path at index 1.
     */
    private FileInfo buildSongInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            return null;
        }
        String path = cursor.getString(1);
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        return CleanUtil.createMusicInfo(path, duration);
    }

    /**
     * Ticking maps every position from 0 to size-1 to its song and keeps existing ticks; unticking
     * clears them all, and either way the rows are redrawn and the counts refreshed.
     */
    public void selectAll(boolean isChecked) {
        if (isChecked) {
            int size = songs.size();
            for (int i = 0; i < size; i++) {
                if (!selectedSongs.containsKey(i)) {
                    selectedSongs.put(i, songs.get(i));
                }
            }
        } else {
            selectedSongs.clear();
        }
        adapter.notifyDataSetChanged();
        updateSelectionUi(getActivity());
    }

    /**
     * Only the delete button is registered with this listener, in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deletebutton:
                showDeleteDialog(selectedSongs.size(), getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.light_manager, container, false);
        initViews(rootView);
        // The scan starts before the views below are set up, but its results reach the UI only
        // on the main thread afterwards.
        ScanTask task = new ScanTask();
        task.execute();
        // The progress view stays visible until uiHandler message 1 hides it after the scan; the
        // delete button stays disabled until a song is ticked.
        progressView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        scanView.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        return rootView;
    }

    /**
     * Queries audio files sorted by size off the main thread and moves them into songs on the main
     * thread.
     */
    class ScanTask extends AsyncTask<Void, Void, String> {
        // Taken on the main thread: the page may be gone before the scan starts.
        private final Context context = getActivity().getApplicationContext();
        // Rows found off the main thread; they reach songs, which the adapter reads, in
        // onPostExecute.
        private final ArrayList<FileInfo> found = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            // mediaDb is created and initialised on the background thread before the query; the
            // cursor is closed once loadSongs has read every row.
            mediaDb = new FileCategory(context);
            mediaDb.init();

            QueryConfig config = new QueryConfig();
            config.prepare();
            Cursor cursor = mediaDb.query(FileCategory.AppKind.Music, QueryConfig.SortOrder.size);
            loadSongs(cursor, found);
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // songs is null once onDestroy has run.
            if (songs != null) {
                songs.addAll(found);
                adapter.notifyDataSetChanged();
            }
            // Message 1 is posted whether or not any rows were added; with zero rows the handler
            // shows the empty page.
            uiHandler.sendEmptyMessageDelayed(1, 0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are nulled and flags reset because getInstance can hand this same instance out
        // again; initViews recreates both lists on the next view creation.
        if (selectedSongs != null) {
            selectedSongs.clear();
            selectedSongs = null;
        }
        if (songs != null) {
            songs.clear();
            songs = null;
        }
        showCleanOver = true;
        cleanedSize = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics library times the page named MusicManagerFragment between onResume's start
        // call and this end call.
        MobclickAgent.onPageEnd("MusicManagerFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MusicManagerFragment"); //统计页面
    }

    /**
     * Row views cached per recycled list item so getView skips repeated view lookups.
     */
    class ViewHolder {
        TextView titleView;// 标题
        TextView sizeView;// 文件大小
        CheckBox checkBox;// 选中框
        TextView detailView;
    }

    class SongAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public SongAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * With curCleaned at 0 or below only the total shows, as in every getView call, which
         * passes -1; with curCleaned 30 and total 200 the text is formatted 30, a slash and
         * formatted 200, the first part in red.
         */
        private SpannableStringBuilder buildSizeText(int curCleaned, int total) {
            SpannableStringBuilder ssb = null;
            if (curCleaned > 0) {
                String cur = CleanUtil.formatDuration(curCleaned);
                String totalText = CleanUtil.formatDuration(total);
                String text = cur + "/" + totalText;
                ssb = new SpannableStringBuilder(text);
                ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                ssb = new SpannableStringBuilder(CleanUtil.formatDuration(total));
            }

            return ssb;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every bind resets the texts, the check state and the check box's
         * tag, which the click listener reads to find its row.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.bl_item, null);
                holder.titleView = view.findViewById(R.id.ad_name);
                holder.sizeView = view.findViewById(R.id.ad_sz);
                holder.detailView = view.findViewById(R.id.ad_detail);
                holder.checkBox = view.findViewById(R.id.delete_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.titleView.setText(((FileInfo) getItem(position)).name);
            holder.sizeView.setText(CleanUtil.formatSize(((FileInfo) getItem(position)).size));
            SpannableStringBuilder ssb = buildSizeText(-1, ((FileInfo) getItem(position)).duration);
            holder.detailView.setText(ssb);
            holder.checkBox.setChecked(selectedSongs.containsKey(position));
            holder.checkBox.setTag(position);

            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int pos = ((Integer) checkBox.getTag()).intValue();
                    if (checkBox.isChecked()) {
                        // A tick stores the song under its position and an untick removes that
                        // key; the outer fragment then recomputes the button, title and select-all
                        // state.
                        selectedSongs.put(pos, songs.get(pos));
                    } else {
                        selectedSongs.remove(pos);
                    }
                    getOuterFragment().updateSelectionUi(context);
                }

            });

            return view;
        }

        /**
         * Gives the row listener the enclosing fragment so it can call updateSelectionUi.
         */
        final MusicManagerFragment getOuterFragment() {
            return MusicManagerFragment.this;
        }
    }

    /**
     * Appends each row to the list `into`, on the scan thread; the cursor must be non-null. A
     * null row reaches the while condition through continue, so the cursor still advances.
     */
    public void loadSongs(Cursor cursor, ArrayList<FileInfo> into) {
        // An empty cursor fails moveToFirst and leaves the list untouched.
        if (cursor.moveToFirst()) {

            do {
                FileInfo fileInfo = buildSongInfo(cursor);
                if (fileInfo == null) {
                    continue;
                }
                into.add(fileInfo);

            } while (cursor.moveToNext());
        }
    }

}
