package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time, whatever duration the caller asks for. The
 * diagnosis and compare screens put one into their pager's private mScroller by reflection, with
 * a linear interpolator, so every page change moves at one steady pace.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Duration of every scroll, in milliseconds.
     */
    private static final int DURATION = 400;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    /**
     * ViewPager calls this one, with a duration from the fling speed; it is replaced by DURATION.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
