package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages follow one another from top to bottom, the tablet diagnosis and compare
 * screens' pager of modes. ViewPager itself still pages sideways: a page transformer shows each
 * page moved down instead of across, and the touches it reads have x and y swapped, so a drag up
 * or down turns the pages. The page views receive the touches unchanged.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the sideways offset of the page and moves it down by the same share of
                // the height: position -1 is the page above, 1 the page below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        // The edge glow would show at the left and right sides.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's point onto the swapped axes, in proportion to the pager's size; applied
     * twice it gives the point back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The pages get the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * ViewPager leaves a drag to a page's view that can scroll that way itself. It asks with its
     * swapped point and a delta along its own axis, which here is the vertical one, so the point
     * is swapped back and the views are asked whether they scroll vertically, e.g. a long page in
     * a ScrollView.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        int realX = (int) (y / (float) getHeight() * getWidth());
        int realY = (int) (x / (float) getWidth() * getHeight());
        return canScrollVertically(v, checkV, dy, realX, realY);
    }

    /**
     * Whether a view under x, y (in v's coordinates), or v itself when checkV, can scroll
     * vertically against dy.
     */
    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollVertically(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollVertically(-dy);
    }
}
