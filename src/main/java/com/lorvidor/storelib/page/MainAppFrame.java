/*
 * Builds a paged screen from a page configuration and hosts it inside this LinearLayout. The
 * configuration arrives through setConfig or loadConfig. ensureIconsDownloaded then fetches any
 * missing tab icon files and calls setupViewPager when they are present. One entry is added
 * directly as a single page. Several entries get a ViewPager plus a TabSegment and/or a TabLayout,
 * which share the tab style fields below. Pages are created lazily and cached by position, so
 * lookups, pausing and resuming only reach pages that have already been built.
 */
package com.lorvidor.storelib.page;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import loader.ConfigCache;
import loader.DrawableLoader;
import loader.PageConfigLoader;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.storelib.R;
import com.lorvidor.storelib.page.e.base.PageItem;
import com.lorvidor.storelib.widget.TabSegment;

import download.ResourceDownloader;

import utils.DensityUtils;
import utils.JsonReader;
import utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import model.PageConfig;

public class MainAppFrame extends LinearLayout {
    
    /**
     * Only assigned when there is more than one entry; in single-page mode it stays null.
     */
    ViewPager viewPager;
    TabSegment tabSegment;

    TabLayout tabLayout;

    /**
     * These app fields and configName are copied into each MainAppPage when getPageView creates
     * it, so they must be set before the pages are built.
     */
    public int appId = -1;
    public int appVersion = -1;
    public String appTitle = "";
    public String appPath = "";
    public String configName = "";



    /**
     * Must be set before ensureIconsDownloaded or setupViewPager runs; ensureIconsDownloaded reads
     * its entries without a null check.
     */
    PageConfig pageConfig;

    AppFrameCallback appFrameCallback;

    /**
     * The entries actually shown; the adapter count, the tab positions and the getPageView indexes
     * all refer to this list.
     */
    List<PageConfig.Entry> pages = new ArrayList<>();

    /**
     * Read as the initially selected page and for the selected tab style; nothing in this class
     * changes it when the user swipes.
     */
    int currentPage = 0;

    /**
     * Cache of created pages keyed by position; views the pager destroys stay here and are reused
     * when the pager instantiates them again.
     */
    private final Map<Integer, MainAppPage> pageViews = new HashMap<>();



