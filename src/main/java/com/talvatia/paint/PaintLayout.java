package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Utils;

/**
 * Drawing layer over the View screen's photos. In pen mode a finger draws strokes into a bitmap
 * of the layer's size, shown over the layout's children; out of pen mode touches go through to
 * the photos. The screen's pen button (btn_penmode) switches pen mode and its remove button
 * (btn_remove) erases the strokes. getCaptureBitmap() gives the strokes alone, on transparent
 * pixels, to be laid over the saved photos.
 */
public class PaintLayout extends FrameLayout {

    /**
     * Told when pen mode is switched on or off.
     */
    public interface PenModeChangedListener {
        void onPenModeChanged(boolean isPenMode);
    }

    private static final int STROKE_COLOR = Color.RED;
    private static final int STROKE_WIDTH_DP = 4;

    private final Paint mPaint = new Paint();
    /** The stroke being drawn, until the finger lifts. */
    private final Path mPath = new Path();
    private float mLastX;
    private float mLastY;

    /** The strokes drawn so far. */
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;

    /**
     * The view painted over. While it is disabled nothing can be drawn; getCaptureBitmap gives the
     * strokes over its area.
     */
    private View mParentLayout = null;
    private View mPenModeButton = null;
    private PenModeChangedListener mListener = null;
    private boolean mIsPenMode = false;

    public PaintLayout(Context context) {
        super(context);
        init();
    }

    public PaintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(STROKE_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Utils.getPxFromDip(getContext(), STROKE_WIDTH_DP));
    }

    /**
     * Starts painting over parent for the photos now shown: the strokes are erased, pen mode is
     * off, and the screen's pen and remove buttons are bound to this layer.
     *
     * @param parent the view painted over; its enabled state allows or stops drawing.
     * @param listener told of every pen mode change.
     */
    public void initView(View parent, PenModeChangedListener listener) {
        mParentLayout = parent;
        mListener = listener;

        View root = getRootView();
        mPenModeButton = root.findViewById(R.id.btn_penmode);
        if (mPenModeButton != null) {
            mPenModeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPenMode(!mIsPenMode);
                }
            });
        }
        View removeButton = root.findViewById(R.id.btn_remove);
        if (removeButton != null) {
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearGesture();
                }
            });
        }

        clearGesture();
        setPenMode(false);
    }

    /**
     * Erases every stroke.
     */
    public void clearGesture() {
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * A copy of the strokes over the painted view's area, transparent where nothing is drawn; null
     * before the layer has a size.
     */
    public Bitmap getCaptureBitmap() {
        if (mBitmap == null) {
            return null;
        }
        if (mParentLayout == null || mParentLayout == this) {
            return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        int[] layerLocation = new int[2];
        int[] parentLocation = new int[2];
        getLocationInWindow(layerLocation);
        mParentLayout.getLocationInWindow(parentLocation);

        int left = Math.max(0, parentLocation[0] - layerLocation[0]);
        int top = Math.max(0, parentLocation[1] - layerLocation[1]);
        int right = Math.min(mBitmap.getWidth(), parentLocation[0] - layerLocation[0] + mParentLayout.getWidth());
        int bottom = Math.min(mBitmap.getHeight(), parentLocation[1] - layerLocation[1] + mParentLayout.getHeight());
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }

    private void setPenMode(boolean isPenMode) {
        mIsPenMode = isPenMode;
        if (mPenModeButton != null) {
            mPenModeButton.setSelected(isPenMode);
        }
        if (mListener != null) {
            mListener.onPenModeChanged(isPenMode);
        }
    }

    private boolean canPaint() {
        return mIsPenMode && isEnabled() && (mParentLayout == null || mParentLayout.isEnabled());
    }

    /**
     * The strokes layer follows the layout's size and keeps what was drawn, from the top left.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        mCanvas = canvas;
    }

    /**
     * The strokes are drawn over the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * In pen mode every touch is a stroke, so the photos below get none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPaint() || mCanvas == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                // A tap leaves a dot.
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the midpoints smooth the stroke between touch samples.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
