/*
 * Draws a radar chart of five skin measurements, either as a polygon on a canvas or as labels and
 * caution icons on child views of the layout. getScores and getLevels read the values from the
 * SharedData singleton and turn them into per-axis scores (0 to 100) and levels. Both drawing
 * methods rank the five scores from highest to lowest. On the "Korea" sub-vendor, a caution icon
 * marks the three highest-ranked axes; on any other vendor it marks each axis whose level is 1 or
 * 2. onDrawPhone stores the views found by getClickViews in mClickViews, and drawPolygonResult
 * reads their label text from there.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;

public class SkinResultView extends ResultView {

    private static final int MARGIN = 20;
    private int mCautionIconSize = 0;
    /**
     * Kept only so the sub-vendor can be looked up through LitePreference while drawing.
     */
    private Context mContext;
    /**
     * Refreshed by onDrawPhone on every call. drawPolygonResult draws empty labels until
     * onDrawPhone has filled it at least once.
     */
    private LinearLayout[] mClickViews = null;
    /**
     * Set to true when onDrawPhone draws with isPhone false. No shown code clears it.
     */
    private boolean mPhoneViewCreated = false;

    /**
     * Each constructor calls init before storing the context. init reads no fields, so this order
     * changes nothing.
     */
    public SkinResultView(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public SkinResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext = context;
    }

    public SkinResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mContext = context;
    }

    /**
     * Looks up each id from getClickIds among this view's descendants, keeping the same order. An
     * id that findViewById does not find leaves a null slot at that index.
     */
    protected LinearLayout[] getClickViews() {
        int[] mClickViewIds = getClickIds();
        LinearLayout[] mClickViews = new LinearLayout[mClickViewIds.length];
        for(int i = 0; i < mClickViewIds.length; i++) {
            mClickViews[i] = (LinearLayout)findViewById(mClickViewIds[i]);
        }
        return mClickViews;
    }

    /**
     * The array index is the chart axis. Index 0 is the top vertex and the rest run clockwise, and
     * scores, levels and labels all use this same order.
     */
    protected int[] getClickIds() {
        // hydration, radiance, melanin, wrinkle, elasticity(탄력)
        return new int[] { R.id.result_hydration, R.id.result_radiance, R.id.result_melanin, R.id.result_wrinkle, R.id.result_elasticity };
    }

    /**
     * Returns five scores in click-id order. Entry 0 is 100 minus the MODE_HYDRATION result, or 0
     * when that result is 0; for example, a result of 30 gives 70. Entries 1 to 3 are the raw
     * radiance, melanin and wrinkle results. Entry 4 is 0 when there is no elasticity result;
     * otherwise it is 100 minus the age-scaled value, capped at 100. At age 35 (scoremax 1.0), a
     * result of 80 gives (int)(80*1.0*0.85)=68, so the score is 32. At age 20 (scoremax 1.3), a
     * result of 100 gives 110, which is capped to 100, so the score is 0.
     */
    protected int[] getScores() {
        int wrinkle = SharedData.getInstance().getResultValueInt("MODE_HYDRATION") != 0 ? 100 - SharedData.getInstance().getResultValueInt("MODE_HYDRATION") : 0;
        int elasticity = 0;
        if(SharedData.getInstance().getResultValueInt("MODE_ELASTICITY") != 0) {
            // scoremax = (170 - 나이*2) / 100
            double scoremax = (170.0 - (SharedData.getInstance().getAgeValue()*2))/100.0;
            // 100 - min(결과값 * scoremax * 0.85, 100)
            elasticity = 100 - Math.min((int) (SharedData.getInstance().getResultValueInt("MODE_ELASTICITY") * scoremax * 0.85), 100);
        }
        return new int[]{wrinkle,
                SharedData.getInstance().getResultValueInt("MODE_RADIANCE"),
                SharedData.getInstance().getResultValueInt("MODE_MELANIN"),
                SharedData.getInstance().getResultValueInt("MODE_WRINKLE"),
                elasticity};
    }

    /**
     * In the layout editor this returns fixed levels so the preview can render without SharedData.
     * Otherwise each level comes from a SkinDefineData lookup on the raw result, with skin type
     * for every axis except radiance.
     */
    protected int[] getLevels() {
        if(this.isInEditMode()) {
            return new int[] {1, 2, 3, 4, 5};
        }
        double scoremax = (170.0 - (SharedData.getInstance().getAgeValue()*2))/100.0;
        // Uses the same age scaling as getScores but without the 100 - x inversion or the cap. At
        // age 35 with a result of 80, this gives 68, and that value is passed to the hydration
        // level lookup.
        int calcPercent = (int) (SharedData.getInstance().getResultValueInt("MODE_ELASTICITY") * scoremax * 0.85);
        int elasticity = SkinDefineData.getHydrationLevel(calcPercent, SharedData.getInstance().getSkinTypeValue(getContext()));
        return new int[] {
                SkinDefineData.getHydrationLevel(SharedData.getInstance().getResultValueInt("MODE_HYDRATION"), SharedData.getInstance().getSkinTypeValue(getContext())),
                SkinDefineData.getRadianceLevel(SharedData.getInstance().getResultValueInt("MODE_RADIANCE")),
                SkinDefineData.getMelaninLevel(SharedData.getInstance().getResultValueInt("MODE_MELANIN"), SharedData.getInstance().getSkinTypeValue(getContext())),
                SkinDefineData.getWrinkleLevel(SharedData.getInstance().getResultValueInt("MODE_WRINKLE"), SharedData.getInstance().getSkinTypeValue(getContext())),
                elasticity
        };
    }

    /**
     * Fill color of the score dots in onDrawPhone. The layout editor gets pure red because
     * resources are not used there.
     */
    protected int getDotColor() {
        if(this.isInEditMode()) {
            return Color.rgb(255, 0, 0);
        }
        return getResources().getColor(R.color.color_skin);
    }

    /**
     * Fill color of the score polygon in onDrawPhone. The layout editor gets pure green.
     */
    protected int getAlphaColor() {
        if(this.isInEditMode()) {
            return Color.rgb(0, 255, 0);
        }
        return getResources().getColor(R.color.color_skin_alpha);
    }

    private void init() {
        if(this.isInEditMode()) {
            return;
        }

        this.setWillNotDraw(false); // 뷰를 커스텀으로 구성할 경우 필요.
    }

    /**
     * A phone gets a margin of 50 and anything else 70. This margin is taken from half the width
     * to get the radius.
     */
    protected int getViewMargin(boolean isPhone) {
        if(isPhone) {
            return 50;
        }
        // Even when the caller passes false, a device that ConnectActivity reports as a phone
        // still gets the smaller margin.
        if(ConnectActivity.isPhone(getContext())) {
            return 50;
        }
        return 70;
    }

    /**
     * Draws three concentric grey polygons, the axis spokes, and the filled score polygon with its
     * dots. On phones it also draws axis labels and 10x10 caution icons directly on the canvas.
     * For both phones and tablets it sets the visibility and blink animation of each row's
     * ic_caution view.
     */
    @Override
    protected void onDrawPhone(Canvas canvas, boolean isTablet, final boolean isPhone) {
        if(this.isInEditMode()) {
            return;
        }

        // Looked up again on every draw and stored so that drawPolygonResult can read the label
        // texts.
        mClickViews = getClickViews();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        final Paint textPaint = new Paint();
        textPaint.setColor(Color.rgb(0, 0, 0));
        // On a phone the size is 10 raw pixels; otherwise it is 12 dp, scaled by screen density.
        textPaint.setTextSize(isPhone ? 10 : 12*dm.density);
        textPaint.setAntiAlias(true);

        int width = 0;
        int height = 0;
        if(this.isInEditMode() == true) {
            width = this.getWidth();
            height = this.getHeight();
        } else {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }
        final int[] arrScores = getScores();
        final int[] arrLevels = getLevels();

        /* 값 정렬 시작 */
        int[] input = new int[5];
        // Copies the scores into a fixed five-slot array. This relies on getScores returning at
        // most five entries.
        for (int i = 0; i < arrScores.length; i++) {
            input[i] = arrScores[i];
        }

        // sort values reversely
        int[] swap = new int[5];
        // Comparing every pair (i, j) and swapping whenever input[i] > input[j] leaves the array
        // in descending order. For example, {40,70,55,70,10} becomes {70,70,55,40,10}.
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < input.length; j++) {
                if (input[i] > input[j]) {
                    int temp = input[i];
                    input[i] = input[j];
                    input[j] = temp;
                }
            }
        }

        // find a rank according to the original array
        for (int i = 0; i < input.length; i++) {
            // swap[j] becomes the position of score j in the descending list. When scores are
            // equal, the later position wins. Tracing {40,70,55,70,10} gives swap = {3,1,2,1,4},
            // so axes 1, 2 and 3 have ranks below 3.
            for (int j = 0; j < arrScores.length; j++) {
                if (input[i] == arrScores[j]) {
                    swap[j] = i;
                }
            }
        }
        /* 값 정렬 끝 */

        if(width > 0) {
            Paint paint = new Paint();
            paint.setStrokeWidth(3f);
            paint.setAntiAlias(true);

            // width>>1 is half the width, using integer division.
            int centerX = width>>1;
            int margin = getViewMargin(isPhone);
            // Off a phone, the margin is treated as dp and converted to pixels. On a phone it
            // stays raw pixels. The radius is then half the width minus this margin. For example,
            // a width of 400 with a phone margin of 50 gives 200 - 50 = 150.
            int radius = !this.isInEditMode() && !isPhone ? (int) Utils.getPxFromDip(getContext(), margin) : margin;
            radius = (int) (centerX - radius);

            // Tablets center the chart vertically. Other devices place the center at 40% of the
            // height, leaving room below.
            int centerY = isTablet ? (height>>1) : (int) (height/2.5);
            final double size = this.isInEditMode() ? 5 : mClickViews.length;
            double stepAD = 360.0 / size;   // 각 항목당 젖혀저야 하는 각도(AngleDegrees)
            // With an odd number of axes there is one vertex straight up and none straight down.
            // This branch moves the whole figure down by 25 dp.
            if((size % 2) != 0) {
                centerY += 25*dm.density;
            }

            Path polygonPath = null; // standard polygon
            {
                polygonPath = new Path ();
                polygonPath.moveTo (centerX, centerY-radius);
                paint.setColor(Color.rgb(204, 204, 204));
                // The angle i*stepAD - 90 starts at the top. Because canvas y grows downward, the
                // vertices run clockwise. With five axes they sit at -90, -18, 54, 126 and 198
                // degrees.
                for(int i = 0; i < size; i++)
                {
                    float x = (float) (centerX + radius * Math.cos(Math.toRadians(i * stepAD - 90)));
                    float y = (float) (centerY + radius * Math.sin(Math.toRadians(i * stepAD - 90)));
                    polygonPath.lineTo(x, y);
                }
                // The Paint uses its default FILL style, so this open path is filled as a closed
                // polygon. The lighter polygons drawn next cover its inner part, which leaves
                // concentric bands.
                canvas.drawPath(polygonPath, paint);

                {
                    paint.setColor(Color.rgb(224, 224, 224));
                    // The radius is divided before multiplying, in integers. For example, 301/3 =
                    // 100, then times 2 gives 200.
                    int radiusTwo = radius / 3;
                    radiusTwo = radiusTwo * 2;
                    polygonPath = new Path ();
                    polygonPath.moveTo (centerX, centerY-radiusTwo);
                    for(int i = 0; i < size; i++)
                    {
                        float x = (float) (centerX + radiusTwo * Math.cos(Math.toRadians(i * stepAD - 90)));
                        float y = (float) (centerY + radiusTwo * Math.sin(Math.toRadians(i * stepAD - 90)));
                        polygonPath.lineTo(x, y);
                    }
                    canvas.drawPath(polygonPath, paint);

                    paint.setColor(Color.rgb(255, 255, 255));
                    radiusTwo = radius / 3;
                    polygonPath = new Path ();
                    polygonPath.moveTo (centerX, centerY-radiusTwo);
                    for(int i = 0; i < size; i++)
                    {
                        float x = (float) (centerX + radiusTwo * Math.cos(Math.toRadians(i * stepAD - 90)));
                        float y = (float) (centerY + radiusTwo * Math.sin(Math.toRadians(i * stepAD - 90)));
                        polygonPath.lineTo(x, y);
                    }
                    canvas.drawPath(polygonPath, paint);
                }
                //centerLine
                paint.setStrokeWidth(1f);
                paint.setColor(Color.rgb(240, 240, 240));

                Bitmap srcIcon = Utils.decodeResource(getResources(), R.drawable.ic_caution);
                Bitmap icon = srcIcon;

                if(!this.isInEditMode()) {
                    // Only the 10x10 copy is drawn. It is positioned at (x2-10, y2-10) so the icon
                    // ends at the label's text origin.
                    icon = Bitmap.createScaledBitmap(srcIcon, 10, 10, false);
                }

                // This pass draws each spoke from the center to its outer vertex, then places a
                // label near the vertex.
                for (int i = 0; i < size; i++) {
                    float x2 = (float) (centerX + radius * Math.cos(Math.toRadians(i * stepAD - 90)));
                    float y2 = (float) (centerY + radius * Math.sin(Math.toRadians(i * stepAD - 90)));

                    // line from the center to the vertex
                    canvas.drawLine (centerX, centerY, x2, y2, paint);

                    // viewRect is never filled, so its width and height are 0. In practice only
                    // axis 1 moves right by 6 dp and axis 4 moves left by 6 dp. The other axes
                    // keep the vertex point as the text origin.
                    Rect viewRect = new Rect ();

                    int cX = 0;
                    int cY = 0;
                    switch(i) {
                        case 0:
                            cX = viewRect.width() >> 1;
                            cY = viewRect.height() >> 1;
                            break;
                        case 1:
                            cX = (int) -(6 * dm.density);
                            cY = 0;
                            break;
                        case 2:
                            cY = -viewRect.height();
                            cX = (arrScores.length == 4) ? viewRect.width() >> 1 : 0;
                            break;
                        case 3:
                            cY = -viewRect.height();
                            cX = viewRect.width();
                            break;
                        case 4:
                            cX = (int) (viewRect.width()+(6 * dm.density));
                            cY = 0;
                            break;
                    }
                    x2 -= cX;
                    y2 -= cY;

                    // The canvas text comes from each row's text_view, so the chart labels match
                    // the list labels.
                    if(isPhone) {
                        canvas.drawText( ((TextView)mClickViews[i].findViewById(R.id.text_view)).getText().toString(), x2, y2, textPaint);
                    }
                    try {
                        // Levels 1 and 2 get a caution mark on the phone canvas. Any exception
                        // here is printed, and the loop continues with the next axis.
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            if (isPhone) {
                                canvas.drawBitmap(icon, x2 - 10, y2 - 10, null);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Both bitmaps are recycled after the loop because they are decoded again on every
                // draw.
                if(srcIcon != null) {
                    srcIcon.recycle();
                }
                if(icon != null) {
                    icon.recycle();
                }
                if(isPhone == false) {
                    mPhoneViewCreated = true;
                }
                paint.setColor(getDotColor()); // dot color polygon

                //ResultView 그릴 좌표 조절
                Path path = new Path();
                // The sub-vendor string decides which rule below is used to show each row's
                // caution icon.
                String VendorUrl = LitePreference.getCurrentDevice(mContext).getSubVendor();
                for(int i = 0; i < size; i++) {
                    try {
                        final View icon2 = mClickViews[i].findViewById(R.id.ic_caution);
                        String mstrCurrLevels = "mLevels[" + i + "] : " + arrLevels[i];
                        Log.v("SCO", mstrCurrLevels);
                        Log.v("SCO", "mClickViews[loop] : " + mClickViews[i] + ", icon : " + icon2);
                        // On "Korea", the icon follows the score rank from the sort above. With
                        // swap = {3,1,2,1,4}, rows 1, 2 and 3 blink and rows 0 and 4 are hidden.
                        if (VendorUrl.equals("Korea")) {
                            if (swap[i] < 3) {
                                // The visibility change and animation are posted to the icon's
                                // message queue, so they run after this draw pass instead of
                                // inside it.
                                icon2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        icon2.setVisibility(View.VISIBLE);
                                        Animation current = icon2.getAnimation();
                                        // onDraw runs many times. This check keeps a blink that is
                                        // still running from being restarted on every redraw.
                                        if (current != null && !current.hasEnded()) {
                                            return;
                                        }
                                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                        animation.setRepeatMode(Animation.INFINITE);
                                        animation.setDuration(1000);
                                        icon2.startAnimation(animation);
                                    }
                                });
                            } else {
                                icon2.setVisibility(View.GONE);
                            }
                        } else {
                            // Off "Korea", the icon is shown only for level 1 or 2, the same rule
                            // used for the canvas icons above.
                            if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                                Log.v("SCO", "show icon..");
                                icon2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        icon2.setVisibility(View.VISIBLE);
                                        Animation current = icon2.getAnimation();
                                        if (current != null && !current.hasEnded()) {
                                            return;
                                        }
                                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                        animation.setRepeatMode(Animation.INFINITE);
                                        animation.setDuration(1000);
                                        icon2.startAnimation(animation);
                                    }
                                });
                            } else {
                                icon2.setVisibility(View.GONE);
                            }
                        }

                        // A score is treated as a percentage of the radius. With radius 300 and
                        // score 50, the point lies 150 px from the center along that axis.
                        float x2 = (float) (centerX + (radius / 100.0) * arrScores[i] * Math.cos(Math.toRadians(i * stepAD - 90)));
                        float y2 = (float) (centerY + (radius / 100.0) * arrScores[i] * Math.sin(Math.toRadians(i * stepAD - 90)));

                        // The first point starts the score path and each later point extends it.
                        // The path is filled after the loop.
                        if (i == 0) {
                            path.moveTo(x2, y2);
                        } else {
                            path.lineTo(x2, y2);
                        }

                        // The dot has radius 3 on phones and 6 otherwise, in raw pixels.
                        canvas.drawCircle(x2, y2, isPhone ? 3f : 6f, paint);
                    }catch(Exception e){
                        Log.e("SCO", e.toString(), e);
                    }

                }
                // The score polygon is filled in the alpha color over the grey bands, and the dots
                // are drawn before it.
                paint.setColor(getAlphaColor());
                canvas.drawPath(path, paint);

                paint.setStrokeWidth(1f);
                paint.setTextSize(15f);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(Color.rgb(153, 153, 153));
            }
        }
    }

    /**
     * Draws the same radar chart in a width x height area without touching any child views. It has
     * its own fixed colors and 4 px dots. Caution icons come from the same rank or level rules as
     * onDrawPhone and are drawn just left of each label.
     */
    @Override
    protected void drawPolygonResult(Canvas canvas, float width, float height) {

        final int[] arrScores = getScores();
        final int[] arrLevels = getLevels();
        final float[] xs = new float[arrScores.length];
        final float[] ys = new float[arrScores.length];
        float[] cgxs = new float[arrScores.length * 2];

        // Decoded at full size, not scaled, and recycled once drawing finishes.
        Bitmap mHighIcon = Utils.decodeResource(getResources(), R.drawable.ic_caution);

        if (arrScores != null && arrScores.length > 0) {
            // sort arrScores reversely
            int[] input = new int[5];
            // Uses the same five-slot descending sort and tie rule as onDrawPhone, so both drawing
            // paths mark the same axes.
            for (int i = 0; i < arrScores.length; i++) {
                input[i] = arrScores[i];
            }

            // sort values reversely
            int[] swap = new int[5];
            for (int i = 0; i < input.length; i++) {
                for (int j = 0; j < input.length; j++) {
                    if (input[i] > input[j]) {
                        int temp = input[i];
                        input[i] = input[j];
                        input[j] = temp;
                    }
                }
            }

            // find a rank according to the original array
            for (int i = 0; i < input.length; i++) {
                for (int j = 0; j < arrScores.length; j++) {
                    if (input[i] == arrScores[j]) {
                        swap[j] = i;
                    }
                }
            }

            // The radius is half the smaller side minus 20 px. For example, a 300 x 400 area gives
            // 150 - 20 = 130.
            final float radius = (float) (Math.min(width, height) / 2d - 10 * 2);
            final float mCenterX = width / 2f;
            final float mCenterY = height / 2f;
            final double size = arrScores.length;
            final double stepAD = 360.0 / size;
            float centerY = mCenterY;


            // Uses the same downward shift for odd axis counts as onDrawPhone, but here it is 25
            // raw pixels, not dp.
            if ((size % 2) != 0) {
                centerY = centerY + (25) * 1f;
            }

            /* 기본 polygon */
            xs[0] = mCenterX;
            // The loop below overwrites this entry with the same point, because the vertex at -90
            // degrees is directly above the center.
            ys[0] = centerY - radius;

            Paint mPaint = new Paint();
            mPaint.setColor(Color.parseColor("#cccccc"));
            mPaint.setAntiAlias(true);

            // xs and ys are reused for every polygon in this method. Each pass overwrites all size
            // entries before its path is built.
            for (int i = 0; i < size; i++) {
                float x = (float) (mCenterX + radius * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y = (float) (centerY + radius * Math.sin(Math.toRadians(i * stepAD - 90)));

                xs[i] = x;
                ys[i] = y;

                cgxs[i * 2] = x;
                cgxs[i * 2 + 1] = y;
            }

            Path mPath = new Path();
            mPath.reset();
            mPath.moveTo(xs[0], ys[0]);
            for (int i = 1; i < size; i++) mPath.lineTo(xs[i], ys[i]);
            mPath.moveTo(xs[0], ys[0]);
            canvas.drawPath(mPath, mPaint);
            /* 기본 polygon */

            /* 중심선 polygon */
            mPaint.setColor(Color.parseColor("#e0e0e0"));

            // Unlike onDrawPhone, this uses float division, so 130 gives about 86.67, not an
            // integer-truncated value.
            float centerRadius = radius / 3f * 2f;

            xs[0] = mCenterX;
            ys[0] = centerY - centerRadius;

            for (int i = 0; i < size; i++) {
                float x = (float) (mCenterX + centerRadius * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y = (float) (centerY + centerRadius * Math.sin(Math.toRadians(i * stepAD - 90)));

                xs[i] = x;
                ys[i] = y;

                cgxs[i * 2] = x;
                cgxs[i * 2 + 1] = y;
            }

            Path cpath = new Path();
            cpath.reset();
            cpath.moveTo(xs[0], ys[0]);
            for (int i = 1; i < size; i++) cpath.lineTo(xs[i], ys[i]);
            cpath.moveTo(xs[0], ys[0]);
            canvas.drawPath(cpath, mPaint);
            /* 중심선 polygon */

            /* 중심선 흰색 polygon */
            mPaint.setColor(Color.parseColor("#ffffff"));

            float centerRadius2 = radius / 3f;

            xs[0] = mCenterX;
            ys[0] = centerY - centerRadius2;

            for (int i = 0; i < size; i++) {
                float x = (float) (mCenterX + centerRadius2 * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y = (float) (centerY + centerRadius2 * Math.sin(Math.toRadians(i * stepAD - 90)));

                xs[i] = x;
                ys[i] = y;

                cgxs[i * 2] = x;
                cgxs[i * 2 + 1] = y;
            }

            cpath.reset();
            cpath.moveTo(xs[0], ys[0]);
            for (int i = 1; i < size; i++) cpath.lineTo(xs[i], ys[i]);
            cpath.moveTo(xs[0], ys[0]);
            canvas.drawPath(cpath, mPaint);
            /* 중심선 흰색 polygon */

            /* lines from the center to each vertex */
            mPaint.setStrokeWidth(1f);
            // The leading 80 is the alpha byte, so the spokes are drawn at about half opacity.
            mPaint.setColor(Color.parseColor("#80f2f2f2"));

            for (int i = 0; i < size; i++) {
                float x2 = (float) (mCenterX + radius * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y2 = (float) (centerY + radius * Math.sin(Math.toRadians(i * stepAD - 90)));

                canvas.drawLine(mCenterX, centerY, x2, y2, mPaint);
            }

            /* 기능값 polygon */
            mPaint.setColor(Color.parseColor("#b6a07b"));
            for (int i = 0; i < arrScores.length; i++) {
                // As in onDrawPhone, the score is a percentage of the radius. A score of 100
                // reaches the outer vertex, and 0 sits on the center.
                float x2 = (float) (mCenterX + ((radius / 100.0) * arrScores[i]) * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y2 = (float) (centerY + ((radius / 100.0) * arrScores[i]) * Math.sin(Math.toRadians(i * stepAD - 90)));

                xs[i] = x2;
                ys[i] = y2;

                canvas.drawOval(new RectF(x2 - 4f, y2 - 4f, x2 + 4f, y2 + 4f), mPaint);

                cgxs[i * 2] = x2;
                cgxs[i * 2 + 1] = y2;
            }

            // The score polygon uses the dot color with alpha 0x66, so the grey bands show through
            // it.
            mPaint.setColor(Color.parseColor("#66b6a07b"));

            mPath.reset();
            mPath.moveTo(xs[0], ys[0]);
            for (int i = 1; i < size; i++) mPath.lineTo(xs[i], ys[i]);
            mPath.moveTo(xs[0], ys[0]);
            canvas.drawPath(mPath, mPaint);
            /* 기능값 polygon */

            mPaint.setTextSize(12f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            String mStrTxt = "";
            for (int i = 0; i < size; i++) {
                float x2 = (float) (mCenterX + radius * Math.cos(Math.toRadians(i * stepAD - 90)));
                float y2 = (float) (centerY + radius * Math.sin(Math.toRadians(i * stepAD - 90)));

                // The label stays empty unless onDrawPhone has filled mClickViews and the row has
                // a text_view with text.
                if(mClickViews != null && mClickViews[i] != null && mClickViews[i].findViewById(R.id.text_view) != null
                        && ((TextView)mClickViews[i].findViewById(R.id.text_view)).getText() != null) {
                    mStrTxt = ((TextView)mClickViews[i].findViewById(R.id.text_view)).getText().toString();
                } else {
                    mStrTxt = "";
                }

                mPaint.setColor(Color.parseColor("#999999"));
                // Left alignment is set for each label, overriding the CENTER set before the loop.
                // This makes x2 the left edge of the text, which the offsets below depend on.
                mPaint.setTextAlign(Paint.Align.LEFT);
                float labelWidth = mPaint.measureText(mStrTxt);// 폭

                Rect rect = new Rect();
                String s = "TEST";
                // The label height is measured on a fixed sample string, so every axis is offset
                // down by the same amount whatever its text.
                mPaint.getTextBounds(s, 0, s.length(), rect);
                float labelHeight = rect.height();

                String VendorUrl = LitePreference.getCurrentDevice(mContext).getSubVendor();
                // Axis 0 is centered on the top vertex and raised 5 px. Axes 1 and 2 start 5 px to
                // the right of their vertex. Axes 3 and 4 end just left of theirs. The two lower
                // axes, 2 and 3, also drop by one label height so their text sits below the
                // vertex.
                if (i == 0) {
                    y2 = y2 - 5f;
                    x2 = x2 - (labelWidth / 2f);

                    if (VendorUrl.equals("Korea")) {
                        if (swap[i] < 3) {
                            // The icon is placed so its right edge meets the text's left edge. Its
                            // width is also used for the vertical offset, which centers it on the
                            // baseline only if the bitmap is square.
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    } else {
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    }
                } else if (i == 1) {
                    x2 = x2 + 5f;

                    if (VendorUrl.equals("Korea")) {
                        if (swap[i] < 3) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    } else {
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    }
                } else if (i == 2) {
                    x2 = x2 + 5f;
                    y2 = y2 + labelHeight;

                    if (VendorUrl.equals("Korea")) {
                        if (swap[i] < 3) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    } else {
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    }
                } else if (i == 3) {
                    x2 = x2 - labelWidth - 5f;
                    y2 = y2 + labelHeight;

                    if (VendorUrl.equals("Korea")) {
                        if (swap[i] < 3) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    } else {
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    }
                } else if (i == 4) {
                    x2 = (x2 - labelWidth - 4f);

                    if (VendorUrl.equals("Korea")) {
                        if (swap[i] < 3) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    } else {
                        if (arrLevels[i] >= 1 && arrLevels[i] <= 2) {
                            canvas.drawBitmap(mHighIcon, x2 - mHighIcon.getWidth(), y2 - (mHighIcon.getWidth() / 2), mPaint);
                        }
                    }
                }

                // Every label is drawn, including an empty one, at the adjusted origin after its
                // icon.
                canvas.drawText(mStrTxt, x2, y2, mPaint);
            }

            // This runs only inside the non-empty branch, after all icons for this call have been
            // drawn.
            if (mHighIcon != null) {
                mHighIcon.recycle();
            }
        }
    }
}
