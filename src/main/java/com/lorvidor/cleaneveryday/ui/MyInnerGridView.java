/*
 * Makes a GridView as tall as its content.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动的父布局中的 GridView：高度取全部行的高度，自身不滚动。
 */
public class MyInnerGridView extends GridView {

	public MyInnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the largest size it can carry is
		// Integer.MAX_VALUE >> 2. AT_MOST with that size lets the grid report its whole content
		// height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
