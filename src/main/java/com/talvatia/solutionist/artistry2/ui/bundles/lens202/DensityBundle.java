package com.talvatia.solutionist.artistry2.ui.bundles.lens202;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.HairDiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Lens 202 hair density screen with LED value 10. The user counts the hairs of the capture in a
 * dialog by tapping each one, which marks it. OK keeps the count as the extern value and turns it
 * into the score: the count as a share of DENSITY_FULL_COUNT, at most 100 percent, and the score
 * is 101 minus that share, so a dense scalp scores low (good) and the result screen, which shows
 * 101 - score, shows the share. The marked capture is the diagnosis image.
 */
public class DensityBundle extends HairDiagnosisBundle {

    /**
     * Hairs in one lens 202 picture of a dense, healthy scalp; this count or more is 100
     * percent.
     */
    private static final int DENSITY_FULL_COUNT = 40;

    /**
     * Radius in pixels of the mark drawn on a counted hair.
     */
    private static final float MARK_RADIUS = 6f;

    private AlertDialog mDialog;
    private int mCount;

    public DensityBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "HairDensity";
    }

    @Override
    public String getModeName() {
        return "Density";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairDensity);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_DENSITY";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 10;
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_diagnosis_fragment;
    }

    @Override
    protected Dialog getDiagnosisDialog() {
        return mDialog;
    }

    /**
     * Shows the counted hairs under the result, for example "23 hairs", and nothing while there
     * is no count.
     */
    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        if (getView() == null) {
            return;
        }

        int count = (int) getExternResultValue();
        TextView subResult = getViewSubResult();
        if (count > 0 && getResultValueInt() > 0) {
            subResult.setText(String.format(Locale.ENGLISH, "%d %s", count, getString(R.string.HairDensityCountUnit)));
        } else {
            subResult.setText("");
        }
    }

    /**
     * Opens the counting dialog on a mutable copy of the capture. Each tap on the picture marks
     * the tapped point and counts one hair; Cancel leaves the result as it was.
     */
    @Override
    protected void runDiagnosis() {
        if (mDialog != null) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        final Bitmap marked = Utils.decodeFile(getOrgFileName(), options);
        if (marked == null) {
            return;
        }

        final Canvas canvas = new Canvas(marked);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        View view = getActivity().getLayoutInflater().inflate(R.layout.hair_density_dialog, null);
        final ImageView image = (ImageView) view.findViewById(R.id.density_image);
        final TextView countText = (TextView) view.findViewById(R.id.density_count);
        image.setImageBitmap(marked);

        mCount = 0;
        countText.setText(String.valueOf(mCount));

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                // The touch is mapped back through the image matrix, so the mark lands on the
                // bitmap pixel under the finger whatever the picture's scale.
                float[] point = new float[] { event.getX() - image.getPaddingLeft(), event.getY() - image.getPaddingTop() };
                Matrix inverse = new Matrix();
                image.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                if (point[0] < 0 || point[1] < 0 || point[0] >= marked.getWidth() || point[1] >= marked.getHeight()) {
                    return true;
                }

                canvas.drawCircle(point[0], point[1], MARK_RADIUS, paint);
                image.invalidate();
                mCount++;
                countText.setText(String.valueOf(mCount));
                return true;
            }
        });

        view.findViewById(R.id.density_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDensityResult(mCount, marked);
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.density_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.HairDensity)
                .setView(view).create();
        mDialog.setCancelable(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                CameraData.getInstance().setIsDialog(false);
            }
        });

        CameraData.getInstance().setIsDialog(true);
        AramDialog.getInstance().showDialog(mDialog);
    }

    /**
     * Keeps count and its score and writes the marked picture as the diagnosis image. For
     * example 30 hairs are 75 percent and score 26; 40 or more hairs score 1; no hair scores 100.
     */
    private void setDensityResult(int count, Bitmap marked) {
        int percent = Math.min(100, count * 100 / DENSITY_FULL_COUNT);
        int score = Math.max(1, Math.min(100, 101 - percent));

        setResultValue(score);
        setExternResultValue(count);
        saveImage(marked, getDiagFileName());

        showDiagnosisResult();
        alwaysUseAnalysis();
    }
}
