/*
 * Adds nothing to MyInnerGridView and inherits that class's onMeasure, which asks for the full
 * height of all rows.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid as tall as all its rows, so it can sit in a page with other views without scrolling on
 * its own: the same measuring as MyInnerGridView.
 */
public class CustomGridView extends MyInnerGridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
