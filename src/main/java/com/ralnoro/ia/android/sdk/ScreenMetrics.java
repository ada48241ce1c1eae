/*
 * Converts between pixels and density-independent units for one activity, using the display
 * density read once at construction, and measures views in dp. Screen rectangles come from
 * viewRectOnScreen, which converts each edge to dp. getContentSize and getRelativeRect measure
 * against the content view of the outermost parent activity.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class ScreenMetrics {

    private final Activity activity;
    private final float    density;

    ScreenMetrics(Activity activity) {
        this.activity = activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.density = metrics.density;
    }

    private Rect viewRectOnScreen(View v) {
        int top, left;
        int[] location = { 0, 0 };
        // A view that is not attached to a window keeps location (0, 0), so its rectangle starts
        // at the origin.
        if (v.getWindowToken() != null) {
            v.getLocationOnScreen(location);
        }

        left = location[0];
        top = location[1];

        Rect localRect = new Rect(left, top, left+v.getWidth(),
                top+v.getHeight());

        // Each edge is rounded to dp separately, so the dp width can differ by one from the pixel
        // width converted directly.
        return rectToDp(localRect);
    }

    public final Rect getContentSize() {
        Rect r = viewRectOnScreen(getContentView());
        return new Rect(0, 0, r.width(), r.height());
    }

    public final int dpToPx(int dp) {
        // With density 2.0, 10 dp becomes 20 px; with density 1.5, 3 dp is 4.5, which rounds to 5.
        return Math.round(dp * density);
    }

    public final Rect rectToPx(Rect src) {
        return new Rect(dpToPx(src.left),
                dpToPx(src.top),
                dpToPx(src.right),
                dpToPx(src.bottom));
    }

    public final int pxToDp(int px) {
        // Float division followed by rounding half up: 15 px at density 2.0 gives 7.5, which
        // rounds to 8.
        return Math.round(px / density);
    }

    public final Rect rectToDp(Rect src) {
        return new Rect(pxToDp(src.left),
                pxToDp(src.top),
                pxToDp(src.right),
                pxToDp(src.bottom));
    }

    /**
     * Returns the device display dimensions in dp, taken from the default display's metrics.
     */
    public final Rect getDisplaySize() {
        // The metrics are read again rather than taken from the constructor, so the size reflects
        // the display at call time.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return new Rect(0, 0, pxToDp(metrics.widthPixels),
                pxToDp(metrics.heightPixels));
    }

    public final ViewGroup getContentView() {

        Activity a = activity;
        Activity p = a.getParent();

        // Walks up to the outermost parent activity, whose window holds the content view when this
        // activity is embedded.
        while (p != null) {
            a = p;
            p = a.getParent();
        }

        return (ViewGroup) a.findViewById(android.R.id.content);
    }

    public final Rect getRelativeRect(View v) {
        Rect screen;
        Rect result;

        /*
         * The result is offset from the top left of the content view.
         */
        screen = viewRectOnScreen(getContentView());
        result = viewRectOnScreen(v);
        // Left and top become offsets from the content view's origin, both in dp.
        result.left -= screen.left;
        result.top -= screen.top;
        // Right and bottom are recomputed from the view's own width and height in dp, so the
        // shifted rectangle keeps the view's size.
        result.right = (result.left + pxToDp(v.getWidth()));
        result.bottom = (result.top + pxToDp(v.getHeight()));

        return result;
    }

}
