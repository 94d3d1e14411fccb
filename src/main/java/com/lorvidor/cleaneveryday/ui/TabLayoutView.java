/*
 * Builds a horizontal row of equal-width tabs from the arrays given to setTabs, and keeps one tab
 * highlighted. The setters only store values, and build turns them into child views. Sizes and
 * colours set after build therefore take effect only on the next build. A tap highlights the
 * tapped tab through setSelectStyle and then tells the listener.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom tab bar: one tab per title, each an icon over its title. The selected tab shows its
 * selected icon and text colour. Set it up with setTabs, setIconSize and setTextStyle, then build.
 */
public class TabLayoutView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private String[] titles;
    private int[] icons;
    /**
     * Indexed like titles; icons and iconsSelected need at least as many entries as titles.
     */
    private int[] iconsSelected;
    /**
     * Index of the highlighted tab; build reapplies it, and setSelectStyle updates it.
     */
    private int selected;
    private int iconWidth = 24, iconHeight = 24;
    private int textSize = 12;
    /**
     * Resolved colours, which are 0 until setTextStyle runs, so call setTextStyle before build.
     */
    private int selectedColor, normalColor;
    private OnItemClickListener listener;

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(String[] titles, int[] icons, int[] iconsSelected, int selected) {
        this.titles = titles;
        this.icons = icons;
        this.iconsSelected = iconsSelected;
        this.selected = selected;
    }

    /** Icon size in dp. */
    public void setIconSize(int width, int height) {
        this.iconWidth = width;
        this.iconHeight = height;
    }

    /** Text size in sp, and the colour resources of the selected and the other tabs. */
    public void setTextStyle(int textSize, int selectedColorRes, int normalColorRes) {
        this.textSize = textSize;
        this.selectedColor = getResources().getColor(selectedColorRes);
        this.normalColor = getResources().getColor(normalColorRes);
    }

    public void build() {
        // Clears earlier tabs, so build can run again without duplicating them.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // Converts dp to pixels, truncated: 24 dp at density 3 gives 72 px.
            tab.addView(icon, new LayoutParams((int) (iconWidth * density), (int) (iconHeight * density)));
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectStyle(position);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectStyle(selected);
    }

    public void setSelectStyle(int position) {
        selected = position;
        // Each tab's child 0 is its icon and child 1 its title, as build creates them. A position
        // that matches no tab leaves every tab unselected.
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(i == position ? iconsSelected[i] : icons[i]);
            ((TextView) tab.getChildAt(1)).setTextColor(i == position ? selectedColor : normalColor);
        }
    }

    public void setOnItemOnclickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
