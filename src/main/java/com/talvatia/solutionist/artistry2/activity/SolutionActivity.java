/*
 * Shows the skin-care solution picked from the stored measurement results, as an image and two
 * text labels, and closes on the close button or the menu-mode hardware key. getSolutionType reads
 * five scores from SharedData, adjusts hydration and elasticity, ranks them with sortResult, and
 * looks the top two up in a 5×5 table to get a type from 1 to 4. Both loadSolutionImage and
 * drawSolutionText call it, so the ranking runs twice per initView. onResume registers a single
 * cached KeyListener with CameraData, and onPause removes that same instance.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SolutionActivity extends ConnectActivity implements View.OnClickListener{
    private static final String TAG = "SolutionActivity";
    /**
     * Created lazily by getKeyListener and then reused, so the instance removed in onPause is the
     * one added in onResume.
     */
    private KeyListener mKeyListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; listeners, image and labels are filled in by initView from
        // onResume, so they are rebuilt from the current SharedData on every resume.
        setContentView(R.layout.solution_activity);


    }

    private void initView(){
        findViewById(R.id.btn_close).setOnClickListener(this);

        loadSolutionImage();
        drawSolutionText();
    }

    /**
     * Sets the heading to the SolutionUpper string followed by the type number, and sets the
     * category label to the two concerns that type stands for.
     */
    private void drawSolutionText() {
        final int solutionValue = getSolutionType();

        TextView typeLabel = (TextView)findViewById(R.id.solution_type_label);
        typeLabel.setText(String.format("%s %d", getString(R.string.SolutionUpper),solutionValue));

        TextView categoryLabel = (TextView)findViewById(R.id.category_label);

        // getSolutionType only returns 1 to 4, because every off-diagonal entry of its table is in
        // that range, so one of these cases always applies.
        switch (solutionValue){
            case 1 :
                categoryLabel.setText(getString(R.string.Hydration) + " | " +getString(R.string.Radiance));
                break;
            case 2 :
                categoryLabel.setText(getString(R.string.Sagging) + " | " + getString(R.string.Spot));
                break;
            case 3 :
                categoryLabel.setText(getString(R.string.Radiance) + " | " +getString(R.string.Elasticity));
                break;
            case 4 :
                categoryLabel.setText(getString(R.string.Wrinkle) + " | " + getString(R.string.Spot));
                break;
        }
    }



    /**
     * Maps the solution type to a PNG under Define.MAIN_ROOT plus /ASA2.0/Product/ and shows it
     * through a file Uri, so the image must already be on the device's storage.
     */
    private void loadSolutionImage() {
        int solutionValue = getSolutionType();
        String imgName = null;

        switch (solutionValue){
            case 1 :
                imgName = "hydrating_radiance.png";
                break;
            case 2 :
                imgName = "sagging_spot.png";
                break;
            case 3 :
                imgName = "radiance_elasticity.png";
                break;
            case 4 :
                imgName = "wrikle_spot.png";
                break;
        }

        String mainPath = Define.MAIN_ROOT + "/ASA2.0/Product/" + imgName;
        Uri mUri = Uri.fromFile(new File(mainPath));

        ImageView solution_img = (ImageView)findViewById(R.id.solution_img);
        solution_img.setImageURI(mUri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_close :
                finish();
                break;
        }
    }

    // Ranks the five measured values and maps the two highest to a solution type.
    private int getSolutionType(){

        // Rows are indexed by the second-ranked mode and columns by the first-ranked mode. The
        // diagonal is never read because the two indices always differ. The table is not
        // symmetric: radiance first (2) with elasticity second (1) gives [1][2] = 3, but
        // elasticity first with radiance second gives [2][1] = 2.
        int[][] solutionTable = {
                {0,3,2,1,4},
                {3,0,3,3,4},
                {2,2,0,2,4},
                {1,3,2,0,4},
                {4,4,2,4,0}
        };


        ArrayList<ResultInfo> mResutList = new ArrayList<ResultInfo>();

        // Hydration and elasticity are turned into "higher means more concern" scores by
        // subtracting from this value. A raw reading of 0 stays 0.
        int maxValue = 100;

        int currHydration = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        int hydrationValue = (currHydration != 0 ) ? (maxValue - currHydration) : 0;

        int elasticy = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
        double avgAgeValue = 0;
        int smallOperMinusage = 0;
        // Age-based factor. For example, age 30 gives 170 - 60 = 110.
        avgAgeValue = 170.0-(SharedData.getInstance().getAgeValue()*2);
        // With elasticity 60 and age 30: 60 × (110 / 100) × 0.85 = 56.1, truncated to 56, so
        // elasticityValue becomes 100 - 56 = 44.
        smallOperMinusage = (int)((double)elasticy*((double)avgAgeValue/(double)maxValue)*0.85);
        // Caps the scaled value at 100, so an elasticity reading that scales past 100 still gives
        // an elasticityValue of 0 rather than a negative one.
        int min = Math.min(smallOperMinusage, maxValue);

        int elasticityValue = (elasticy != 0 ) ? (maxValue - min) : 0;

        // Mode indices: 0 hydration, 1 elasticity, 2 radiance, 3 melanin, 4 wrinkle. These same
        // indices select rows and columns of solutionTable.
        mResutList.add(new ResultInfo(0,hydrationValue));
        mResutList.add(new ResultInfo(1,elasticityValue));
        mResutList.add(new ResultInfo(2,SharedData.getInstance().getResultValueInt("MODE_RADIANCE")));
        mResutList.add(new ResultInfo(3,SharedData.getInstance().getResultValueInt("MODE_MELANIN")));
        mResutList.add(new ResultInfo(4,SharedData.getInstance().getResultValueInt("MODE_WRINKLE")));


        // After sorting, entries 0 and 1 hold the two highest scores. Ties go to the lower mode
        // index.
        ArrayList<ResultInfo> result = sortResult(mResutList);

        int firstIdx = result.get(0).getModeIndex();
        int secondIdx = result.get(1).getModeIndex();

        Log.e("TAG","first:"+result.get(0).getModeIndex()+" ,value:"+result.get(0).getResultValue());
        Log.e("TAG","second:"+result.get(1).getModeIndex()+" ,value:"+result.get(1).getResultValue());

        // For example, if wrinkle (4) ranks first and hydration (0) ranks second, the result is
        // solutionTable[0][4] = 4.
        return solutionTable[secondIdx][firstIdx];
    }


    /**
     * Sorts the given list in place and returns that same list, not a copy.
     */
    public ArrayList<ResultInfo> sortResult(ArrayList<ResultInfo> list) {
        Collections.sort(list, new Comparator<ResultInfo>() {

            @Override
            public int compare(ResultInfo lhs, ResultInfo rhs) {
                // Orders by value descending and then by mode index ascending. With hydration and
                // melanin both at 70, hydration (0) comes before melanin (3).
                if (lhs.getResultValue() > rhs.getResultValue()) {
                    return -1;
                } else if (lhs.getResultValue() == rhs.getResultValue()) {
                    if (lhs.getModeIndex() > rhs.getModeIndex())
                        return 1;
                    else if (lhs.getModeIndex() == rhs.getModeIndex())
                        return 0;
                    else
                        return -1;
                } else {
                    return 1;
                }
            }
        });

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        setKeyListener(true);

        initView();

        // On phones the side dim views are removed, so the content spans the full width.
        if (isPhone()) {
            findViewById(R.id.left_dim_view).setVisibility(View.GONE);
            findViewById(R.id.right_dim_view).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        setKeyListener(false);
    }

    /**
     * Does nothing if getKeyListener returns null. Otherwise it adds or removes the cached
     * listener on the CameraData singleton.
     */
    public void setKeyListener(boolean isAdd) {
        KeyListener keyListener = getKeyListener();
        if (keyListener == null) {
            return;
        }

        if (isAdd) {
            CameraData.getInstance().setKeyListener(keyListener);
        } else {
            CameraData.getInstance().removeKeyListener(keyListener);
        }
    }


    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID id, KEY_STATE state) {
                    Log.e(TAG, "onKey:" + id + " ,Key_State:" + state);
                    switch (id) {
                        case KEY_ID_MENU_MODE:
                            finish();
                            break;
                    }
                    // Returns true for every key, including keys other than KEY_ID_MENU_MODE,
                    // which have no effect here.
                    return true;
                }
            };
        }

        return mKeyListener;
    }

    /**
     * Pairs a mode index with its adjusted score, so the index survives the sort.
     */
    private class ResultInfo{

        private int modeIndex;
        private int resultValue;

        public ResultInfo(int modeIdx,int value){
            this.modeIndex = modeIdx;
            this.resultValue = value;
        }

        public int getModeIndex(){
            return this.modeIndex;
        }

        public int getResultValue(){
            return this.resultValue;
        }
    }

}
