/*
 * TextView that draws a circular progress ring around its text. A light grey full circle forms the
 * track. A second arc, in the view's hint text color, starts at the top and sweeps clockwise in
 * proportion to mProgress. When the running type is 1 or 2, the text color is switched to the hair
 * color at construction.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;

public class CircleView extends TextView {
	
	/**
	 * Percent value, where 100 means a full circle; setProgress only stores it and does not
	 * invalidate, so the new value appears on the next redraw.
	 */
	private float mProgress = 0;
	
	public CircleView(Context context) {
		super(context);
		initTextColor(context);
	}
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextColor(context);
	}
	
	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTextColor(context);
	}

	/**
	 * Skipped in the layout editor, where ConnectActivity.getRunningType is not called.
	 */
	private void initTextColor(Context context) {
		if(isInEditMode()) {
			return;
		}
		
		int type = ConnectActivity.getRunningType(context);

        // running types 1 and 2 are the hair modes
        if(type == 1 || type == 2) {
			setTextColor(getResources().getColor(R.color.color_hair));
		}
	}
	
	public void setProgress(float progress) {
		mProgress = progress;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Serves both as the inset of the oval from the view edges and as the stroke width, so a 3
        // px stroke fits inside the bounds.
        float padding = 3.0f;

        RectF oval = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);

        Paint ring = new Paint();
        ring.setColor(Color.rgb(238, 238, 238));
        ring.setStyle(Paint.Style.STROKE);
        ring.setAntiAlias(true);
        ring.setStrokeWidth(padding);

        // With a 360 degree sweep the start angle only decides where the closed ring begins, so
        // the track looks the same at any progress.
        canvas.drawArc(oval, mProgress * 3.6f, 360, false, ring);

        Paint ptr = new Paint();
        ptr.setColor(getHintTextColors().getDefaultColor());
        ptr.setStyle(Paint.Style.STROKE);
        ptr.setAntiAlias(true);
        ptr.setStrokeWidth(padding);
        // -90 degrees is the top of the circle; progress 25 gives a 90 degree sweep ending at the
        // 3 o'clock position.
        canvas.drawArc(oval, -90, (float)(mProgress * 3.6), false, ptr);

    }
}
