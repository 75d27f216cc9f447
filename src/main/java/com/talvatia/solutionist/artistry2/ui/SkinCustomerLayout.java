/*
 * Fills one skin-diagnosis row view for a customer. The list of diagnoses comes from the database
 * by the customer's user_id, and decodeItem turns each named measurement in a diagnosis array into
 * text or a positioned marker in the row. It first sets every field to a dash and hides every
 * marker, then walks the array. Hydration and elasticity are written as numbers, and the pore,
 * melanin, radiance, acne, wrinkle and sensitivity gauges get their bullets moved. U-zone and
 * T-zone sebum are collected to classify skin type. The row layout it fills is the one returned by
 * getItemLayoutId.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinCustomerLayout extends CustomerLayout {

    public SkinCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCustomerLayout(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getDatabaseList() {
        // Any failure, such as customer info lacking user_id, is printed and an empty array is
        // returned, so the caller gets no rows instead of an exception.
        try {
            return DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    @Override
    protected void decodeItem(View view, JSONArray diagnosis, float scale) {

        try {
            // Clearing everything first means a measurement absent from the array shows a dash,
            // and its gauge shows no bullet.
            setText(view, R.id.question, "-");

            setText(view, R.id.hydration, "-");
            setText(view, R.id.elasticity, "-");
            setText(view, R.id.uzone, "-");
            setText(view, R.id.tzone, "-");
            setText(view, R.id.utzone, "-");
            view.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.radiance).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
            view.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

            // -1 marks a sebum zone not yet seen; both zones must become positive before any sebum
            // value or skin type is shown.
            int uzone = -1;
            int tzone = -1;

            for (int i = 0; i < diagnosis.length(); i++) {
                // Each entry has its own try, so an entry missing Name or Result, or with a
                // non-integer Result, is printed and skipped while later entries still decode.
                try {

                JSONObject diag = diagnosis.getJSONObject(i);
                Log.v("DIAG", "diag.getString(Define.JsonKey.NAME) : " + diag.getString("Name"));

                if (diag.getString("Name").equals("Question")) {
                    // Only the presence of a Question entry matters; its content is not read.
                    setText(view, R.id.question, "Y");

                } else if (diag.getString("Name").equals("Hydration")) {
                    setText(view, R.id.hydration, "" + diag.getInt("Result"));
                } else if (diag.getString("Name").equals("Elasticity")) {
                    // The raw result is converted by getElasticityValue with the customer's age,
                    // taken as 10 when the info has no age; the cast to int drops the fractional
                    // part.
                    setText(view, R.id.elasticity, "" + (int) getElasticityValue(diag.getInt("Result"), getCustomerInfo().optInt("age", 10)));
                } else if (diag.getString("Name").equals("Sebum_U")) {
                    uzone = diag.getInt("Result");
                } else if (diag.getString("Name").equals("Sebum_T")) {
                    tzone = diag.getInt("Result");
                } else if (diag.getString("Name").equals("Pore")) {
                    int val = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.pore).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    // The offset is linear, so a result of 100 maps to scale pixels: result 40
                    // with scale 300 gives 40 * 3.0 = 120 px, truncated by the cast. The bullet's
                    // parent must be a RelativeLayout, or the cast above throws and the entry is
                    // skipped.
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);

                } else if (diag.getString("Name").equals("Melanin")) {
                    int val = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.melanin).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Radiance")) {
                    int val = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.radiance).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Trouble")) {
                    int val = diag.getInt("Result");

                    // Entries named Trouble drive the acne gauge.
                    View bullet = view.findViewById(R.id.acne).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Wrinkle")) {
                    int val = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Sensitivity")) {
                    int val = diag.getInt("Result");

                    View bullet = view.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) (val * (scale / 100f));
                    bullet.setLayoutParams(params);
                }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skin type from the sum and difference of U-zone and T-zone sebum
                if (uzone > 0 && tzone > 0) {
                    int uztotal = uzone + tzone;
                    int utgap = Math.abs(tzone - uzone);
                    setText(view, R.id.uzone, "" + uzone);
                    setText(view, R.id.tzone, "" + tzone);

                    // Low combined sebum reads Dry when the zones are close: U 10 and T 15 give
                    // total 25 and gap 5, so Dry.
                    if (uztotal <= 30 && uztotal >= 0) {
                        if (utgap <= 50) {
                            setText(view, R.id.utzone, getContext().getString(R.string.Dry));
                        } else {
                            setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    } else if (uztotal >= 70 && uztotal <= 200) {
                        if (utgap <= 50) {
                            setText(view, R.id.utzone, getContext().getString(R.string.Oily));
                        } else {
                            setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                        }
                    } else {
                        setText(view, R.id.utzone, getContext().getString(R.string.Combination));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getItemLayoutId() {
        // The layout must contain every id used in decodeItem, including a bullet view inside each
        // gauge.
        return R.layout.skin_customer_diagnosis_item;
    }
}
