/*
 * Static setters that write alpha, one uniform scale or rotation straight onto a view, without
 * animating.
 */
package anim.view.helper;

import android.view.View;

/**
 * Sets a view's animated properties directly, e.g. the start values of an animation.
 */
public class ViewAnimUtil {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setScale(View view, float scale) {
        // Both axes get the same factor, so 0.5 halves width and height.
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static void setRotation(View view, float rotation) {
        view.setRotation(rotation);
    }
}
