/*
 * Adds no behaviour to TextView; it only gives layouts a distinct class name for these header
 * texts.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of the scan headers (size value and unit); a plain TextView.
 */
public class SGTextView extends TextView {

    public SGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
