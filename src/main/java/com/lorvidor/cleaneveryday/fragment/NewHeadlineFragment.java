/*
 * Shows news categories as tabbed pages, one CategoryFragment per category list, and shows an
 * offline panel instead when no network is available. onActivityCreated builds the pager and tab
 * indicator, then checks connectivity once; only when offline at that moment does it wire a retry
 * link, which checks again and reloads the category page on screen. HeadlinePagerAdapter remembers
 * the page the pager last made primary so the retry can find it.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.R;
import com.lorvidor.cleaneveryday.ad.CategoryFragment;
import com.lorvidor.cleaneveryday.ad.CategoryList;
import com.lorvidor.cleaneveryday.util.CleanUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewHeadlineFragment extends Fragment {

    private ViewPager viewPager; // 页面控件
    private TabPageIndicator tabIndicator;
    private TextView retryText;
    private LinearLayout offlineLayout;
    private LinearLayout contentLayout;
    private HeadlinePagerAdapter pagerAdapter;

    public static NewHeadlineFragment newInstance() {
        return new NewHeadlineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_headlines, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            offlineLayout = view.findViewById(R.id.rl_offline);
            contentLayout = view.findViewById(R.id.rl_news_main);

            tabIndicator = view.findViewById(R.id.indicator);
            viewPager = view.findViewById(R.id.viewpager_news);
            // Pages are child fragments of this fragment's own manager; the pager gets its adapter
            // before the indicator is bound to it.
            pagerAdapter = new HeadlinePagerAdapter(getChildFragmentManager(), new CategoryList().getCategories());
            viewPager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(viewPager);

            // 断网页面
            if (CleanUtil.isNetworkAvailable(getActivity())) {
                offlineLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                offlineLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                retryText = view.findViewById(R.id.retry);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success the panels swap back and the visible category page is
                        // reloaded; if no page has been made primary yet, the reload is skipped.
                        if (CleanUtil.isNetworkAvailable(getActivity())) {
                            offlineLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            CategoryFragment categoryFragment = currentCategoryFragment();
                            if (categoryFragment != null) {
                                categoryFragment.reload();
                            }
                        } else {
                            offlineLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    private CategoryFragment currentCategoryFragment() {
        return (CategoryFragment) pagerAdapter.getCurrentFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewHeadlineFragment"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewHeadlineFragment"); //统计页面
    }

    class HeadlinePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<List<String>> titles;
        private Fragment currentFragment;

        /**
         * Creates one CategoryFragment per category list up front and in order, so tab position i
         * shows category i and its title comes from the same index.
         */
        public HeadlinePagerAdapter(FragmentManager fm, List<List<String>> list) {
            super(fm);
            this.titles = list;
            for (List<String> category : list) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.setCategory(category);

                fragments.add(fragment);
            }

        }

        Fragment getCurrentFragment() {

            return currentFragment;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is the second string of its category list, so every list needs at
            // least two entries.
            return titles.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page the pager makes primary; currentCategoryFragment casts it to
            // CategoryFragment for the retry reload.
            currentFragment = (Fragment) object;
        }
    }
}
