package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.Define;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the result charts. On screen the chart is drawn by onDrawPhone; capture() draws the
 * report version, drawPolygonResult, into Define.RESULT_GRAPH_CAPTURE_FILE, the graph image the
 * report's cover page (CoverPageFactory) embeds.
 * <p>
 * It is a layout because the chart's labels are views of its own: a subclass finds them among
 * its children by id (SkinResultView.getClickViews).
 */
public abstract class ResultView extends RelativeLayout {

    private static final String TAG = "ResultView";

    /**
     * Size in pixels of the captured graph image. drawPolygonResult draws with fixed pixel sizes
     * (12 px labels), which suit an image of this size.
     */
    private static final int CAPTURE_WIDTH = 480;
    private static final int CAPTURE_HEIGHT = 400;

    /**
     * Whether the graph has been captured since this view was last shown.
     */
    private boolean mCaptured = false;

    public ResultView(Context context) {
        super(context);
    }

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws the chart into canvas, sized by the canvas.
     *
     * @param isTablet the chart is drawn on a tablet screen.
     * @param isPhone the chart is drawn on a phone screen.
     */
    protected abstract void onDrawPhone(Canvas canvas, boolean isTablet, boolean isPhone);

    /**
     * Draws the report version of the chart into a width x height area of canvas, starting at its
     * origin. Labels are the texts of the label views, once onDrawPhone has found them.
     */
    protected abstract void drawPolygonResult(Canvas canvas, float width, float height);

    /**
     * The capture keeps width / getDivide() free on each side of the chart for the labels that
     * drawPolygonResult writes beside the outer vertices; 5 keeps a fifth of the width on each
     * side.
     */
    protected int getDivide() {
        return 5;
    }

    /**
     * Draws the chart for the kind of screen. On a tablet the first draw after the view is shown
     * also captures the report graph, with the labels just found; on phones the result layouts
     * call capture() themselves, because there the chart's page may not be drawn before the
     * report is made.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean isPhone = WakeLockActivity.isPhone(getContext());
        onDrawPhone(canvas, !isPhone, isPhone);

        if (!isPhone && !mCaptured && !isInEditMode()) {
            capture();
        }
    }

    /**
     * Each time the view is shown again the graph is captured again, as results may have changed.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            mCaptured = false;
        }
    }

    /**
     * Draws drawPolygonResult on white and writes it as a JPEG to
     * Define.RESULT_GRAPH_CAPTURE_FILE, replacing the last capture. When drawing or writing fails
     * no file is left, so the report shows no graph rather than an earlier one.
     */
    public void capture() {
        mCaptured = true;

        File file = new File(Define.RESULT_GRAPH_CAPTURE_FILE);
        file.delete();

        Bitmap bitmap = Bitmap.createBitmap(CAPTURE_WIDTH, CAPTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // JPEG has no alpha, so the background is painted.
            canvas.drawColor(Color.WHITE);

            int margin = CAPTURE_WIDTH / getDivide();
            canvas.translate(margin, 0);
            drawPolygonResult(canvas, CAPTURE_WIDTH - margin * 2, CAPTURE_HEIGHT);

            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "capture : " + e.toString(), e);
            file.delete();
        } finally {
            bitmap.recycle();
        }
    }
}
