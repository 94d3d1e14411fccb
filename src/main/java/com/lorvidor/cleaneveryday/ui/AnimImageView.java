/*
 * Starts animated drawables as soon as they are set by resource id, so spinners and ticks play
 * without the caller starting them.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that starts its image when the image is an animation (a spinner, a tick).
 */
public class AnimImageView extends ImageView {

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Only images set through setImageResource are started; other setters are not overridden.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
