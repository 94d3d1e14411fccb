/*
 * Shows the result screen after a cleaning run: a header with a result line and a today/all-time
 * status line, a pager of category fragments below it, and two buttons that open the WeChat and QQ
 * cleaning screens. onCreate reads the total and the type string from the arguments.
 * onActivityCreated binds the views and builds the pager. It shows either the pager or a network
 * guide, hides the header views, and picks one show*State branch through setupCleanType. Finally
 * it posts a fade-in animation at 100 ms and a header slide at 500 ms. Every show*State method
 * fills the same two text views from totalSize and stored PrefsUtil counters.
 */
package com.lorvidor.cleaneveryday.fragment;

import anim.view.helper.ViewAnimUtil;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.QQActivity;
import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.WeChatActivity;
import com.lorvidor.cleaneveryday.ad.CategoryFragment;
import com.lorvidor.cleaneveryday.ad.CategoryList;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.lorvidor.cleaneveryday.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CleanOverFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the total and onCreate reads it back.
     */
    private static final String ARG_TOTAL_SIZE = "param1";

    private static final String ARG_FRAGMENT_TYPE = "param2";
    /**
     * Set only in onCreate from the arguments; the show*State methods unbox it in their ==
     * comparisons, so the fragment must be built with arguments (newInstance) or those comparisons
     * throw.
     */
    private Long totalSize;
    /**
     * Must be non-null once onCreate has run, because setupCleanType calls equals on it; a value
     * matching no branch leaves the placeholder texts in place.
     */
    private String fragmentType;
    /**
     * Header layout; it is first translated so it sits centered, then slideHeaderIn animates its
     * translationX back to 0.
     */
    private View slideView;
    private ImageView icon;
    private ImageView secondIcon;
    private TextView sizeText;
    private TextView statusText;
    /**
     * Logo image shown during the header slide and hidden when that slide ends.
     */
    private ImageView hintImage;

    /**
     * Exactly one of guideLayout and contentLayout is visible, depending on whether the network
     * was available at the last check.
     */
    private LinearLayout guideLayout;
    private LinearLayout contentLayout;
    private TextView guideButton;

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Extra view inflated in setupCleanType and appended to the ad_layout container; it holds the
     * WeChat and QQ buttons.
     */
    private View adView;
    /**
     * Screen width read once in onActivityCreated and used only to center the header.
     */
    private int screenWidth;

    /**
     * Count-based branch: totalSize is a number of pictures, not bytes, so it goes straight into
     * the format string; only 0 counts as empty here, while the size-based branches also treat -1
     * as empty.
     */
    private void showPicState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无图片可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_pic, totalSize);
            sizeText.setText(CleanUtil.highlightText(msg));
        }
        // Called before the stored counters are read, using the same type string that prefixes the
        // counter keys read just after.
        CleanUtil.recordCleanCount(totalSize, "PicManagerFragment");

        long todayTotal = PrefsUtil.getLong("PicManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("PicManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_pic_status, todayTotal, allTimeTotal);

        statusText.setText(status);
    }

    /**
     * Size-based branch: -1 and 0 both give the fixed clean message at 22sp; any other value is
     * formatted by CleanUtil.formatSize into handle_total_status and highlighted.
     */
    private void showQqState() {
        if (totalSize == -1 || totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机已经很干净了");
        } else {
            String msg = getResources().getString(R.string.handle_total_status, CleanUtil.formatSize(totalSize));
            sizeText.setText(CleanUtil.highlightText(msg));
        }

        // These totals are only read here, not recorded, so they reflect whatever the QQ cleaning
        // screen stored.
        String todayTotal = CleanUtil.formatSize(PrefsUtil.getLong("qqclean_size_today", 0));
        String allTimeTotal = CleanUtil.formatSize(PrefsUtil.getLong("qqclean_size_total", 0));

        statusText.setText(getResources().getString(R.string.handle_status, todayTotal, allTimeTotal));
    }

    /**
     * Same flow as the other size-based branches, but the empty case uses a two-line message, and
     * getString is the fragment's shortcut for getResources().getString.
     */
    private void showRocketState() {
        if (totalSize == -1 || totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机不再卡慢\n更多垃圾，马上清理");
        } else {
            String msg = getResources().getString(R.string.handle_total_status, CleanUtil.formatSize(totalSize));
            sizeText.setText(CleanUtil.highlightText(msg));
        }

        String todayTotal = CleanUtil.formatSize(PrefsUtil.getLong("clean_size_today", 0));
        String allTimeTotal = CleanUtil.formatSize(PrefsUtil.getLong("clean_size_total", 0));

        statusText.setText(getString(R.string.handle_status, todayTotal, allTimeTotal));
    }

    /**
     * Size-based branch for short videos, reading the shortvideoclean counters.
     */
    private void showShortVideoState(){
        if (totalSize == -1 || totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机已经很干净了");
        } else {
            String msg = getResources().getString(R.string.handle_total_status, CleanUtil.formatSize(totalSize));
            sizeText.setText(CleanUtil.highlightText(msg));
        }

        String todayTotal = CleanUtil.formatSize(PrefsUtil.getLong("shortvideoclean_size_today", 0));
        String allTimeTotal = CleanUtil.formatSize(PrefsUtil.getLong("shortvideoclean_size_total", 0));

        statusText.setText(getResources().getString(R.string.handle_status, todayTotal, allTimeTotal));
    }

    /**
     * Size-based result text, but unlike the WeChat, QQ and rocket branches it records the run
     * under "SilverActivity". It then passes the stored clean_num counters through formatSize
     * before inserting them into handle_status.
     */
    private void showSilverState() {
        if (totalSize == -1 || totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机已经很干净了");
        } else {
            String msg = getResources().getString(R.string.handle_total_status, CleanUtil.formatSize(totalSize));
            sizeText.setText(CleanUtil.highlightText(msg));
        }

        CleanUtil.recordCleanCount(totalSize, "SilverActivity");

        String todayTotal = CleanUtil.formatSize(PrefsUtil.getLong("SilverActivityclean_num_today", 0));
        String allTimeTotal = CleanUtil.formatSize(PrefsUtil.getLong("SilverActivityclean_num_total", 0));

        statusText.setText(getResources().getString(R.string.handle_status, todayTotal, allTimeTotal));
    }

    /**
     * Count-based branch for videos; shape matches showPicState with the video strings and counter
     * keys.
     */
    private void showVideoState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无视频可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_video, totalSize);
            sizeText.setText(CleanUtil.highlightText(msg));
        }
        CleanUtil.recordCleanCount(totalSize, "VideoManagerFragment");

        long todayTotal = PrefsUtil.getLong("VideoManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("VideoManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_video_status, todayTotal, allTimeTotal);
        statusText.setText(status);
    }

    /**
     * Size-based branch reading the wechatclean counters; nothing is recorded here.
     */
    private void showWeChatState() {
        if (totalSize == -1 || totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机已经很干净了");
        } else {
            String msg = getResources().getString(R.string.handle_total_status, CleanUtil.formatSize(totalSize));
            sizeText.setText(CleanUtil.highlightText(msg));
        }

        String todayTotal = CleanUtil.formatSize(PrefsUtil.getLong("wechatclean_size_today", 0));
        String allTimeTotal = CleanUtil.formatSize(PrefsUtil.getLong("wechatclean_size_total", 0));

        statusText.setText(getResources().getString(R.string.handle_status, todayTotal, allTimeTotal));
    }

    /**
     * Returns null until the pager has called setPrimaryItem at least once, so callers must check
     * for null.
     */
    private CategoryFragment getCategoryFragment() {
        return (CategoryFragment) pagerAdapter.getPrimaryFragment();
    }

    public CleanOverFragment() {
        // Required empty public constructor
    }

    /**
     * totalSize is unboxed by putLong, so it must not be null. fragmentType picks the show*State branch in
     * setupCleanType and also names the analytics page.
     */
    public static CleanOverFragment newInstance(Long totalSize, String fragmentType) {
        CleanOverFragment fragment = new CleanOverFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TOTAL_SIZE, totalSize);
        args.putString(ARG_FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the view to exist, since it looks up ad_layout through getView; it is only called
     * from onActivityCreated after the text views are bound, because every show*State method
     * writes to them.
     */
    private void setupCleanType() {
        if (fragmentType.equals("FileManagerFragment")) {
            showFileState();
        } else if (fragmentType.equals("PicManagerFragment")) {
            showPicState();
        } else if (fragmentType.equals("MusicManagerFragment")) {
            showMusicState();
        } else if (fragmentType.equals("VideoManagerFragment")) {
            showVideoState();
        } else if (fragmentType.equals("ApkManagerFragment")) {
            showApkState();
        } else if (fragmentType.equals("PackageManagerFragment")) {
            showPackageState();
        } else if (fragmentType.equals("SilverActivity")) {
            showSilverState();
        } else if (fragmentType.equals("NotificationManagerFragment")) {
            showNotificationState();
        } else if (fragmentType.equals("WeChatActivity")) {
            showWeChatState();
        } else if (fragmentType.equals("QQActivity")) {
            showQqState();
        } else if (fragmentType.equals("ShortVideoActivity")) {
            showShortVideoState();
        } else if (fragmentType.equals("RocketCleanActivity")) {
            showRocketState();
        }
        // The view is added below the header. Its two buttons are routed to this fragment's
        // onClick.
        adView = LayoutInflater.from(getActivity()).inflate(R.layout.clean_activity_clean_over_ad, null, false);
        ((ViewGroup) getView().findViewById(R.id.ad_layout)).addView(adView);
        adView.findViewById(R.id.btn_wechat).setOnClickListener(this);
        adView.findViewById(R.id.btn_qq).setOnClickListener(this);
    }

    /**
     * iconIn and secondIconIn start together; sizeTextIn and statusTextIn start together once
     * iconIn ends. For example, if icon_in lasts d ms, the size text finishes at d+500 and the
     * status text at d+800. statusTextIn reuses the size_text_in resource with a longer duration.
     */
    private AnimatorSet createAnimatorSet() {
        FragmentActivity activity = getActivity();
        AnimatorSet animatorSet = new AnimatorSet();
        Animator iconIn = AnimatorInflater.loadAnimator(activity, R.anim.icon_in);
        Animator secondIconIn = AnimatorInflater.loadAnimator(activity, R.anim.second_icon_in);
        Animator sizeTextIn = AnimatorInflater.loadAnimator(activity, R.anim.size_text_in);
        Animator statusTextIn = AnimatorInflater.loadAnimator(activity, R.anim.size_text_in);
        Animator secondIconRotate = AnimatorInflater.loadAnimator(activity, R.anim.second_icon_rotate);

        secondIconIn.setDuration(800);
        sizeTextIn.setDuration(500);
        statusTextIn.setDuration(800);

        iconIn.setTarget(icon);
        secondIconIn.setTarget(secondIcon);
        sizeTextIn.setTarget(sizeText);
        statusTextIn.setTarget(statusText);

        animatorSet.play(iconIn).with(secondIconIn);
        animatorSet.play(iconIn).before(sizeTextIn);
        animatorSet.play(sizeTextIn).with(statusTextIn);
        return animatorSet;
    }

    /**
     * Count-based branch for installers; the result uses highlightPackageText instead of
     * highlightText.
     */
    private void showApkState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无安装包可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_apk, totalSize);
            sizeText.setText(CleanUtil.highlightPackageText(msg));
        }
        CleanUtil.recordCleanCount(totalSize, "ApkManagerFragment");
        long todayTotal = PrefsUtil.getLong("ApkManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("ApkManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_apk_status, todayTotal, allTimeTotal);
        statusText.setText(status);
    }

    /**
     * Moves the header from its centered offset back to translationX 0 over 500 ms, then hides the
     * logo in onAnimationEnd; the other listener callbacks do nothing.
     */
    private void slideHeaderIn() {
        slideView.animate().translationX(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                hideHintImage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void hideHintImage() {
        hintImage.setVisibility(View.GONE);
    }

    /**
     * All setup is skipped if the view is null, so none of the fields below are bound in that
     * case.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();
        if (rootView != null) {
            guideLayout = rootView.findViewById(R.id.guide_layout);
            contentLayout = rootView.findViewById(R.id.content_layout);
            tabIndicator = rootView.findViewById(R.id.tab_indicator);
            viewPager = rootView.findViewById(R.id.view_pager);

            // Uses the child fragment manager so the category fragments are owned by this fragment
            // rather than the activity.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), new CategoryList().getCategories());
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager);

            // The choice between pager and guide is made once here; the guide button repeats the
            // check on each tap.
            if (CleanUtil.isNetworkAvailable(getActivity())) {
                guideLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                guideLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                guideButton = rootView.findViewById(R.id.btn_guide);
                guideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success only the primary category fragment is reloaded; the other
                        // pages keep their current state.
                        if (CleanUtil.isNetworkAvailable(getActivity())) {
                            guideLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            CategoryFragment fragment = getCategoryFragment();
                            if (fragment != null) {
                                fragment.reload();
                            }
                        } else {
                            guideLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            slideView = rootView.findViewById(R.id.header_layout);
            icon = rootView.findViewById(R.id.icon);
            secondIcon = rootView.findViewById(R.id.second_icon);
            hintImage = rootView.findViewById(R.id.hint_image);
            hintImage.setImageResource(R.drawable.ad_logo);
            sizeText = rootView.findViewById(R.id.size_text);
            statusText = rootView.findViewById(R.id.status_text);
            // Placeholder texts, overwritten by the selected show*State branch; they stay if
            // fragmentType matches no branch.
            sizeText.setText("手机已经很干净了");
            statusText.setText("手机已经很干净了");
            screenWidth = CleanUtil.getScreenWidth(getActivity());

            // Center the header horizontally once it has been measured
            slideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    slideView.setTranslationX(screenWidth / 2 - slideView.getMeasuredWidth() / 2);
                    // Removed after the first pass so later layouts do not re-center the header
                    // during or after the slide.
                    slideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Starts the header views transparent so the animator set can fade them in.
            ViewAnimUtil.setAlpha(secondIcon, 0);
            ViewAnimUtil.setAlpha(sizeText, 0);
            ViewAnimUtil.setAlpha(statusText, 0);
            ViewAnimUtil.setAlpha(icon, 0);
            ViewAnimUtil.setRotation(icon, 0);

            setupCleanType();

            // Both delays count from now on the main thread's looper: the fade starts at 100 ms
            // and the slide at 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideHeaderIn();
                }
            }, 500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If loading or starting the animators throws, all four views are made fully
                    // opaque so the header is not left invisible.
                    try {
                        createAnimatorSet().start();
                    } catch (Exception e) {
                        ViewAnimUtil.setAlpha(secondIcon, 1);
                        ViewAnimUtil.setAlpha(sizeText, 1);
                        ViewAnimUtil.setAlpha(statusText, 1);
                        ViewAnimUtil.setAlpha(icon, 1);
                        ViewAnimUtil.setRotation(icon, 0);
                    }
                }
            }, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.clean_fragment_clean_over, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, which later unboxing and equals calls do not
        // tolerate.
        if (getArguments() != null) {
            totalSize = getArguments().getLong(ARG_TOTAL_SIZE);
            fragmentType = getArguments().getString(ARG_FRAGMENT_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name includes the type, so each result screen is tracked separately; onPause ends
        // the same name.
        MobclickAgent.onPageStart("CleanOverFragment_" + fragmentType);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CleanOverFragment_" + fragmentType);
    }

    /**
     * Finishes the host activity 300 ms later, after the new screen has been started; the null
     * check covers the fragment being detached before the runnable runs.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }, 300);
    }

    /**
     * Only the two buttons in the inflated ad view are routed here; each opens its cleaning screen
     * and then closes this one.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_wechat:
                intent = new Intent(getActivity(), WeChatActivity.class);
                startActivity(intent);
                finishDelayed();
                break;
            case R.id.btn_qq:
                intent = new Intent(getActivity(), QQActivity.class);
                startActivity(intent);
                finishDelayed();
                break;
            default:
                break;
        }
    }

    /**
     * Count-based branch for large files, shaped like showPicState.
     */
    private void showFileState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无大文件可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_file, totalSize);
            sizeText.setText(CleanUtil.highlightText(msg));
        }
        CleanUtil.recordCleanCount(totalSize, "FileManagerFragment");

        long todayTotal = PrefsUtil.getLong("FileManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("FileManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_file_status, todayTotal, allTimeTotal);

        statusText.setText(status);
    }

    /**
     * Count-based branch for songs, shaped like showPicState.
     */
    private void showMusicState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无歌曲可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_music, totalSize);
            sizeText.setText(CleanUtil.highlightText(msg));
        }
        CleanUtil.recordCleanCount(totalSize, "MusicManagerFragment");

        long todayTotal = PrefsUtil.getLong("MusicManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("MusicManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_music_status, todayTotal, allTimeTotal);
        statusText.setText(status);
    }

    /**
     * Count-based branch for notifications; its empty message is the generic clean message rather
     * than a type-specific one.
     */
    private void showNotificationState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("手机已经很干净了");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_notification, totalSize);
            sizeText.setText(CleanUtil.highlightText(msg));
        }
        CleanUtil.recordCleanCount(totalSize, "NotificationManagerFragment");

        long todayTotal = PrefsUtil.getLong("NotificationManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("NotificationManagerFragmentclean_num_total", 0);
        String status = getResources().getString(R.string.clean_notification_status, todayTotal, allTimeTotal);
        statusText.setText(status);
    }

    /**
     * Count-based branch for archives; like showApkState it uses highlightPackageText.
     */
    private void showPackageState() {
        if (totalSize == 0) {
            sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sizeText.setText("无压缩包可清理");
        } else {
            String msg = getResources().getString(R.string.clean_total_status_package, totalSize);
            sizeText.setText(CleanUtil.highlightPackageText(msg));
        }

        CleanUtil.recordCleanCount(totalSize, "PackageManagerFragment");
        long todayTotal = PrefsUtil.getLong("PackageManagerFragmentclean_num_today", 0);
        long allTimeTotal = PrefsUtil.getLong("PackageManagerFragmentclean_num_total", 0);

        String status = getResources().getString(R.string.clean_package_status, todayTotal, allTimeTotal);

        statusText.setText(status);
    }

    /**
     * Builds one CategoryFragment for each category list when constructed and tracks which page is
     * currently primary.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<List<String>> categoryGroups;
        // Fragment currently shown by the pager
        private Fragment primaryFragment;

        /**
         * Each inner list is given to its own CategoryFragment, so page order follows the order of
         * the outer list.
         */
        public CategoryPagerAdapter(FragmentManager fm, List<List<String>> categories) {
            super(fm);
            categoryGroups = categories;
            for (List<String> category : categories) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.setCategory(category);
                fragments.add(fragment);
            }
        }

        Fragment getPrimaryFragment() {
            return primaryFragment;
        }

        @Override
        public int getCount() {
            // The list is created at declaration, so the null branch is never taken; the count
            // equals the number of category lists.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the second entry of each category list, so each list needs at least
            // two entries or this throws IndexOutOfBoundsException.
            return categoryGroups.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryFragment = (Fragment) object;
        }
    }
}
