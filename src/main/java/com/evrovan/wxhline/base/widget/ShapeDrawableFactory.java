/*
 * Hands out rounded, solid-colour drawables from one shared instance, building a fresh drawable on
 * every call.
 */
package com.evrovan.wxhline.base.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds the small rounded backgrounds of list tags in a given color.
 */
public class ShapeDrawableFactory {

    private static final float CORNER_RADIUS_DP = 2;

    /**
     * Created lazily on first use. The synchronized getter ensures only one instance is ever made.
     */
    private static ShapeDrawableFactory sInstance;

    public static synchronized ShapeDrawableFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ShapeDrawableFactory();
        }
        return sInstance;
    }

    /**
     * A new drawable each time, since one drawable cannot serve two views.
     */
    public Drawable create(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Uses the system display density, so no context is needed: 2 dp at density 3 gives a 6 px
        // radius.
        drawable.setCornerRadius(CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
