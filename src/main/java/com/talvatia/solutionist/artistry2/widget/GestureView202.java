/*
 * Measures the width of a dark strand on a bitmap between two taps. initBitmap stores a gray level
 * for every pixel, marks dark pixels with doHairDetection, paints them black on the bitmap and
 * lowers their gray values. processTouch reacts only to finger-up events: the first tap is stored,
 * a second tap more than 10 px away starts measureLength, and a further tap clears both.
 * measureLength finds the centre of the dark run along the tapped line, keeps the shortest
 * crossing between bright pixels through that centre, traces both strand edges, and reports the
 * crossing length through the listener via doMeasure. onDraw draws the taps, the crossing and the
 * edges from the fields that measureLength fills.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.solutionist.artistry2.ui.bundles.ThicknessBundle;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.lib.image.Image;

import java.util.Arrays;

public class GestureView202 extends GestureView {

    /**
     * Turns the degree steps used in measureLength into radians for Math.tan.
     */
    private static final double DEG_TO_RAD = 0.01745328888888889;

    /**
     * Holds samples along the touched line; measureLength rejects lines that would need more than
     * 500 samples.
     */
    int [] arrayIntensity = new int[500];
    /**
     * X and Y of each sample, at the same index as its gray level in arrayIntensity.
     */
    int [] arrayX = new int[500];
    int [] arrayY = new int[500];

    /**
     * Ends of the two traced strand edges, drawn in red by onDraw; measureLength sets them and
     * clear sets them back to null.
     */
    Point edge1sp = null;
    Point edge1ep = null;
    Point edge2sp = null;
    Point edge2ep = null;
    /**
     * Ends of the shortest crossing, drawn in green; its length is stored in distance.
     */
    Point rstsp = null;
    Point rstep = null;
    /**
     * Tap positions in view coordinates; measureLength uses them directly as bitmap pixel
     * coordinates.
     */
    private Point mFirstTouch = null;
    private Point mSecondTouch = null;
    private Paint mPaint = null;
    private Paint linePaint2 = null;
    private Paint linePaint3 = null;
    /**
     * Crossing length in bitmap pixels from the last measureLength that found one; clear and
     * failed measurements leave it unchanged.
     */
    private double distance = 0;

    /**
     * show uses it as the view background, after initBitmap has drawn the detected pixels on it in
     * black.
     */
    public Bitmap mOrgbmp = null;

    /**
     * One gray value per pixel at index x + y * m_Width; every gray lookup in measureLength reads
     * it, so initBitmap must run first.
     */
    private Image grayImage = null;
    private int m_Width = 0;
    private int m_Height = 0;
    private ThicknessBundle.ThicknessListener mThicknessListener = null;

    /**
     * Score threshold in doHairDetection; initBitmap sets it back to 40 before each detection.
     */
    private int m_nHairLThr = 40;
    private int m_nHairSThres = 3;
    private int m_nHairSMaxNo = 95;
    private int m_nHairLThres = 30;

    Image originalimg = null;
    /**
     * False while measureLength runs or after it returns early; true only once the edge trace has
     * finished.
     */
    boolean isResult = false;

    public GestureView202(Context context) {
        super(context);
        init();
    }

    public GestureView202(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureView202(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Red fill for the tap dots, a 2 px red stroke for the edges and a 1 px green stroke for the
     * crossing.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);

        linePaint2 = new Paint();
        linePaint2.setColor(Color.RED);
        linePaint2.setStrokeWidth(2.0f);


        linePaint3 = new Paint();
        linePaint3.setColor(Color.GREEN);
        linePaint3.setStrokeWidth(1.0f);

    }

    /**
     * Must run before show and before any tap is measured, because it sets the bitmap, its size,
     * the gray table and the listener that doMeasure calls. The bitmap is changed in place.
     */
    @Override
    public void initBitmap(Bitmap orgBmp, ThicknessBundle.ThicknessListener listener) {
        mOrgbmp = orgBmp;
        mThicknessListener = listener;

        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();

        Image OriginImage = null;
        int l, y, i, x;


        OriginImage = new Image(m_Width, m_Height, false);
        // Copies the packed ARGB pixels row by row, so pixel (x, y) sits at y * width + x, the
        // same layout as the gray table.
        mOrgbmp.getPixels(OriginImage.mpRGB, 0, OriginImage.mWidth, 0, 0,
                OriginImage.mWidth, OriginImage.mHeight);
        // GrayImage 생성
        grayImage = new Image(m_Width, m_Height, true);
        int nLightness_ = 0;
        short[] pGRAY = grayImage.mpGray;
        int[] nLightness_Image = new int[m_Width * m_Height];
        m_nHairLThr = 40;

        // gray level and lightness of every pixel
        for (y = 0; y < m_Height; y++) {
            for (x = 0; x < m_Width; x++) {
                l = y * m_Width + x;
                int R = ((OriginImage.mpRGB[l] >> 16) & 0xff);
                int G = ((OriginImage.mpRGB[l] >> 8) & 0xff);
                int B = (OriginImage.mpRGB[l] & 0xff);

                // Weighted gray level, truncated: white (255, 255, 255) gives 255, and (200, 100,
                // 50) gives 59.8 + 58.7 + 5.7 = 124.2, stored as 124.
                pGRAY[l] = (short) (0.299 * R + 0.587 * G + 0.114 * B);

                // CIE L* lightness on a 0..100 scale from a luminance scaled to 0..1; mid gray 128
                // gives Y ≈ 0.502, cube root ≈ 0.795, so 116 * 0.795 - 16 ≈ 76.
                double X = 0.298912 * R + 0.586611 * G + 0.114478 * B;
                double Y = X/ 255.0;
                if (Y > 0.008856) {
                    nLightness_ = (int) ((116.0 * Math.pow(Y, 1.0 / 3.0)) - 16);
                } else {
                    // Linear branch for very dark pixels; it equals about 903 * Y, so pure black
                    // gives 0.
                    nLightness_ = (int) ((7.787 * Y + 16 / 116.0) * 116 - 16);
                }
                nLightness_Image[l] = nLightness_;
            }
        }

        boolean[] pHairPixels = new boolean[m_Width * m_Height];
        // Fills pHairPixels with true for each pixel judged dark; the loop below acts only on
        // those.
        doHairDetection(OriginImage, pHairPixels);

        for (y = 0; y < m_Height; y++) {
            for (x = 0; x < m_Width; x++) {
                i = y * m_Width + x;
                if (pHairPixels[i]) {

                    // Bitmap.setPixel throws IllegalStateException on an immutable bitmap, so the
                    // bitmap passed in must be mutable.
                    mOrgbmp.setPixel(x, y, Color.BLACK);

                    // Every hair pixel ends at 40 or less (210 becomes 40, 150 becomes 30). This
                    // is below the threshold of 70 used in measureLength.
                    if (pGRAY[i] > 200) {
                        pGRAY[i] = 40;
                    } else {
                        pGRAY[i] /= 5;
                    }

                }
            }
        }



    }

    /**
     * Always sets the bitmap as the background. With a null point it returns there and keeps the
     * taps already stored; otherwise it copies both points and redraws, but starts no measurement.
     */
    @Override
    public void show(Point left, Point right) {
        setBackgroundDrawable(new BitmapDrawable(mOrgbmp));

        if (left == null || right == null) {
            return;
        }

        mFirstTouch = new Point(left.x, left.y);
        mSecondTouch = new Point(right.x, right.y);

        invalidate();

    }

    /**
     * Computes gray level and L* lightness per pixel as initBitmap does, turns the lightness into
     * a darkness score with makeHairImage, and marks pixels from the score and the gray level.
     */
    private void doHairDetection(Image rgbImg, boolean[] pHairPixels) {
        int x, y, i;
        int nWidth = rgbImg.mWidth;
        int nHeight = rgbImg.mHeight;
        int[] pixelColors = rgbImg.mpRGB;
        int totalPixels = nWidth * nHeight;
        int[] nLightness = new int[totalPixels];
        int[] nLightness1 = new int[totalPixels];
        int[] nGray = new int[totalPixels];

        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                i = y * nWidth + x;
                int R = ((pixelColors[i] >> 16) & 0xff);
                int G = ((pixelColors[i] >> 8) & 0xff);
                int B = (pixelColors[i] & 0xff);

                double nGrayDouble = 0.299 * R + 0.587 * G + 0.114 * B;
                int nGray_ = (int) nGrayDouble;
                nGray[i] = nGray_;

                double X = 0.298912 * R + 0.586611 * G + 0.114478 * B;
                int nLightness_ = 0;
                double Y = X / 255.0;
                if (Y > 0.008856) {
                    nLightness_ = (int) ((116.0 * Math.pow(Y, 1.0 / 3.0)) - 16);
                } else {
                    nLightness_ = (int) ((7.787 * Y + 16 / 116.0) * 116 - 16);
                }
                nLightness[i] = nLightness_;
            }
        }// 명도 얻기

        // Rewrites nLightness in place: 0 for pixels with lightness of 70 or more, at least 255
        // for the others.
        makeHairImage(nLightness, nWidth, nHeight, 30);
        // Writes its result into nLightness1 and leaves nLightness as it was, so the test below
        // sees the unfiltered scores.
        doMedianFilter(nLightness, nLightness1, nWidth, nHeight);

        // Each score is either 0 or at least 255, so with the threshold of 40 a pixel is marked
        // when its lightness was below 70 or its gray level is below 70.
        Arrays.fill(pHairPixels, false);
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                i = y * nWidth + x;
                int nLightness_ = nLightness[i];
                int nGray_ = nGray[i];
                if (nLightness_ >= m_nHairLThr || nGray_ < 70) {
                    pHairPixels[i] = true;
                }
            }
        }
    }

    /**
     * Scores each dark pixel by how much brighter the pixels on a circle of radius nThreshold
     * around it are. Pixels with lightness of 70 or more score 0. lightness is both input and
     * output.
     */
    private void makeHairImage(int[] lightness, int nWidth, int nHeight, int nThreshold) {
        int x, y, i;

        int nResultSeverity = 5;

        int dx[] = {-1, 0, 1, 0, 1, 1, -1, -1};
        int dy[] = {0, -1, 0, 1, 1, -1, -1, 1};

        double rSmallL_first = 70;


        // Side length of the square that holds the circle; for the radius of 30 passed in, 61 x 61
        // = 3721 cells.
        int nCW = nThreshold * 2 + 1;
        boolean[] pCircleMask = new boolean[nCW * nCW];
        boolean[] pBoundElements = new boolean[nCW * nCW];
        int[] pBoundList_X = new int[nCW * nCW];
        int[] pBoundList_Y = new int[nCW * nCW];
        int nBoundNo = 0;

        // circular mask with radius nThreshold
        for (y = -nThreshold; y <= nThreshold; y++) {
            for (x = -nThreshold; x <= nThreshold; x++) {
                // Cell index for offset (x, y); the circle is symmetric, so which axis is the
                // column does not change the result.
                int nPos = (y + nThreshold) + (x + nThreshold) * nCW;
                double nDist = Math.sqrt(x * x + y * y);
                if (nDist <= nThreshold) {
                    pCircleMask[nPos] = true;
                } else {
                    pCircleMask[nPos] = false;
                }
                pBoundElements[nPos] = false;
            }
        }

        // The four points on the axes at full radius come first. The scan below covers only
        // -nThreshold + 1 to nThreshold - 1, so it does not add them again.
        nBoundNo = 0;
        pBoundList_X[nBoundNo] = nThreshold;
        pBoundList_Y[nBoundNo] = 0;
        nBoundNo++;
        pBoundList_X[nBoundNo] = -nThreshold;
        pBoundList_Y[nBoundNo] = 0;
        nBoundNo++;
        pBoundList_X[nBoundNo] = 0;
        pBoundList_Y[nBoundNo] = nThreshold;
        nBoundNo++;
        pBoundList_X[nBoundNo] = 0;
        pBoundList_Y[nBoundNo] = -nThreshold;
        nBoundNo++;

        // mask elements with at least one neighbour outside the circle form its boundary
        for (y = -nThreshold + 1; y < nThreshold; y++) {
            for (x = -nThreshold + 1; x < nThreshold; x++) {
                if ((y == 0) && (x == 0)) {
                    continue;
                }

                i = (y + nThreshold) + (x + nThreshold) * nCW;
                if (pCircleMask[i] == false) {
                    continue;
                }

                boolean bArround = false;
                for (int k = 0; k < 8; k++) {
                    int nPos = (y + dx[k] + nThreshold) + (x + dy[k] + nThreshold) * nCW;
                    if (pCircleMask[nPos] == false) {
                        bArround = true;
                    }
                }
                if (bArround) {
                    pBoundList_X[nBoundNo] = y;
                    pBoundList_Y[nBoundNo] = x;
                    pBoundElements[i] = true;
                    nBoundNo++;
                }
            }
        }
        // Clears the cell of the trace's start point (nThreshold - 1, 0) so that the trace cannot
        // step back onto it.
        pBoundElements[(nThreshold - 1 + nThreshold) + (nThreshold + 0) * nCW] = false;

        // trace the boundary, starting at (nThreshold - 1, 0)
        int ng = nBoundNo - 4;
        // Room for every boundary point except the four axis points, enough because each step of
        // the trace visits a cell that has not been visited before.
        int[] m_gxx_p = new int[ng];
        int[] m_gyy_p = new int[ng];
        int nTC = 0, nNCount = 1;
        boolean found = false;
        int xx = nThreshold - 1;
        int yy = 0;
        m_gxx_p[nTC] = xx;
        m_gyy_p[nTC] = yy;
        nTC++;
        // Moves to the first 4-neighbour that is still a boundary cell and clears it, until none
        // is left. The path is stored in m_gxx_p and m_gyy_p.
        do {
            found = false;
            for (int k = 0; k < 4; k++) {
                int xp = xx + dx[k];
                int yp = yy + dy[k];
                int nPos = (xp + nThreshold) + (yp + nThreshold) * nCW;
                if (pBoundElements[nPos]) {
                    xx += dx[k];
                    yy += dy[k];
                    pBoundElements[nPos] = false;
                    m_gxx_p[nTC] = xx;
                    m_gyy_p[nTC] = yy;
                    nTC++;
                    found = true;
                    break;
                }
            }
            if (found) {
            } else {
                nNCount = 0;
            }
        } while (nNCount > 0);

        int[] nLightness_old = new int[nWidth * nHeight];
        // Sums read from this copy, so scores already written into lightness never feed the sums
        // of later pixels.
        System.arraycopy(lightness, 0, nLightness_old, 0, lightness.length);

        // dark pixels: mean brightness rise towards every second boundary point of the mask
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                i = y * nWidth + x;
                int drSum = 0, drCount = 0, xp, yp;
                int dr = 0, r = nLightness_old[i];

                // Only pixels with lightness below 70 are scored. They look at every second
                // boundary offset around themselves and add up only the rises, that is, neighbours
                // at least as bright.
                if (r < rSmallL_first) {
                    for (int q = 0; q < nBoundNo; q += 2) {

                        xp = pBoundList_X[q] + x;
                        yp = pBoundList_Y[q] + y;

                        // Offsets outside the image are skipped, so pixels near the border average
                        // fewer samples.
                        if ((0 <= xp) && (xp < nWidth) && (0 <= yp) && (yp < nHeight)) {
                            dr = nLightness_old[(yp * nWidth) + xp] - r;
                            if (dr < 0) {
                            } else {
                                drSum += dr;
                                drCount++;
                            }
                        }
                    }
                    // Mean rise times 5; a pixel with no usable sample keeps a sum of 0. Example:
                    // rises 30, 50 and 10 give a mean of 30 and a score of 150.
                    drSum /= drCount == 0 ? 1 : drCount;
                    drSum *= nResultSeverity;

                    // Scores below 255 are raised to 255 (the 150 above becomes 255), and a mean
                    // rise of 60 keeps 300, so each dark pixel ends at 255 or more.
                    if (drSum < 255) {
                        lightness[i] = 255;
                    } else {
                        lightness[i] = drSum;
                    }
                } else {
                    // Pixels of lightness 70 or more score 0.
                    lightness[i] = 0;
                }
            }
        }
    }

    /**
     * 3x3 median of lightness into lightness1. Only neighbours inside the image count: 9 inside, 6
     * on an edge, 4 in a corner.
     */
    private void doMedianFilter(int[] lightness, int[] lightness1, int nWidth, int nHeight) {
        int x, y, m, n, i, v;
        int nPos = 0;
        int pMedianArray[] = new int[9];

        // 3x3 median; the neighbourhood values are kept in descending order
        for (y = 0; y < nHeight; y++) {
            for (x = 0; x < nWidth; x++) {
                int nCount = 0;
                boolean bEmpty;
                for (m = -1; m <= 1; m++) {
                    // Neighbours outside the image are left out, not padded.
                    if (x + m < 0) {
                        continue;
                    }
                    if (x + m >= nWidth) {
                        continue;
                    }
                    for (n = -1; n <= 1; n++) {
                        if (y + n < 0) {
                            continue;
                        }
                        if (y + n >= nHeight) {
                            continue;
                        }
                        i = (x + m) + (y + n) * nWidth;
                        v = lightness[i];
                        // A negative value is read as an unsigned byte, so -1 counts as 255.
                        if (v < 0) {
                            v += 256;
                        }

                        // Finds the first stored value smaller than v. If there is none, v goes at
                        // the end, which keeps the array in descending order.
                        bEmpty = true;
                        for (int k = 0; k < nCount && bEmpty; k++) {
                            if (v > pMedianArray[k]) {
                                bEmpty = false;
                                nPos = k;
                            }
                        }
                        if (bEmpty) {
                            pMedianArray[nCount++] = v;
                        } else {
                            {
                                // Moves the smaller values down one slot to open position nPos;
                                // with 9 values the last move writes index 8, the array's last
                                // cell.
                                for (int k = nCount - 1; k >= nPos; k--) {
                                    pMedianArray[k + 1] = pMedianArray[k];
                                }
                            }
                            pMedianArray[nPos] = v;
                            nCount++;
                        }
                    }
                }
                i = x + y * nWidth;
                // Middle of the sorted values: index 4 of 9. With 4 values in a corner it picks
                // index 2, the lower of the two middle values.
                lightness1[i] = pMedianArray[nCount / 2];

            }
        }

    }

    /**
     * True once both taps are stored, that is, after a measurement has been started.
     */
    public boolean isFill() {
        return mFirstTouch != null && mSecondTouch != null;
    }

    /**
     * Drops the taps and every drawn line; distance and isResult keep their values.
     */
    public void clear() {
        mFirstTouch = null;
        mSecondTouch = null;
        edge1sp = null;
        edge1ep = null;
        edge2sp = null;
        edge2ep = null;
        rstsp = null;
        rstep = null;

        invalidate();
    }

    /**
     * Logs every event but reacts only to ACTION_UP, so taps count when the finger lifts.
     */
    @Override
    public void processTouch(MotionEvent event) {
        Log.v("Gesture", "event : " + event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
    }

    /**
     * A tap after a finished pair clears it and becomes the new first tap. A second tap must lie
     * more than 10 px from the first, otherwise it is ignored.
     */
    private void onActionUp(final MotionEvent event) {
        if (isFill()) {
            clear();
        }

        // Touch coordinates are used as bitmap pixel coordinates; measureLength clamps them to
        // the image.
        Point point = new Point((int) event.getX(),(int) event.getY());
        if (mFirstTouch == null) {
            mFirstTouch = point;
            invalidate();
        } else if (mSecondTouch == null) {
            // Straight-line gap: first tap (100, 100) and second (106, 108) give 10, which is not
            // above 10, so that tap is dropped.
            double dx = Math.abs(mFirstTouch.x - point.x);
            double dy = Math.abs(mFirstTouch.y - point.y);
            double dis = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            if (dis > 10) {
                mSecondTouch = point;
                measureLength();
                invalidate();
            }
        }
    }


    /**
     * Dots of radius 3 mark the taps. Lines are drawn only when their start point is set;
     * measureLength creates start and end points together, so the end is then non-null too.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFirstTouch != null) {
            canvas.drawCircle(mFirstTouch.x, mFirstTouch.y, 3, mPaint);
        }
        if (mSecondTouch != null) {
            canvas.drawCircle(mSecondTouch.x, mSecondTouch.y, 3, mPaint);
        }

        Log.v("TT", "edge1sp : " + edge1sp + ", edge1ep : " + edge1ep);
        Log.v("TT", "edge2sp : " + edge2sp + ", edge2ep : " + edge2ep);
        Log.v("TT", "rstsp : " + rstsp + ", rstep : " + rstep);

        if (edge1sp != null)
            canvas.drawLine(edge1sp.x, edge1sp.y, edge1ep.x, edge1ep.y, linePaint2);
        if (edge2sp != null)
            canvas.drawLine(edge2sp.x, edge2sp.y, edge2ep.x, edge2ep.y, linePaint2);

        if (rstsp != null)
            canvas.drawLine(rstsp.x, rstsp.y, rstep.x, rstep.y, linePaint3);

    }

    @Override
    public void setHelperView(View view) {

    }

    /**
     * Needs both taps and the gray table from initBitmap. It finds the dark run on the tapped
     * line, picks its middle, looks for the shortest bright-to-bright crossing through it, traces
     * the edges and then calls doMeasure. Each early return skips doMeasure.
     */
    public void measureLength() {
        isResult = false;

        if (mOrgbmp == null)
            return;
        // Copies, so the clamping below does not move the stored taps that onDraw draws and
        // doMeasure reports.
        Point pt1 = new Point(mFirstTouch.x, mFirstTouch.y);
        Point pt2 = new Point(mSecondTouch.x, mSecondTouch.y);

        // This compares the raw taps, before they are clamped to the image.
        if (pt1.x == pt2.x && pt1.y == pt2.y)
            return;

        // Each coordinate is clamped into the image: with m_Width 300 a tap at x = 320 becomes 299
        // and x = -5 becomes 0.
        if (pt1.x < 0)
            pt1.x = 0;
        if (pt2.x < 0)
            pt2.x = 0;
        if (pt1.y < 0)
            pt1.y = 0;
        if (pt2.y < 0)
            pt2.y = 0;
        if (pt1.x >= m_Width)
            pt1.x = m_Width - 1;
        if (pt2.x >= m_Width)
            pt2.x = m_Width - 1;
        if (pt1.y >= m_Height)
            pt1.y = m_Height - 1;
        if (pt2.y >= m_Height)
            pt2.y = m_Height - 1;

        int i = 0;
        int gray1 = 0;

        // New points at (0, 0) replace any earlier result; a return from here on leaves them at
        // (0, 0) and onDraw draws them there.
        edge1sp = new Point(0, 0);
        edge1ep = new Point(0, 0);
        edge2sp = new Point(0, 0);
        edge2ep = new Point(0, 0);
        rstsp = new Point(0, 0);
        rstep = new Point(0, 0);

        Point start_pt = new Point(pt1.x, pt1.y);
        Point end_pt = new Point(pt2.x, pt2.y);

        int s_x = 0;
        int e_x = 0;
        int s_y = 0;
        int e_y = 0;
        int counts = 0;
        int x, y, x1, y1, gray;
        // sample the gray level along the touched line
        if (Math.abs(end_pt.x - start_pt.x) > Math.abs(end_pt.y - start_pt.y)) {

            // The axis with the larger extent is stepped one pixel at a time, so no pixel is
            // skipped. The samples always run from the smaller to the larger x.
            if (start_pt.x < end_pt.x) {
                s_x = start_pt.x;
                e_x = end_pt.x;
                s_y = start_pt.y;
                e_y = end_pt.y;
            } else {
                s_x = end_pt.x;
                e_x = start_pt.x;
                s_y = end_pt.y;
                e_y = start_pt.y;
            }
            // More samples than the 500-slot arrays hold ends the measurement.
            if ((e_x - s_x) + 1 > 500)
                return;
            counts = 0;
            for (x = s_x; x <= e_x; x++) {
                // Other coordinate by interpolation, truncated: from (10, 20) to (30, 25), x = 14
                // gives 20 + 0.25 * 4 = 21.
                y = (int) (s_y + (((double) (e_y - s_y) / (e_x - s_x)) * (x - s_x)));
                gray = grayImage.mpGray[x + y * m_Width];

                arrayIntensity[counts] = gray;
                arrayX[counts] = x;
                arrayY[counts] = y;

                counts++;
            }

        } else {
            // Same sampling stepped along y, for lines at least as tall as they are wide.
            if (start_pt.y < end_pt.y) {
                s_x = start_pt.x;
                e_x = end_pt.x;
                s_y = start_pt.y;
                e_y = end_pt.y;
            } else {
                s_x = end_pt.x;
                e_x = start_pt.x;
                s_y = end_pt.y;
                e_y = start_pt.y;
            }
            if ((e_y - s_y) + 1 > 500)
                return;

            counts = 0;
            for (y = s_y; y <= e_y; y++) {
                x = (int) (s_x + (((double) (e_x - s_x) / (e_y - s_y)) * (y - s_y)));
                gray = grayImage.mpGray[x + y * m_Width];

                arrayIntensity[counts] = gray;
                arrayX[counts] = x;
                arrayY[counts] = y;

                counts++;
            }
        }
        int counts1 = 0;

        counts1 = counts;
        int s1;
        int e1;
        // first and last dark sample on the line; the hair centre lies between them
        for (i = 0; i < counts; i++) {
            // 70 is above the 40 or less that initBitmap leaves on marked pixels, so marked pixels
            // count as dark here.
            gray = arrayIntensity[i];

            if (gray < 70)
                break;
            else
                continue;
        }
        // No dark sample found: the run starts at index 0.
        if (i >= counts)
            i = 0;

        s1 = i;
        for (i = counts1 - 1; i >= 0; i--) {
            gray = arrayIntensity[i];

            if (gray < 70)
                break;
            else
                continue;
        }
        // No dark sample: the run ends at the last sample, so the centre becomes the middle of the
        // whole line.
        if (i < 0)
            i = counts1 - 1;
        e1 = i;
        // Middle of the run: dark samples at indices 8 to 12 give index 10, whose pixel becomes
        // the centre (stx, sty).
        int pointI = (s1 + e1) / 2;
        int stx = arrayX[pointI];
        int sty = arrayY[pointI];

        // Gray level a pixel must exceed to count as background in every walk below.
        int ingrey = 70;
        int deg = 0;
        int dis = 0;
        boolean isFnd = false;
        boolean isFnd2 = false;
        boolean isValid = false;
        double Dis = 0;
        // Start value above any crossing the 30-pixel walks can produce.
        double minDis = 10000.0;
        int deg1 = 0;
        int bend_angle = 0;
        Point point1 = new Point(0, 0);
        Point point2 = new Point(0, 0);

        // shortest crossing through the centre, directions up to 45 degrees from horizontal
        for (deg = -45; deg <= 45; deg = deg + 5) {
            // Placeholders; a walk that finds nothing leaves isFnd false, so the pair is not used.
            point1.x = 0;
            point1.y = 0;
            point2.x = 500;
            point2.y = 500;


            isFnd = false;

            // Walks up to 30 pixels towards +x along the line of angle deg; the first pixel
            // brighter than ingrey is that side's end. Leaving the image ends the walk without an
            // end.
            for (dis = stx; dis < stx + 30; dis++)
            {
                if (dis < 0 || dis >= m_Width)
                    break;
                // y follows the slope: at 20 degrees, 10 pixels right of the centre gives sty + 3
                // (tan 20° ≈ 0.364).
                y = (int) (sty + (Math.tan(deg * DEG_TO_RAD) * (dis - stx)));

                if (y < 0)
                    y = 0;
                if (y >= m_Height)
                    y = m_Height - 1;

                gray1 = grayImage.mpGray[dis + y * m_Width];

                if (gray1 > ingrey) {
                    point1.x = dis;
                    point1.y = y;

                    isFnd = true;
                    break;
                } else {
                }
            }

            isFnd2 = false;
            // Same walk towards -x. Both walks begin on the centre pixel, so a centre brighter
            // than ingrey gives a crossing of length 0.
            for (dis = stx; dis >= stx - 30; dis--)
            {
                if (dis < 0 || dis >= m_Width)
                    break;


                y = (int) (sty + (Math.tan(deg * DEG_TO_RAD) * (dis - stx)));

                if (y < 0)
                    y = 0;
                if (y >= m_Height)
                    y = m_Height - 1;
                gray1 = grayImage.mpGray[dis + y * m_Width];

                if (gray1 > ingrey) {
                    point2.x = dis;
                    point2.y = y;

                    isFnd2 = true;
                    break;
                } else {

                }
            }

            // Only an angle with a bright end on both sides counts; the shortest one is kept with
            // its angle in bend_angle.
            if (isFnd && isFnd2) {
                Dis = Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) +
                        (point1.y - point2.y) * (point1.y - point2.y));

                if (Dis < minDis) {
                    start_pt.x = point1.x;
                    start_pt.y = point1.y;
                    end_pt.x = point2.x;
                    end_pt.y = point2.y;

                    minDis = Dis;
                    bend_angle = deg;
                }
                isValid = true;
            }
        }

        // steeper directions, -90 and 50..90 degrees
        for (deg = -90; deg <= 90; deg = deg + 5) {
            // The jump means this loop visits -90 to -50 and then 50 to 90 in steps of 5, the
            // angles beyond 45 degrees that the first loop leaves out.
            if (deg == -45) {
                deg = 50;
            }
            point1.x = 0;
            point1.y = 0;
            point2.x = 500;
            point2.y = 500;

            isFnd = false;
            for (dis = sty; dis < sty + 30; dis++)
            {

                if (dis < 0 || dis >= m_Height)
                    break;

                // Steeper directions step along y; x moves by the cotangent, and at ±90 the column
                // stays at stx.
                if (deg == 90 || deg == -90)
                    x = stx;
                else
                    x = (int) (stx + ((1.0 / Math.tan(deg * DEG_TO_RAD) * (dis - sty))));

                if (x < 0)
                    x = 0;
                if (x >= m_Width)
                    x = m_Width - 1;
                gray1 = grayImage.mpGray[x + dis * m_Width];

                if (gray1 > ingrey) {
                    point1.x = x;
                    point1.y = dis;

                    isFnd = true;
                    break;
                } else {
                }
            }

            isFnd2 = false;
            for (dis = sty; dis >= sty - 30; dis--)
            {
                if (dis < 0 || dis >= m_Height)
                    break;

                if (deg == 90 || deg == -90)
                    x = stx;
                else
                    x = (int) (stx + ((1.0 / Math.tan(deg * DEG_TO_RAD) * (dis - sty))));


                if (x < 0)
                    x = 0;
                if (x >= m_Width)
                    x = m_Width - 1;
                gray1 = grayImage.mpGray[x + dis * m_Width];

                if (gray1 > ingrey) {
                    point2.x = x;
                    point2.y = dis;

                    isFnd2 = true;
                    break;
                } else {
                }
            }

            if (isFnd && isFnd2) {

                Dis = Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) +

                        (point1.y - point2.y) * (point1.y - point2.y));

                if (Dis < minDis) {
                    start_pt.x = point1.x;
                    start_pt.y = point1.y;
                    end_pt.x = point2.x;
                    end_pt.y = point2.y;
                    minDis = Dis;
                    bend_angle = deg;
                }
                isValid = true;
            }
        }

        // No direction crossed the strand, so nothing is reported and the rst and edge points stay
        // at (0, 0).
        if (!isValid) {
            return;
        }

        rstsp.x = start_pt.x;
        rstsp.y = start_pt.y;
        rstep.x = end_pt.x;
        rstep.y = end_pt.y;
        // Length of the crossing in pixels: ends (105, 50) and (98, 50) give 7.
        distance = minDis;

        // follow both hair edges along the perpendicular: steps 1..10 go to one side, 11..20 to the other
        for (deg = 0; deg <= 20; deg++) {
            // Step 0 is the centre, steps 1 to 10 give offsets -1 to -10, and steps 11 to 20 give
            // +1 to +10 along the axis.
            if (deg <= 10) {
                dis = -deg;
            } else {
                dis = deg - 10;
            }

            // Direction at right angles to the crossing, kept within -90..90: bend_angle 30 gives
            // -60, -30 gives 60, and 0 gives 90.
            if (bend_angle + 90 > 90)
                deg1 = bend_angle - 180 + 90;
            else
                deg1 = bend_angle + 90;

            // Directions up to 45 degrees step along x and compute y; steeper ones step along y
            // and compute x.
            if (Math.abs(deg1) <= 45) {
                x = stx + dis;
                y = (int) (sty + (Math.tan(deg1 * DEG_TO_RAD) * (x - stx)));

                // Leaving the image ends this side. On the first side, setting deg to 10 makes the
                // next step 11, the start of the other side; on the second side it ends the trace.
                if (x < 0 || x >= m_Width) {
                    if (deg <= 10) {
                        deg = 10;
                        continue;
                    }
                    break;
                }

                if (y < 0)
                    y = 0;
                if (y >= m_Height)
                    y = m_Height - 1;
            } else {
                y = sty + dis;
                x = (int) (stx + ((1.0 / Math.tan(deg1 * DEG_TO_RAD) * (y - sty))));

                if (y < 0 || y >= m_Height) {
                    if (deg <= 10) {
                        deg = 10;
                        continue;
                    }
                    break;
                }

                if (x < 0)
                    x = 0;
                if (x >= m_Width)
                    x = m_Width - 1;
            }

            // Gray on the strand axis at this step.
            gray1 = grayImage.mpGray[x + y * m_Width];

            // A step goes on only when the sample on the axis is not brighter than ingrey; a
            // bright sample ends that side.
            if (gray1 <= ingrey) {
            } else {
                if (deg <= 10) {
                    deg = 10;
                    continue;
                }
                break;
            }


            // From the axis point, walks up to 30 pixels each way along the crossing angle to the
            // first bright pixel. point1 and point2 are not reset per step, so a walk that finds
            // nothing keeps the value from the previous step.
            if (Math.abs(bend_angle) <= 45) {
                for (dis = x; dis < x + 30; dis++) {

                    y1 = (int) (y + (Math.tan(bend_angle * DEG_TO_RAD) * (dis - x)));

                    if (dis < 0 || dis >= m_Width)
                        break;

                    if (y1 < 0)
                        y1 = 0;
                    if (y1 >= m_Height)
                        y1 = m_Height - 1;

                    gray = grayImage.mpGray[dis + y1 * m_Width];

                    if (gray > ingrey) {
                        point1.x = dis;
                        point1.y = y1;
                        break;
                    } else {
                    }
                }

                for (dis = x; dis >= x - 30; dis--) {
                    y1 = (int) (y + (Math.tan(bend_angle * DEG_TO_RAD) * (dis - x)));

                    if (dis < 0 || dis >= m_Width)
                        break;
                    if (y1 < 0)
                        y1 = 0;

                    if (y1 >= m_Height)
                        y1 = m_Height - 1;

                    gray1 = grayImage.mpGray[dis + y1 * m_Width];

                    if (gray1 > ingrey) {
                        point2.x = dis;
                        point2.y = y1;
                        break;
                    } else {
                    }
                }
            } else {
                for (dis = y; dis < y + 30; dis++)
                {
                    if (bend_angle == 90 || bend_angle == -90)
                        x1 = x;
                    else
                        x1 = (int) (x + ((1.0 / Math.tan(bend_angle * DEG_TO_RAD) * (dis - y))));

                    if (dis < 0 || dis >= m_Height)
                        break;

                    if (x1 < 0)
                        x1 = 0;
                    if (x1 >= m_Width)
                        x1 = m_Width - 1;

                    gray = grayImage.mpGray[x1 + dis * m_Width];

                    if (gray > ingrey) {
                        point1.x = x1;
                        point1.y = dis;
                        break;

                    } else {
                    }
                }

                for (dis = y; dis >= y - 30; dis--)
                {
                    if (dis < 0 || dis >= m_Height)
                        break;

                    if (bend_angle == 90 || bend_angle == -90)

                        x1 = x;
                    else
                        x1 = (int) (x + ((1.0 / Math.tan(bend_angle * DEG_TO_RAD) * (dis - y))));

                    if (x1 < 0)
                        x1 = 0;
                    if (x1 >= m_Width)
                        x1 = m_Width - 1;

                    gray = grayImage.mpGray[x1 + dis * m_Width];

                    if (gray > ingrey) {
                        point2.x = x1;
                        point2.y = dis;
                        break;
                    } else {
                    }
                }
            }

            // At the centre both ends of each edge start at the same point.
            if (deg == 0) {
                edge1sp.x = point1.x;
                edge1sp.y = point1.y;

                edge1ep.x = point1.x;
                edge1ep.y = point1.y;

                edge2sp.x = point2.x;
                edge2sp.y = point2.y;

                edge2ep.x = point2.x;
                edge2ep.y = point2.y;
            } else if (deg <= 10) {
                // On the first side an edge point that moves more than 2 pixels (sum of x and y
                // moves) from the last accepted one ends that side: (100, 50) to (101, 52) is 3.
                // Otherwise it extends the start points.
                if (Math.abs(edge1sp.x - point1.x) + Math.abs(edge1sp.y - point1.y) > 2 ||
                        Math.abs(edge2sp.x - point2.x) + Math.abs(edge2sp.y - point2.y) > 2) {
                    deg = 10;
                } else {
                    edge1sp.x = point1.x;
                    edge1sp.y = point1.y;
                    edge2sp.x = point2.x;
                    edge2sp.y = point2.y;
                }

            } else {
                // On the second side the same jump ends the trace; otherwise it extends the end
                // points.
                if (Math.abs(edge1ep.x - point1.x) + Math.abs(edge1ep.y - point1.y) > 2 ||
                        Math.abs(edge2ep.x - point2.x) + Math.abs(edge2ep.y - point2.y) > 2)
                    break;
                else {
                    edge1ep.x = point1.x;
                    edge1ep.y = point1.y;
                    edge2ep.x = point2.x;
                    edge2ep.y = point2.y;
                }
            }
        }

        // Set only when the trace has run to its end, just before the result is reported.
        isResult = true;

        doMeasure();
    }

    /**
     * Passes the stored crossing length, the flag true and the raw taps to the listener. The
     * listener comes from initBitmap, and a null listener makes this call throw a
     * NullPointerException.
     */
    @Override
    public void doMeasure() {
        mThicknessListener.onMeasurement(distance, true, mFirstTouch, mSecondTouch);
    }

    /**
     * Length of the last crossing found, or 0 if none has been found yet.
     */
    public double getDistance() {
        return distance;
    }
}
