/*
 * Draws a 2 px red horizontal line over an image, at a height given as a fraction of the view
 * height, and turns touches into click or long-press callbacks. dispatchTouchEvent records the
 * time on the down event. Any later event that is neither down nor up and arrives more than 1500
 * ms after it marks a long press and moves the line to the finger. On up, the long-click listener
 * gets that fraction if a long press was marked; otherwise the click listener fires.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RadianceRedLineView extends ImageView {

    /**
     * Separate from View.OnLongClickListener so the callback can carry the line position as a
     * fraction of the view height.
     */
    public interface OnLongClickListener {
        void onLongClick(View v, double y);
    }

    private static final String TAG = RadianceRedLineView.class.getSimpleName();

    private Paint mPaint;
    /**
     * 0 is the top edge and 1 the bottom; setRedLineYPos stores the value without clamping.
     */
    private double mRedLineYposPercent = 0;

    private View.OnClickListener mClickListener;
    private OnLongClickListener mLongClickListener;

    boolean isLongPress = false;
    double pressedYpos = 0;
    long pressTime = 0;

    public RadianceRedLineView(Context context) {
        super(context);
        init();
    }

    public RadianceRedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadianceRedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaled by the canvas height on every draw, so 0.25 on a 400 px canvas puts the line at y
        // = 100, and it keeps its relative place after a resize.
        canvas.drawLine(0, (float)(canvas.getHeight() * mRedLineYposPercent),
                canvas.getWidth(), (float)(canvas.getHeight() * mRedLineYposPercent), mPaint);
    }

    public void setRedLineYPos(double percent) {
        mRedLineYposPercent = percent;
        invalidate();
    }

    public double getRedLineYPos() {
        return mRedLineYposPercent;
    }

    /**
     * Only stores the listener and never hands it to View, so clicks reach it solely from the up
     * branch of dispatchTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
            isLongPress = false;
            // Returning true claims the gesture so its later events come here; super is skipped,
            // so ImageView's own handling never sees down or up.
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isLongPress) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(this, pressedYpos);
                }
            } else if (mClickListener != null) {
                mClickListener.onClick(this);
            }
            return true;
        }

        // check long click
        if ((System.currentTimeMillis() - pressTime) > 1500) {
            // Only events other than down and up get here, usually moves, so the long press is
            // noticed once such an event arrives after 1500 ms.
            isLongPress = true;
            // For example, y = 150 in a 300 px tall view gives 0.5. Each later move updates the
            // line, so it follows the finger; a finger beyond the view keeps the line at its edge,
            // since the graph reads the image row at this fraction.
            pressedYpos = Math.max(0, Math.min((double)ev.getY(), getHeight() - 1)) / getHeight();
            setRedLineYPos(pressedYpos);
            return true;
        }

        // Events in the first 1500 ms that are neither down nor up are reported as not handled.
        return false;
    }
}