    public MainAppFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation(context, attrs);
    }


    /**
     * Calls cb.onDone right away when there are no tabs (one or no entries) or no icon file is
     * missing; otherwise it downloads the missing files in a background task and calls cb in
     * onFinish. The callback can therefore run synchronously or later.
     */
    public void ensureIconsDownloaded(ResourceDownloader.DoneCallback cb) {
        if(pageConfig.entries.size() <=1) {
            cb.onDone();
            return;
        }
        List<String> unloadedIcons = new ArrayList<>();
        String[] iconNames = {"icon", "icon2"};
        for(PageConfig.Entry entry : pageConfig.entries) {

            for(int i = 0; i< iconNames.length; i++){
                String iconName = iconNames[i];
                if (!entry.config.has(iconName)) {
                    continue;
                }
                String url = entry.config.getString(iconName, "");
                if(StringUtils.isEmpty(url)) {
                    continue;
                }
                // Deduplicates by URL, so two entries sharing one icon URL cause a single
                // download.
                if(!unloadedIcons.contains(url)) {
                    File iconFile = ResourceDownloader.getFile(url);
                    if(!iconFile.exists()) {
                        unloadedIcons.add(url);
                    }
                }

            }


        }
        if(unloadedIcons.isEmpty()) {
            cb.onDone();
            return;
        }
        ResourceDownloader.runTask(this, new ResourceDownloader.Listener() {
            @Override
            public void doInBackground() {
                ResourceDownloader.download(unloadedIcons);
            }

            @Override
            public void onFinish() {
                cb.onDone();
            }
        });

    }



    /**
     * Returns the first match from the pages built so far, or null when nothing matches.
     */
    public PageItem findPage(String type, String title) {
       return findPageByKey(type, title, null);
    }

    public PageItem findPageByKey(String type, String title, String key) {
        List<PageItem> pageItems = findPages(type, title, key, 1);
        if(pageItems.isEmpty()) return null;
        return pageItems.get(0);
    }


    // a limit of 0 collects the matches of every page
    public List<PageItem> findPages(String type, String title, String key, int limit) {
        List<PageItem>  allItems = new ArrayList<>();

        // Each page is asked only for what is still missing. With limit 3, a first page returning
        // 2 leaves remaining at 1, and a second page returning 1 brings the size to 3, which stops
        // the loop. Pages are visited in HashMap order, which need not follow position.
        int remaining = limit;
        for(MainAppPage page:  pageViews.values()) {
           List<PageItem> pageItems = page.findItems(type, title, key, remaining);
           allItems.addAll(pageItems);
            if(limit == 0) continue;
           if(limit <= allItems.size()) break;
           remaining = limit - allItems.size();
        }

        return allItems;
    }

    /**
     * Wraps a tab's custom view, which is a vertical LinearLayout with the icon as child 0 and the
     * title as child 1; the View constructor depends on that child order.
     */
    static class TabViewHolder {
        LinearLayout container = null;
        ImageView iconView = null;
        TextView titleView = null;

        TabViewHolder(MainAppFrame frame) {


            Context context = frame.getContext();
            container = new LinearLayout(context);
            container.setOrientation(VERTICAL);


            // A 22dp square icon, centered horizontally above the title.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(DensityUtils.dp2px(22), DensityUtils.dp2px(22));
            layoutParams.gravity = Gravity.CENTER;
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iconView, layoutParams);


            titleView = new TextView(context);
            container.addView(titleView);
            titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            titleView.setPadding(0,  DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4));

            // Takes the frame's current style fields, so applyTabStyle must run for the entry
            // before create is called.
            titleView.setTextSize(frame.tabTextSize);
            titleView.setTextColor(frame.tabTextColor);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);

        }

        static TabViewHolder create(MainAppFrame frame, int position, boolean isSelected) {
            TabViewHolder holder = new TabViewHolder(frame);
            holder.update(frame, position, isSelected);
            return holder;
        }

        /**
         * Re-wraps an existing custom view instead of building a new one, so restyling on
         * selection keeps the same tab views.
         */
        static void bind(MainAppFrame frame, View view, int position, boolean isSelected) {
            TabViewHolder holder = new TabViewHolder(view);
            holder.update(frame, position, isSelected);
        }

        TabViewHolder(View view) {

            // A view that is not a LinearLayout leaves container null, which makes update return
            // without doing anything.
            if(!(view instanceof LinearLayout)) return;
            LinearLayout containerView = (LinearLayout) view;
            container = containerView;
            iconView = (ImageView) containerView.getChildAt(0);
            titleView = (TextView) containerView.getChildAt(1);
        }

        /**
         * The title colour follows selection. If an "icon2" drawable exists, it is shown when the
         * tab is selected and "icon" when it is not. Otherwise unselected icons are tinted with
         * iconColor, unless iconColor is -1. The default 0xffffffff is exactly -1 as an int, so
         * the tint is off unless a config sets another colour.
         */
        void update(MainAppFrame frame, int position, boolean isSelected) {
            if(container == null) return;
            PageConfig.Entry entry = frame.pages.get(position);

            titleView.setText(entry.title);
            if(isSelected) {
                titleView.setTextColor(frame.tabTextSelectedColor);
            } else {
                titleView.setTextColor(frame.tabTextColor);
            }


            String icon1 = entry.config.getString("icon","");

            // Never null in practice, because getIcon falls back to the default tab drawable.
            Drawable drawable1 = frame.getAppFrameCallback().getIcon(position, entry.title, icon1);

            Drawable drawable2 = null;
             if(entry.config.has("icon2")){
                 String icon2 = entry.config.getString("icon2","");
                 if(!StringUtils.isEmpty(icon2)) {
                     drawable2 = frame.getAppFrameCallback().getIcon2(position, entry.title, icon2);
                 }
             }


            if(drawable2 != null) {
                if(isSelected) {
                    iconView.setImageDrawable(drawable2);
                } else {
                    iconView.setImageDrawable(drawable1);
                }
            } else {
                if(frame.iconColor != -1 && !isSelected) {

                    iconView.setImageTintList(ColorStateList.valueOf(frame.iconColor));

                    iconView.setImageDrawable(drawable1);
                } else {
                    iconView.setImageTintList(null);
                    iconView.setImageDrawable(drawable1);
                }
            }

        }

    }
    /**
     * Caches tab drawables per position, with one list for the "icon" key and one for "icon2".
     */
    public class AppFrameCallback {
         List<Drawable> icons = new ArrayList<>();
         List<Drawable> icons2 = new ArrayList<>();

        public Drawable getIcon(int position, String title, String name) {
            Drawable iconDrawable = loadIcon(icons, position, name);
            if(iconDrawable != null) {
                return iconDrawable;
            }
            iconDrawable = DrawableLoader.fromResource(R.drawable.ic_tab_default);
            icons.set(position, iconDrawable);
            return iconDrawable;
        }

         /**
          * Returns the cached drawable when it is non-null. Otherwise the list is padded with
          * nulls so set(position) is valid: size 1 and position 3 adds three nulls, giving size 4.
          * The drawable is then loaded from the downloaded file for name and stored, even if
          * loading gave null.
          */
         Drawable loadIcon(List<Drawable> icons, int position, String name) {
            Drawable drawable = null;
            if(icons.size() > position) {
                drawable = icons.get(position);
                if(drawable != null){
                    return drawable;
                }
            } else {
                //初补充个数即可
                for(int i= icons.size(); i< position +1; i++) {
                    icons.add(null);

                }
            }
            // Null here makes getIcon and getIcon2 substitute and cache the default drawable.
            if(StringUtils.isEmpty(name)) return drawable;


            File iconFile = ResourceDownloader.getFile(name);
            drawable = DrawableLoader.fromFile(iconFile);
            icons.set(position, drawable);
            return drawable;



        }

        public Drawable getIcon2(int position, String title, String name) {
            Drawable iconDrawable = loadIcon(icons2, position, name);
            if(iconDrawable != null) {
                return iconDrawable;
            }
            iconDrawable = DrawableLoader.fromResource(R.drawable.ic_tab_default);
            icons2.set(position, iconDrawable);
            return iconDrawable;
        }
    }

    /**
     * Lazily created, so TabViewHolder.update can always call it.
     */
    public AppFrameCallback getAppFrameCallback() {
        if(appFrameCallback == null) {
            appFrameCallback = new AppFrameCallback();
        }
        return appFrameCallback;
    }

    public void setAppFrameCallback(AppFrameCallback appFrameCallback) {
        this.appFrameCallback = appFrameCallback;
    }

    /**
     * Handed to each page as getPageView creates it; set it before setupViewPager, or early pages
     * will not receive it.
     */
    MainAppPage.PageCallback callBack = null;

    public void setCallBack(MainAppPage.PageCallback callBack) {
        this.callBack = callBack;
    }

    public MainAppPage.PageCallback getCallBack() {
        return callBack;
    }

    public List<PageConfig.Entry> getPages() {
        return pages;
    }


    /**
     * Page views come from the getPageView cache. destroyItem only detaches the view from the
     * pager, so the same MainAppPage instance comes back on re-instantiation.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returns the index stored in the tag by instantiateItem, so after
            // notifyDataSetChanged each view keeps the position it was created for.
            return (Integer)((View)object).getTag();

        }

        @Override
        public CharSequence getPageTitle(int position) {



            return pages.get(position).title;

        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View view = getPageView(position);

            view.setTag(position);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    /**
     * Tab style state shared by both tab widgets. The setup methods reset it, and then
     * applyTabStyle layers each entry over it in order. If entry 0 sets "tabtextcolor" and entry 1
     * does not, entry 1's tab keeps entry 0's colour.
     */
    int tabTextColor = 0xff87888a;

    int tabTextSelectedColor = 0xff000000;
    int tabTextSize = 20;
    int tabTextSelectedSize = 20;
    boolean tabIndicator = false;

    int iconColor = 0xffffffff;

    /**
     * A key only changes its field when present. "iconcolor" is read without a has check but uses
     * the current value as its default, which has the same effect.
     */
    void applyTabStyle(PageConfig.Entry entry) {
        if( entry.config.has("tabtextcolor")) {
            tabTextColor = entry.config.getInt("tabtextcolor", tabTextColor);
        }
        if(entry.config.has("tabtextselectedcolor")) {
            tabTextSelectedColor = entry.config.getInt("tabtextselectedcolor", tabTextSelectedColor);
        }
        if(entry.config.has("tabtextsize")) {
            tabTextSize = entry.config.getInt("tabtextsize", tabTextSize);
        }
        if(entry.config.has("tabtextselectedsize")) {
            tabTextSelectedSize = entry.config.getInt("tabtextselectedsize", tabTextSelectedSize);
        }
        if(entry.config.has("tabindicator")) {
            tabIndicator = entry.config.getBoolean("tabindicator", tabIndicator);
        }
        iconColor = entry.config.getInt("iconcolor", iconColor);
    }
    void setupTabSegment() {

        tabSegment = findViewById(R.id.tab_segment);
        JsonReader config = pages.get(0).config;
        // the tab bar is shown by default unless the "tabs" layout is switched on
        boolean showTab = config.getBoolean("tabbar", !(!config.has("tabs")?false:config.getBoolean("tabs",false)));

        if(!showTab){
            ((ViewGroup)tabSegment.getParent()).removeView(tabSegment);
            tabSegment = null;
            return;
        }
        // Resets the shared style before the per-entry loop, so a previous setup cannot leak into
        // these tabs.
        tabTextColor = 0xff87888a;
        tabTextSelectedColor = 0xff000000;
        tabTextSize = 20;
        tabTextSelectedSize = 20;
        tabIndicator =false;

        int index=0;
        for(PageConfig.Entry entry : pages) {

            applyTabStyle(entry);


            TabSegment.Tab tab = new TabSegment.Tab(entry.title);

            tab.setTextColor(tabTextColor, tabTextSelectedColor);
            // The starting page uses the selected size; onPageSelected swaps the sizes later.
            if(currentPage == index) {
                tab.setTextSize(DensityUtils.sp2px(tabTextSelectedSize));
            } else {
                tab.setTextSize(DensityUtils.sp2px(tabTextSize));
            }

            tabSegment.addTab(tab);
            index++;
        }


        tabSegment.setHasIndicator(tabIndicator);
        tabSegment.setTypefaceProvider(new TabSegment.TypefaceProvider() {
            @Override
            public boolean isNormalBold() {
                return true;
            }

            @Override
            public boolean isSelectedBold() {
                return true;
            }

            @Nullable
            @Override
            public Typeface getTypeface() {
                return null;
            }

        });
        tabSegment.setupWithViewPager(viewPager,false);


    }

    /**
     * Kept only when the first entry's "tabs" flag is true; otherwise the TabLayout is removed
     * from its parent and the field is nulled.
     */
    void setupTabLayout() {
        tabLayout = findViewById(R.id.tab_layout);
        JsonReader config = pages.get(0).config;


        boolean showTab = config.getBoolean("tabs",false);


        if(!showTab){
            ((ViewGroup)tabLayout.getParent()).removeView(tabLayout);
            tabLayout = null;
            return;
        }
        tabTextColor = 0xff87888a;
        tabTextSelectedColor = 0xff000000;
        // The TabLayout defaults to 13, smaller than the TabSegment's 20.
        tabTextSize = 13;
        tabTextSelectedSize = 13;
        tabIndicator =false;



        tabLayout.setupWithViewPager(viewPager, false);
        // setupWithViewPager fills tabs from the adapter titles; they are removed here and
        // replaced by tabs with custom icon-and-title views.
        tabLayout.removeAllTabs();


        int index = 0;
        for(PageConfig.Entry entry : pageConfig.entries) {
            applyTabStyle(entry);
            TabLayout.Tab tab = tabLayout.newTab();
            // Created after applyTabStyle so the holder picks up this entry's colours and size.
            TabViewHolder tabViewHolder = TabViewHolder.create(this, index, index==currentPage);
            tab.setCustomView(tabViewHolder.container);


            tab.view.setBackgroundColor(0xFFFFFFFF);
            tabLayout.addTab(tab);
        index++;
        }

        // onTabSelected is overridden without calling super, so this listener only restyles tabs;
        // switching pages relies on the listener that setupWithViewPager installed.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {


            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                TabViewHolder.bind(MainAppFrame.this, tab.getCustomView(),tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                TabViewHolder.bind(MainAppFrame.this, tab.getCustomView(),tab.getPosition(), false);
            }
        });
    }


    /**
     * Honours android:orientation from the layout XML and defaults to vertical.
     */
    void initOrientation(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        setOrientation(a.getInt(0, VERTICAL));
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Does nothing without a configuration or entries. One entry is shown as a plain page with no
     * tabs. Several entries inflate the pager layout and build the tabs. The order of steps
     * matters: pages must be filled before the tab setup methods read pages.get(0).
     */
    protected void setupViewPager() {
        if(pageConfig == null) return;
        if(pageConfig.entries.isEmpty()) return;





        // The lone page is added straight to this layout; getPageView refreshes it only when
        // currentPage is 0.
        if(pageConfig.entries.size() == 1 ) {

            pages.add(pageConfig.entries.get(0));
            addView(getPageView(0), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.main_app_frame, this, true);

        viewPager = findViewById(R.id.view_pager);

        // pages is still empty when the adapter is attached; notifyDataSetChanged below tells the
        // pager about the entries added afterwards.
        viewPager.setAdapter(pagerAdapter);
        pages.addAll(pageConfig.entries);
        setupTabSegment();
        setupTabLayout();

        // This runs before the page-change listener is added, so the initial page gets no onShow
        // from that listener.
        viewPager.setCurrentItem(currentPage, false);

        pagerAdapter.notifyDataSetChanged();

        // On each selection the listener refreshes that page's items, swaps selected and normal
        // tab text sizes, then fires onShow for the new page and onHide for the previous one. If
        // the selected page has not been built yet, it returns before lastPosition is updated.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Starts at -1, so the first reported selection hides nothing.
            int lastPosition = -1;

            @Override
            public void onPageSelected(int position) {
                MainAppPage page = pageViews.get(position);
                if(page == null){
                    return;
                }

                page.refreshItems();

                if(tabSegment != null) {

                    for (int i = 0; i < pages.size(); i++) {

                        TabSegment.Tab tab = tabSegment.getTab(i);
                        if(position == i ){
                            tab.setTextSize(DensityUtils.sp2px(tabTextSelectedSize));
                        } else {
                            tab.setTextSize(DensityUtils.sp2px(tabTextSize));
                        }

                    }

                    tabSegment.notifyDataChanged();

                }
                if(tabLayout != null) {

                    for (int i = 0; i < pages.size(); i++) {

                        View tabView = tabLayout.getTabAt(i).getCustomView();


                        TabViewHolder holder = new TabViewHolder(tabView);
                        if(position == i ){
                            // TextView.setTextSize(float) takes sp, while the TabSegment branch
                            // converts to pixels with sp2px.
                            holder.titleView.setTextSize(tabTextSelectedSize);
                        } else {
                            holder.titleView.setTextSize(tabTextSize);
                        }

                    }

                }




                // Reselecting the same position still refreshes items and tab sizes, but repeats
                // no show or hide. Swiping from 0 to 1 shows page 1, hides page 0 and sets
                // lastPosition to 1.
                if(position == lastPosition) return;
                MainAppPage.PageCallback callBack = page.getCallBack();
                if(callBack != null) {
                    callBack.onShow(page);
                }
                if(lastPosition >= 0) {
                    page = pageViews.get(lastPosition);
                    if(page != null) {
                        callBack = page.getCallBack();
                        if (callBack != null) {
                            callBack.onHide(page);
                        }
                    }
                }
                lastPosition = position;



            }
         });

    }



    /**
     * A null config is ignored. A parse failure is printed and leaves any earlier pageConfig in
     * place without building anything.
     */
    public void setConfig(JsonReader config) {
       if(config == null) return;

        try {
            pageConfig = new PageConfig(config);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ensureIconsDownloaded(this::setupViewPager);
    }

    /**
     * A usable cached configuration is used at once. Otherwise the file is fetched in the
     * background and loaded again; if it is still missing or empty, the whole frame is hidden with
     * GONE.
     */
    public void loadConfig(String file) {
        configName = file;

            PageConfig cachedConfig = PageConfigLoader.load(file);
            if(cachedConfig != null && !cachedConfig.entries.isEmpty()) {
                pageConfig = cachedConfig;
                ensureIconsDownloaded(this::setupViewPager);
                return;
            }

        ResourceDownloader.runTask(this, new ResourceDownloader.Listener() {
            @Override
            public void doInBackground() {
               ConfigCache.fetch(file);
            }

            @Override
            public void onFinish() {
                PageConfig cachedConfig = PageConfigLoader.load(file);
                if (cachedConfig == null || cachedConfig.entries.isEmpty()) {
                    setVisibility(View.GONE);
                } else {
                    pageConfig = cachedConfig;

                    ensureIconsDownloaded(()->finishLoad());

                }
            }

            private void finishLoad() {
                setupViewPager();
            }
        });
    }


    /**
     * Builds a page on first request, copies the app fields and callback into it, and caches it by
     * position. Only the page at currentPage is refreshed here; other pages are refreshed when
     * onPageSelected reports them.
     */
    private View getPageView(int position) {
        MainAppPage page = pageViews.get(position);

        if(page != null) {
            return page;
        }
        page = new MainAppPage(getContext());
        page.configName = configName;
        page.appId = appId;
        page.appVersion = appVersion;
        page.appTitle = appTitle;
        page.appPath = appPath;
        page.setCallBack(callBack);
        page.update(pages.get(position), position);
        pageViews.put(position, page);
        if(position == currentPage){
            page.refreshItems();
        }
          return page;
    }

    /**
     * Pausing and resuming reach only pages already created in pageViews.
     */
    public void pauseAllPages() {
        for(MainAppPage page: pageViews.values()) {
            page.pauseItems();
        }
    }

    public void resumeAllPages() {
        for(MainAppPage page: pageViews.values()) {
            page.resumeItems();
        }
    }
}
