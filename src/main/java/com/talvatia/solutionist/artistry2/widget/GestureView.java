/*
 * Abstract RelativeLayout base that declares, without implementing, the operations subclasses must
 * provide: showing between a start and end point, taking a helper view, handling touch events,
 * measuring on request and loading a bitmap together with a ThicknessBundle.ThicknessListener.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.ui.bundles.ThicknessBundle;

public abstract class GestureView extends RelativeLayout {
    /**
     * Each constructor only passes its arguments to RelativeLayout; subclasses supply all
     * behavior.
     */
    public GestureView(Context context) {
        super(context);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void show(Point startPoint, Point endPoint);

    public abstract void setHelperView(View helper);

    public abstract void processTouch(MotionEvent event);

    public abstract void doMeasure();

    public abstract void initBitmap(Bitmap bm, ThicknessBundle.ThicknessListener l);
}
