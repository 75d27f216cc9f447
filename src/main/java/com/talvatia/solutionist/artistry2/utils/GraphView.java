/*
 * Abstract chart drawn onto a Canvas, with subclasses supplying the standard curve and the
 * customer value on a 0 to 100 scale. The vertical axis has labels from 100 down to 0 and the
 * horizontal axis has age ticks from 10 to 60. The standard value for each pair of neighbouring
 * ages is joined by a line, and a dot marks the customer's value at their age tick. onDraw draws
 * on screen with no title or padding. saveGraph draws the same chart on a grey bitmap with a title
 * and padding, then writes it out as JPEG.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;

import java.io.File;
import java.io.FileOutputStream;

public abstract class GraphView extends ImageView {
	/**
	 * Applied only by saveGraph; on-screen drawing passes 0.
	 */
	static final int GRAPH_PADDING = 20;
	
	public GraphView(Context context) {
		super(context);
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Defaults to -1, which subclasses can treat as "no seed".
	 */
	private int mSeedValue = -1;
	public void setSeedValue(int value) {
		mSeedValue = value;
	}
	
	protected int getSeedValue() {
		return mSeedValue;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawGraph(canvas, "", getWidth(), getHeight(), 0);
	}
	
	protected abstract int getStandardValue(int age, int skinTypeValue);
	protected abstract int getCustomerValue();
	
	private void drawGraph(Canvas canvas, String title, int width, int height, int padding) {
		// Before layout the width is 0, so nothing is drawn.
		if(width <= 0) {
			return;
		}
		
		int paddingTop = 0;
		// A title takes the top 50 px, and the whole graph is pushed down by that much.
		if(!TextUtils.isEmpty(title)) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			paint.setTextSize(24);
			paint.setSubpixelText(true);
			canvas.drawText(title, (width) / 2, 50, paint);
			
			paddingTop += 50;
		} else {
			paddingTop += 0;
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12);
        paint.setSubpixelText(true);
        
        Paint lsPaint = new Paint();
        lsPaint.setAntiAlias(true);
        lsPaint.setColor(Color.WHITE);
        lsPaint.setStyle(Paint.Style.STROKE);
        lsPaint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
        
        // The usable height is split into 24 units; for example, height 480 with no title or
        // padding gives 20 px.
        int gapHeight = (height - padding - paddingTop) / 24;

        width = width - padding;
        // Splits the width into 7 columns, so age ticks 10 to 60 fall at x = 1 to 6 columns.
        int gapWidth = (width) / 7;
        
        // The graph top sits two units below the title area; graphTopX is used as a y coordinate,
        // one text height above it.
        int graphTop = paddingTop + (gapHeight * 2);
        float graphTopX = (graphTop - paint.getTextSize());
        
        float graphBottomHeightMargin = (padding / 2);
        int graphBottom = height - (gapHeight * 2) - (int)graphBottomHeightMargin;
        float graphBottomY = (graphBottom - paint.getTextSize());
        
        float x = 0f;
        float y = paddingTop;
        float axisX = 30 + padding;
        float axisEndX = width - 30;
        int idx = 0;
        
        // value labels from 100 down to 0, with a dashed guide line for every label above 0
        for(int i = 100; i >= 0; i -= 10) {
			++idx;
			String value = String.format("%3d", i);
			
			if(idx == 1) {
				y += (gapHeight * 2);
			}
			
			canvas.drawText(value, x + padding, y, paint);
						
			// The 0 label gets no dashed guide because the solid bottom axis is drawn there
			// afterwards.
			if(i != 0) {
				canvas.drawLine(axisX, y, width, y, lsPaint);
				y += (gapHeight * 2);
			}
		}
		
		canvas.drawLine(axisX, graphTopX, axisX, 
				graphBottomY, paint);
		canvas.drawLine(axisX, graphBottomY, axisEndX, graphBottomY, paint);
		
		// Pixels per value point: with graphBottomY 428 and graphTop 40, one point is 3.88 px.
		float unitHeight = ((int)graphBottomY - graphTop) / 100.0f;
		idx = 0;
		
		// Left at 0 in the layout editor, where shared data is not read.
		int skinTypeValue = 0;
		
		if(!isInEditMode()) {
			skinTypeValue = SharedData.getInstance().getSkinTypeValue(getContext());
		}
		
		float beforeX = 0f;
		// Ages run 10, 20, ..., 60, and idx gives each its column.
		for(int i = 10; i < 70; i+= 10) {
			++idx;
			x = idx * gapWidth;
			float ageX = x;
			float ageY = graphBottomY + gapHeight;
			
			canvas.drawLine(x, graphBottomY, x, ageY - paint.getTextSize(), paint);
			
			// Shifts the age label left by one text height so it sits roughly centred under its
			// tick.
			x -= paint.getTextSize();
			
			canvas.drawText(Utils.getAgeUnit(getContext(), i), x, ageY, paint);
			
			if(i != 10) {
				if(i != 10) {
					// Values are subtracted from 100 because canvas y grows downward; a standard
					// of 70 is drawn 30 units below graphTop.
					int standardBeforeValue = 100 - getStandardValue(i - 10, skinTypeValue);
	                int standardValue = 100 - getStandardValue(i, skinTypeValue);

					canvas.drawLine(beforeX, graphTop + standardBeforeValue * unitHeight, ageX, graphTop + standardValue * unitHeight, paint);
				}
			}

            int age = SharedData.getInstance().getAgeValue();
			// Only an exact match draws the dot, so age 35, or any age outside 10 to 60, gets no
			// customer marker.
			if(age == i) {
				Paint pointPaint = new Paint();
				pointPaint.setColor(getResources().getColor(R.color.color_skin));
				int custom = 100 - getCustomerValue();
				Log.v("GG", "custom : " + custom + ", gab * custom : " + (unitHeight * custom) + ", graphTop + (gab * custom) : " + (graphTop + (unitHeight * custom)));
				canvas.drawCircle(ageX, graphTop + (unitHeight * custom), 10, pointPaint);
			}
			
			beforeX = ageX;
		}
	}
	
	/**
	 * Renders off screen at the given size with GRAPH_PADDING and the title, then writes a JPEG at
	 * quality 100 to path.
	 */
	public void saveGraph(String title, int width, int height, String path) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.parseColor("#999999"));
		
		drawGraph(canvas, title, width, height, GRAPH_PADDING);
		
		// Creates the temp directory whether or not path lies inside it.
		new File(Define.TEMP_DIR).mkdirs();
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch(Exception e) {
        	Log.e("MK", e.toString(), e);
        } finally {
			Utils.close(fos);
		}
		
		// The bitmap is freed after the write whether or not it succeeded.
		if(bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
