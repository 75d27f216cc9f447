/*
 * Measures skin radiance (brightness evenness) for one capture. getDiagnosisTask builds a melanin
 * diagnosis task, and executeDiagnosisTask starts it on the original and diagnosis file paths with
 * seven integer algorithm settings. drawLineGraph runs getRadiance over 20 pixel lines of the
 * original image and averages the scores into evennessValue. It then averages that with the stored
 * MODE_MELANIN result to set the radiance result, and writes a 640x100 profile graph of one line
 * as a JPEG to the diagnosis path. getRadiance repaints the whole graph background on every call,
 * so only the final bDraw call leaves a visible curve.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.MelaninDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

//밝기 측정
public class RadianceBundle extends DiagnosisBundle {

    /**
     * Stays 0 until drawLineGraph runs; getEvennessValue clamps it to 0..100 on read.
     */
    private  int evennessValue = 0;
    private final String TAG = getClass().getSimpleName();
    /**
     * This class never adds to these lists; the getters return the same list objects.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();
    private final int LINE_GRAPH_WIDTH = 640;
    private final int LINE_GRAPH_HEIGHT = 100;

    public RadianceBundle(Activity activity, JSONObject jsonEntry) {
        super(activity, jsonEntry);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Radiance);
    }

    @Override
    public String getMode() {
        return "MODE_RADIANCE";
    }

    @Override
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue("MODE_RADIANCE");
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getModeName() {
        return "Radiance";
    }

    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener l) {
        // Only logs the settings at error level; the returned task does not start until
        // executeDiagnosisTask runs.
        Log.e(TAG, "melaL: " + AlgoUtil.getAlgo("MELA_L"));
        Log.e(TAG, "melaB1: " + AlgoUtil.getAlgo("MELA_B1"));
        Log.e(TAG, "melaA1: " + AlgoUtil.getAlgo("MELA_A1"));
        Log.e(TAG, "melaB2: " + AlgoUtil.getAlgo("MELA_B2"));
        Log.e(TAG, "melaR1: " + AlgoUtil.getAlgo("MELA_R1"));
        Log.e(TAG, "melaR2: " + AlgoUtil.getAlgo("MELA_R2"));
        Log.e(TAG, "melaW: " + AlgoUtil.getAlgo("MELA_W"));
        return new MelaninDiagnosisAsync(getActivity(), l);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // Arguments go in a fixed order: the original path, the diagnosis path, then L, B1, A1,
        // B2, R1, R2 and W. Integer.valueOf throws NumberFormatException before the task starts if
        // any setting is not numeric.
        task.execute(getOrgFileName(), getDiagFileName()
                ,Integer.valueOf(AlgoUtil.getAlgo("MELA_L")), Integer.valueOf(AlgoUtil.getAlgo("MELA_B1")), Integer.valueOf(AlgoUtil.getAlgo("MELA_A1"))
                ,Integer.valueOf(AlgoUtil.getAlgo("MELA_B2")), Integer.valueOf(AlgoUtil.getAlgo("MELA_R1")), Integer.valueOf(AlgoUtil.getAlgo("MELA_R2"))
                ,Integer.valueOf(AlgoUtil.getAlgo("MELA_W")));
        return true;
    }

    @Override
    protected int[] getCompareImages() {
        return new int[]{ R.drawable.sample_radiance_good, R.drawable.sample_radiance_normal, R.drawable.sample_radiance_bad};
    }

    @Override
    protected int getGuideBgId() {
        // Any gender value other than exactly "gender_female", including null, selects the male
        // guide.
        if("gender_female".equals(SharedData.getInstance().getUserGender())){
            return R.drawable.guide_sebum_u;
        } else{
            return R.drawable.guide_male_sebum_u;
        }
    }

    @Override
    protected void setResultValue(Object l) {
        SharedData.getInstance().setRadianceResultValue(l);
    }

    @Override
    public int getCurrentModeLevel() {
        // A missing result is graded as melanin value 0.
        int melaninLevel = getResultValue() != null ? ((Integer)getResultValue()).intValue() : 0;
        return SkinDefineData.getRadianceLevel(melaninLevel);
    }

    @Override
    public String get3DFileName(){ return null;}

    public void drawLineGraph(int value) throws IOException {

        Bitmap bitmap = Utils.decodeFile( getOrgFileName() );

        // 그래프 사이즈 지정
        Bitmap outBitmap = Bitmap.createBitmap(LINE_GRAPH_WIDTH, LINE_GRAPH_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        int sum = 0;
        int count = 1;
        // Samples horizontal rows at offsets 60..100 and 40..0, and vertical columns at 330..370
        // and 310..270, in steps of 10. The row offset 50 - 50 = 0 falls back to the image's
        // middle row inside getRadiance.
        for( count = 1; count <= 5; ++count )
        {
            sum += getRadiance(bitmap, canvas, 50 + ( 10 * count) , false, false);
            sum += getRadiance(bitmap, canvas, 50 - ( 10 * count) , false, false);
            sum += getRadiance(bitmap, canvas, 320 + ( 10 * count) , true, false);
            sum += getRadiance(bitmap, canvas, 320 - ( 10 * count) , true, false);
        }//for
        // The loop exits with count 6, so the divisor is (6 - 1) * 4 = 20 samples, e.g. a sum of
        // 500 gives 25.
        evennessValue = sum / ((count - 1) * 4);
        // Averages with the melanin result and floors at 1, e.g. melanin 40 and evenness 20 give
        // (40 + 20) / 2 = 30.
        setResultValue(Math.max(1, (SharedData.getInstance().getResultValueInt("MODE_MELANIN")+ evennessValue)/2));
        // Only this call draws, and it clears the canvas first, so the saved graph shows just the
        // line at the caller's value.
        getRadiance(bitmap, canvas, value,false, true);

        File image = new File(getDiagFileName());
        FileOutputStream os = new FileOutputStream(image);
        // The stream is closed in finally even if compress throws; JPEG quality 100 is the
        // maximum.
        try {
            outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Returns the smallest of three values; on a tie between a and b it falls through to comparing
     * b with c.
     */
    private int MIN3(int a, int b, int c)
    {
        if(a < b)
        {
            if(a < c) return a;
            return c;
        }
        else
        {
            if(b < c) return b;
            return c;
        }
    }

    // Y값 평균보다 R, G, B 값들이 10이상 또는 10이하
