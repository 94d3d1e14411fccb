/*
 * Builds a vertical page of items from a PageConfig and manages their views and lifecycle.
 * loadPage fetches the config, bindFirstPage and bindPage select page data, update rebuilds items
 * and views from the page's JSON elements, and refreshItems then showPage notify the items and the
 * callback through ResourceDownloader. Items with views go in items and tracked non-view items go
 * in hiddenItems; findItems searches both lists, and the pause and destroy loops visit both. A
 * loading view may be inserted at index 0 and survives a rebind.
 */
package com.lorvidor.storelib.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.ConfigCache;
import core.PageConfigLoader;

import com.lorvidor.storelib.R;
import com.lorvidor.storelib.page.e.base.PageItem;
import com.lorvidor.storelib.widget.loading.LoadingView;

import util.JsonReader;
import util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import loader.ResourceDownloader;

import org.json.JSONObject;

import model.PageConfig;

@SuppressLint("DefaultLocale")
public class MainAppPage extends LinearLayout {

    /**
     * Receives start and finish notices; null is allowed, and every call site checks it first.
     */
    PageCallback callBack = null;
    public int pageType = 0;
    public String configName = "";
    public int appId = -1;
    public int appVersion = -1;
    public String appTitle = "";
    public String appPath = "";
    private boolean attached = false;
    /**
     * View-backed items, including children nested under a container item; only top-level ones add
     * their own view to this layout.
     */
    private final List<PageItem> items = new ArrayList<>();
    /**
     * Non-view items that report isTracked; untracked non-view items are created and then dropped.
     */
    private final List<PageItem> hiddenItems = new ArrayList<>();
    public PageConfig.PageData pageData;
    /**
     * Guards refreshItems against re-entry until update resets it.
     */
    public boolean loading = false;
    /**
     * Non-null exactly while the loading view is attached, which makes showLoading and hideLoading
     * idempotent.
     */
    LoadingView loadingView = null;

