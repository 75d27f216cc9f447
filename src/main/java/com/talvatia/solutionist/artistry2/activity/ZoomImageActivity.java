package com.talvatia.solutionist.artistry2.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Utils;

/**
 * Shows one taken photo, the file named by the "FILE_NAME" extra, full screen. It opens fitted to
 * the screen; two fingers pinch it larger or smaller, one finger moves it, and a double tap
 * zooms in at the tapped point or back to the fitted size.
 */
public class ZoomImageActivity extends WakeLockActivity {

    /** Largest zoom, in times the fitted size. */
    private static final float MAX_ZOOM = 4f;
    /** Zoom a double tap on the fitted photo goes to. */
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ImageView mImageView = null;
    private Bitmap mBitmap = null;
    private final Matrix mMatrix = new Matrix();
    /** Scale at which the photo fits the screen. */
    private float mFitScale = 1f;
    /** Current scale of the photo. */
    private float mScale = 1f;

    private ScaleGestureDetector mScaleDetector = null;
    private GestureDetector mGestureDetector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.zoom_image_activity);

        // A file that does not decode leaves nothing to show.
        mBitmap = Utils.decodeFile(getIntent().getStringExtra("FILE_NAME"));
        if (mBitmap == null) {
            finish();
            return;
        }

        mImageView = (ImageView) findViewById(R.id.zoom_image);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setImageBitmap(mBitmap);

        // The photo is fitted once the view has its size, and again when the size changes.
        mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    fit();
                }
            }
        });

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepOnScreen();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mScale > mFitScale) {
                    fit();
                } else {
                    zoomTo(mFitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });

        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                // A pinch does not also move the photo.
                if (!mScaleDetector.isInProgress()) {
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Shows the whole photo, as large as the screen allows, centred.
     */
    private void fit() {
        float viewWidth = mImageView.getWidth();
        float viewHeight = mImageView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        mFitScale = Math.min(viewWidth / mBitmap.getWidth(), viewHeight / mBitmap.getHeight());
        mScale = mFitScale;
        mMatrix.setScale(mScale, mScale);
        keepOnScreen();
    }

    /**
     * Scales the photo to scale, kept between the fitted size and MAX_ZOOM times it, around the
     * screen point focusX, focusY.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        float newScale = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
        float factor = newScale / mScale;
        mScale = newScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepOnScreen();
    }

    /**
     * Moves the photo so that it is centred on each axis where it is smaller than the screen and
     * leaves no gap at the edges where it is larger, then shows it.
     */
    private void keepOnScreen() {
        float viewWidth = mImageView.getWidth();
        float viewHeight = mImageView.getHeight();
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);

        float dx = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }

        float dy = 0;
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }

        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }
}