// 기준으로 평균값으로부터 몇 번 교차하는지
    private int m_nWhiteLevel = 50;
    /**
     * Upper clamp for the inverted pixel value; values clamped at either level add no difference
     * to nDiffSum.
     */
    private int m_nBlackLevel = 150;
    /**
     * The graph plots one point every this many pixels, averaging the deviations collected since
     * the previous point.
     */
    private int m_nSensGEvenness = 3;

    /**
     * Scores one pixel line: inverted red/green values are averaged, then each pixel's absolute
     * deviation and the number of times the line switches across avg + 10 are combined. When bDraw
     * is set, the deviations are also plotted as a polyline around the canvas mid-height.
     */
    int getRadiance(Bitmap image, Canvas canvas, int offset, boolean bVertical, boolean bDraw)
    {
        int w = 0;
        int h = 0;
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();

        // Paints six equal horizontal bands, darkening downward; on the 100-pixel graph each is
        // about 16.7 pixels tall.
        float tempHeight = canvas.getHeight();
        tempHeight = tempHeight / 6;

        paint.setColor(Color.parseColor("#f2f2f2"));
        canvas.drawRect(0, 0, canvas.getWidth(), tempHeight, paint);

        paint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawRect(0, tempHeight, canvas.getWidth(), tempHeight*2, paint);

        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawRect(0, tempHeight*2, canvas.getWidth(), tempHeight*3, paint);

        paint.setColor(Color.parseColor("#cccccc"));
        canvas.drawRect(0, tempHeight*3, canvas.getWidth(), tempHeight*4, paint);

        paint.setColor(Color.parseColor("#bbbbbb"));
        canvas.drawRect(0, tempHeight*4, canvas.getWidth(), tempHeight*5, paint);

        paint.setColor(Color.parseColor("#aaaaaa"));
        canvas.drawRect(0, tempHeight*5, canvas.getWidth(), canvas.getHeight(), paint);

        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);

        // w is the scan length and h is the fixed row (or column) index; vertical mode swaps the
        // axes so getPixel(y, x) walks down a column.
        if( bVertical == false )
        {
            w = image.getWidth();
            h = image.getHeight() / 2;
        }
        else
        {
            w = image.getHeight();
            h = image.getWidth() / 2;
        }

        // Offset 0 keeps the middle row or column.
        if( offset != 0)
            h = offset;


        int[] nY = new int[w];

        int sumY = 0;

        for (int j=0; j<w; j++)
        {
            int x = 0 + j;
            int y = h;
            int r, g;
            int color;
            // 흑백 Y화
            if( bVertical == false )
                color = image.getPixel(x, y);
            else
                color = image.getPixel(y, x);
            r = Color.red(color);
            g = Color.green(color);
            // Inverts the channels so darker pixels score higher, with a floor of 50; e.g. r =
            // 200, g = 180 gives min(55, 75, 55) = 55.
            nY[j] = MIN3(255 - r, 255 - g, 255 - r);

            if (nY[j] < 50)
                nY[j] = 50;
            sumY += nY[j];
        }

        int avgY = sumY / w;

        h = canvas.getHeight() / 2;
        int x1, x2, y1, y2;
        x1=x2=0;
        y1=y2=h;

        int crossingCount = 0;
        int compareVal;
        ArrayList<Point> vPt = new ArrayList<>();
        if(bDraw) vPt.add(new Point(0, h));

        int nDiffSum = 0;
        int nSum = 0;
        boolean bCmp = true;
        boolean bCmpPrev = true;
        for (int i=0; i<w; i++)
        {
            // nSum collects signed deviations for the graph until a plotted point resets it.
            compareVal = nY[i] - avgY;
            nSum += compareVal;
            // A deviation of exactly 10 leaves bCmp unchanged. Because bCmpPrev starts true, a
            // first pixel below avgY + 10 already counts as one crossing.
            if( compareVal < 10)
                bCmp = false;
            else if( compareVal > 10)
                bCmp  = true;

            if( bCmp != bCmpPrev) {
                crossingCount++;
                bCmpPrev = bCmp;
            }

            if( nY[i] < m_nWhiteLevel )
            {
                nY[i] = m_nWhiteLevel;
                compareVal = 0;
            }
            else if( nY[i] > m_nBlackLevel )
            {
                nY[i] = m_nBlackLevel;
                compareVal = 0;
            }

            // Both branches compute the absolute value of the deviation.
            if( compareVal < 0 )
                compareVal = (int) (Math.sqrt( compareVal * compareVal ) );
            else
                compareVal = (int) (Math.sqrt( compareVal * compareVal ) );

            nDiffSum += compareVal;


            if( bDraw )
            {

                // Plots the average of the last three deviations. Averages above 100 or below -50
                // are flattened to 0, and the rest are scaled by 2/3; e.g. nSum = 30 gives 10,
                // then 6, so the point sits at y = 50 + 6 on the 100-pixel canvas.
                if( (i % m_nSensGEvenness) == 0 )
                {
                    compareVal = nSum / m_nSensGEvenness;
                    if( compareVal > 100 || compareVal < -50)
                        compareVal = 0;

                    compareVal = compareVal * 2 / 3 ;
                    x2 = i - 1;
                    y2 = h + compareVal;
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    nSum = 0;
                    x1 = x2;
                    y1 = y2;
                }
            }
        }
        paint.setColor(Color.BLACK);
        paint.setColor(Color.RED);
        // The red midline marks zero deviation from the line's average.
        canvas.drawLine(0, canvas.getHeight() / 2.0f, canvas.getWidth(), canvas.getHeight() / 2.0f, paint);

        // For example, w=640, nDiffSum=6400 and crossingCount=64 give 20 + 5 = 25.
        return (nDiffSum * 2/ w) + (crossingCount * 100 / (w * 2));
    }

    /**
     * Clamps the stored evenness to the 0..100 range.
     */
    public int getEvennessValue(){
        if(evennessValue < 0){
            return 0;
        } else if(evennessValue > 100){
            return 100;
        }
        return evennessValue;
    }


    @Override
    public String getJSONKeyName() {
        return "Radiance";
    }

    @Override
    protected int getLED() {
        return 2;
    }

}
