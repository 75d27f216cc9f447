package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the hair diagnoses of the current customer, one row per diagnosis: those of lens 202
 * (running type 1, hair_202_customer_layout) or of lens 203 (running type 2,
 * hair_203_customer_layout), whichever the app runs as.
 */
public class HairCustomerLayout extends CustomerLayout {

    /** Stored measurement names and the row column of each. */
    private static final String[] NAMES = { "HairLoss", "ScalpStatus", "HairDensity", "KeratinOfScalp", "ExposureOfScalp",
            "HairThickness", "HairPoreStatus", "Cuticle" };
    private static final int[] COLUMNS = { R.id.customer_hair_loss, R.id.customer_scalp_status, R.id.customer_hair_density,
            R.id.customer_keratin_of_scalp, R.id.customer_exposure_of_scalp, R.id.customer_hair_thickness, R.id.customer_hair_pore_status,
            R.id.customer_cuticle };

    public HairCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HairCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HairCustomerLayout(Context context) {
        super(context);
    }

    private boolean isHair3() {
        return WakeLockActivity.getRunningType(getContext()) == 2;
    }

    @Override
    protected JSONArray getDatabaseList() {
        try {
            int userId = getCustomerInfo().getInt("user_id");
            return isHair3() ? DBHelper.getHair3DiagList(getContext(), userId) : DBHelper.getHair2DiagList(getContext(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Each column shows its measurement's score, "-" when the diagnosis has none. HairLoss stores
     * (type + 1) * 1000 + score, of which the score is shown.
     */
    @Override
    protected void decodeItem(View view, JSONArray diagnosis, float scale) {
        for (int column : COLUMNS) {
            setText(view, column, "-");
        }
        for (int i = 0; i < diagnosis.length(); i++) {
            JSONObject item = diagnosis.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String name = item.optString("Name");
            for (int index = 0; index < NAMES.length; index++) {
                if (NAMES[index].equals(name)) {
                    int result = item.optInt("Result");
                    if ("HairLoss".equals(name)) {
                        result = result % 1000;
                    }
                    setText(view, COLUMNS[index], "" + result);
                }
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return isHair3() ? R.layout.hair_203_customer_diagnosis_item : R.layout.hair_202_customer_diagnosis_item;
    }
}