    public MainAppPage(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public MainAppPage(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void onPageLoaded(String reason) {

    }

    public void onPageError(String reason) {

    }

    /**
     * Returns up to limit matches, scanning items before hiddenItems; a limit of zero or less
     * returns all of them. A filter that StringUtils.isEmpty accepts is ignored, id and name match
     * without regard to case, and className must match exactly. With limit 2 and three matches in
     * items, the method returns at the second match and never scans hiddenItems.
     */
    public List<PageItem> findItems(String id, String name, String clasz, int limit) {
        List<PageItem> ret = new ArrayList<>();
        for (PageItem i : items) {
            if (!StringUtils.isEmpty(id)) {
                if (!i.id.equalsIgnoreCase(id))
                    continue;
            }
            if (!StringUtils.isEmpty(name)) {
                if (!i.name.equalsIgnoreCase(name))
                    continue;
            }
            if (!StringUtils.isEmpty(clasz)) {
                if (!i.className.equals(clasz))
                    continue;
            }
            ret.add(i);
            if (limit > 0 && ret.size() >= limit)
                return ret;
        }
        for (PageItem i : hiddenItems) {
            if (!StringUtils.isEmpty(id)) {
                if (!i.id.equalsIgnoreCase(id))
                    continue;
            }
            if (!StringUtils.isEmpty(name)) {
                if (!i.name.equalsIgnoreCase(name))
                    continue;
            }
            if (!StringUtils.isEmpty(clasz)) {
                if (!i.className.equals(clasz))
                    continue;
            }
            ret.add(i);
            if (limit > 0 && ret.size() >= limit)
                break;
        }
        return ret;
    }

    public void showLoading() {
        if (loadingView != null) {
            return;
        }
        // Index 0 places the spinner above every item view.
        loadingView = (LoadingView) inflateLayout(R.layout.I);
        addView(loadingView, 0);
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        removeView(loadingView);
        loadingView = null;
    }

    /**
     * Inflates only when the context, or the base of a ContextThemeWrapper, is an Activity, and
     * returns null otherwise. The view is not attached, but this layout supplies its layout
     * params.
     */
    public View inflateLayout(int layout) {
        Context c = getContext();
        if (c instanceof Activity)
            return ((Activity)c).getLayoutInflater().inflate(layout, this, false);
        if (c instanceof ContextThemeWrapper) {
            c = ((ContextThemeWrapper)c).getBaseContext();
            if (c instanceof Activity)
                return ((Activity)c).getLayoutInflater().inflate(layout, this, false);
        }
        return null;
    }

    /**
     * Reads android:orientation from XML, defaulting to vertical as the one-argument constructor
     * does.
     */
    void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.orientation,
            });
        setOrientation(array.getInt(0, LinearLayout.VERTICAL));
        array.recycle();
    }

    public boolean isCached(String url) {
        return false;
    }

    public PageCallback getCallBack() {
        return callBack;
    }

    /**
     * Uses a config that is already available; otherwise it asks ResourceDownloader to fetch the
     * url and retries the load in onDownloaded. If the config is still null after that, the page
     * hides itself and reports failure.
     */
    public void loadPage(String url) {
        PageConfig config = PageConfigLoader.load(url);
        if (config != null) {
            bindFirstPage(config);
            return;
        }
        ResourceDownloader.execute(this, new ResourceDownloader.Callback() {
            @Override
            public void onDownloaded() {
                PageConfig config = PageConfigLoader.load(url);
                if (config == null) {
                    setVisibility(GONE);
                    if (callBack != null)
                        callBack.onFinish(false);
                } else
                    bindFirstPage(config);
            }

            @Override
            public void download() {
                ConfigCache.fetch(url);
            }
        });
    }

    /**
     * A null argument rebinds the current pageData. The -1 reaches update as pageNum.
     */
    public void bindPage(PageConfig.PageData item) {
        if (item == null)
            item = pageData;
        update(item, -1);
        refreshItems();
    }

    /**
     * Binds only the first page; a null config or one with no pages leaves the view unchanged.
     */
    public void bindFirstPage(PageConfig config) {
        if (config == null)
            return;
        if (config.pages.isEmpty())
            return;
        bindPage(config.getPage(0));
    }

    public void refreshItems() {
        // Once set, only a rebind through update clears loading, so later calls return here.
        if (loading)
            return;
        loading = true;
        // showPage repeats this check, and the second showLoading call returns early because
        // loadingView is already set.
        if (pageData.needLoading)
            showLoading();
        showPage();
    }

    public void resumeItems() {
        ResourceDownloader.execute(this, new ResourceDownloader.Callback() {
            @Override
            public void onDownloaded() {
                for (PageItem i : items)
                    i.refreshList();
            }

            @Override
            public void download() {
                for (PageItem i : items)
                    i.loadMore();
            }
        });
    }

    public void pauseItems() {
        for (PageItem i : hiddenItems)
            i.pause();
        for (PageItem i : items)
            i.pause();
    }

    public void destroyItems() {
        for (PageItem i : hiddenItems)
            i.destroy();
        for (PageItem i : items)
            i.destroy();
    }

    /**
     * Calls onStart, then hands ResourceDownloader a callback. Its download step fetches all
     * configs unless the loader reports ready and calls onPageShown on each item. Its onDownloaded
     * step calls onPageHidden on each item, removes the loading view and reports success.
     */
    public void showPage() {
        if (pageData.needLoading)
            showLoading();
        if (callBack != null)
            callBack.onStart();
        ResourceDownloader.execute(this, new ResourceDownloader.Callback() {
            @Override
            public void onDownloaded() {
                for (PageItem i : items)
                    i.onPageHidden();
                hideLoading();
                if (callBack != null)
                    callBack.onFinish(true);
            }

            @Override
            public void download() {
                if (!PageConfigLoader.ready)
                    ConfigCache.fetchAll();
                for (PageItem i : items)
                    i.onPageShown();
            }
        });
    }

    public static class PageCallback {
        public void onStart() {

        }

        public void onShow(MainAppPage page) {

        }

        public void onHide(MainAppPage page) {

        }

        public void onFinish(boolean success) {

        }

        public Object onParse(String url, JSONObject body, String error) {
            return null;
        }

        public Object onRequest(String url, Object param, Map<String, Object> extra) {
            return null;
        }

        public void onEvent(String msgName, String msgArg) {

        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setCallBack(PageCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * A null data leaves the page as is.
     */
    public void update(PageConfig.PageData data, int pageNum) {
        if (data == null)
            return;
        // A page with no elements of its own but with children shows its first child, recursing
        // until a page with elements or no children is reached.
        if (data.elements.isEmpty() && data.children != null && data.children.size() > 0) {
            update(data.children.get(0), pageNum);
            return;
        }
        // A rebind replaces the items and views an earlier call built; a loading view stays shown.
        destroyItems();
        items.clear();
        hiddenItems.clear();
        loading = false;
        removeAllViews();
        if (loadingView != null)
            addView(loadingView, 0);
        pageData = data;
        // Missing bgcolor keeps the current background; a bgcolor key that optColor cannot read
        // yields opaque white.
        if (data.properties.has("bgcolor"))
            setBackgroundColor(data.properties.optColor("bgcolor", 0xFFFFFFFF));
        // With no elements, a centred placeholder shows pageNum, which is -1 when reached through
        // bindPage.
        if (data.elements.isEmpty()) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(String.format("这个是%d页面的内容", pageNum));
            addView(text);
            return;
        }
        // 解析页面
        LinkedList<PageItem> parents = new LinkedList<>();
        List<ViewGroup> needAdd = new ArrayList<>();
        PageItem parent = null;
        for (JsonReader json : data.elements) {
            String type = json.optString("type");
            if (type.toLowerCase().equals("end")) {
                // An unmatched "end" is ignored.
                if (parents.isEmpty())
                    continue;
                parent = parents.pop();
                continue;
            }
            PageItem item = PageItemFactory.getInstance().create(this, json);
            if (item == null)
                continue;
            item.parent = parent;
            if (item.isViewItem()) {
                this.items.add(item);
                if (parent == null) {
                    ViewGroup v = item.createView(null);
                    if (v != null)
                        needAdd.add(v);
                } else
                    parent.addChild(item);
                if (item.hasMore()) {
                    // The outer parent, possibly null, is saved so the matching "end" restores it.
                    parents.push(parent);
                    parent = item;
                }
            } else {
                // The view is built for its side effects and discarded.
                item.createView(null);
                if (item.isTracked())
                    this.hiddenItems.add(item);
            }
        }
        // Top-level views are added after parsing, in element order, after the loading view.
        for (ViewGroup v : needAdd)
            addView(v);
    }
}
