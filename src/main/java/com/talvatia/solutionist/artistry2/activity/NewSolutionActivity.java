/*
 * Shows a product recommendation screen built from the skin measurement scores held in SharedData.
 * onCreate fills the fixed per-concern product table, ranks the five concerns by need, and builds
 * an ordered list of twelve products. Only after that does it create image-and-label tiles from
 * the list. The first five products fill a centered top row and the rest fill a bottom row. While
 * the screen is resumed, a key listener on the CameraData singleton lets the menu-mode key close
 * it, alongside the close button.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSolutionActivity extends ConnectActivity implements View.OnClickListener {
    private final static String TAG = NewSolutionActivity.class.getSimpleName();

    /**
     * Each concern index is both a row number in productList and a key in the score map, so these
     * values must match the row order set in initProductList.
     */
    private final static int INDEX_HYDRATION = 0;
    private final static int INDEX_MELANIN = 1;
    private final static int INDEX_ELASTICITY = 2;
    private final static int INDEX_WRINKLE = 3;
    private final static int INDEX_RADIANCE = 4;

    /**
     * Pairs a label string resource with an image file name that is read from
     * Define.PRODUCT_FOLDER. EMPTY marks a table cell with no product, and addProduct never puts
     * it in the display list.
     */
    private enum ProductInfo {

        RecommendHydraForming(R.string.RecommendHydraForming, "hydra_v_forming_clenger.png"),
        RecommendHydraSoftLotion(R.string.RecommendHydraSoftLotion, "hydra_v_softning_lotion.png"),
        RecommendIntensiveVitamin(R.string.RecommendIntensiveVitamin, "intensive_skincare_advance_vitaminc.png"),
        RecommendSignatureSerum(R.string.RecommendSignatureSerum, "signature_select_personal_serum.png"),
        RecommendHAmpl(R.string.RecommendHAmpl, "h_amplifire.png"),
        RecommendHydraEye(R.string.RecommendHydraEye, "hydra_v_eye.png"),
        RecommendHydraGelLotion(R.string.RecommendHydraGelLotion, "hydra_v_gel_lotion.png"),
        RecommendHydraMoistCream(R.string.RecommendHydraMoistCream, "hydra_v_moisture_cream.png"),

        RecommendIdialRadianceCleansing(R.string.RecommendIdialRadianceCleansing, "idial_radiance_cleansing_form.png"),
        RecommendIdialRadianceToner(R.string.RecommendIdialRadianceToner, "idial_radiance_toner.png"),
        RecommendSAmpl(R.string.RecommendSAmpl, "s_amplifire.png"),
        RecommendIdialRadianceEmergen(R.string.RecommendIdialRadianceEmergen, "idial_radiance_amergen.png"),
        RecommendIdialRadianceCream(R.string.RecommendIdialRadianceCream, "idial_radiance_cream.png"),

        RecommendYouthExtForm(R.string.RecommendYouthExtForm, "youth_extend_cleansing_form.png"),
        RecommendYouthSoftLotion(R.string.RecommendYouthSoftLotion, "youth_extend_softning_lotion.png"),
        RecommendFAmpl(R.string.RecommendFAmpl, "f_amplifire.png"),
        RecommendYouthLiftingEye(R.string.RecommendYouthLiftingEye, "youth_extend_ultra_lifting_eyeserum.png"),
        RecommendYouthExtEmergen(R.string.RecommendYouthExtEmergen, "youth_extend_rich_milky_emergen.png"),
        RecommendYoutLiftingCream(R.string.RecommendYoutLiftingCream, "youth_extend_ultra_lifting_cream.png"),

        RecommendWAmpl(R.string.RecommendWAmpl, "w_amplifire.png"),
        RecommendYouthExtEye(R.string.RecommendYouthExtEye, "youth_extend_inriching_eyecream.png"),
        RecommendYouthExtCream(R.string.RecommendYouthExtCream, "youth_extend_inriching_cream.png"),

        RecommendBmpl(R.string.RecommendBmpl, "b_amplifire.png"),

        RecommendClCream(R.string.RecommendClCream, "cleansing_cream.png"),
        RecommendClWater(R.string.RecommendClWater, "cleansing_water.png"),
        RecommendClOil(R.string.RecommendClOil, "cleansing_oil.png"),
        RecommendLipEyeRemover(R.string.RecommendLipEyeRemover, "eye_lip_makeup_remover.png"),


        EMPTY(0, ""),
        ;


        private int strId;
        private String imageFileName;

        private ProductInfo(int strId, String imageFileName) {
            this.strId = strId;
            this.imageFileName = imageFileName;
        }

        public int getStrId() {
            return strId;
        }

        public String getImageFileName() {
            return imageFileName;
        }
    }

    /**
     * One row per concern index, seven columns each. addProduct relies on column position: columns
     * 0 to 2 and 5 to 6 come only from the top concern's row, column 3 comes from each of the top
     * three rows, and column 4 may be EMPTY (rows 1 and 4).
     */
    private ProductInfo[][] productList;

    /**
     * Ordered products to show. addProducts puts index 0 to 4 in the top row and every later entry
     * in the bottom row.
     */
    private ArrayList<ProductInfo> displayProductList;

    /**
     * Created lazily by getKeyListener and then reused, so the instance that is registered is the
     * same one that is removed.
     */
    private KeyListener mKeyListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_solution_activity);

        // The order matters: the table must exist before buildDisplayProductList indexes it, and
        // the list must exist before addProducts reads it.
        initProductList();
        buildDisplayProductList();

        addProducts();
        final TextView tvPhone = (TextView) findViewById(R.id.tv_bottom_info_phone);
        final TextView tvTablet = (TextView) findViewById(R.id.tv_bottom_info_tablet);

        // The bottom info text appears only for the Korea sub vendor, with one view for phones and
        // one for tablets; for any other vendor both are hidden.
        if (getSubVendor().equals("Korea")) {
            if(isPhone()) {
                tvPhone.setVisibility(View.VISIBLE);
            }else{
                tvTablet.setVisibility(View.VISIBLE);
            }
        } else {
            tvPhone.setVisibility(View.GONE);
            tvTablet.setVisibility(View.GONE);
        }
    }

    private void addProducts() {
        LinearLayout topContainer = (LinearLayout) findViewById(R.id.top_container);
        topContainer.setGravity(Gravity.CENTER);
        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

        // Weight-1 spacers go before and after the five weight-1 tiles, so the row splits into
        // seven equal slots with the products in the middle five.
        RelativeLayout empty = new RelativeLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        topContainer.addView(empty, lp);

        for (int i = 0; i < 5; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            ImageView img = new ImageView(this);
            String fullPath = Define.PRODUCT_FOLDER + displayProductList.get(i).getImageFileName();
            img.setImageURI(Uri.fromFile(new File(fullPath)));
            img.setScaleType(ImageView.ScaleType.FIT_END);
            img.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			String str = getString(displayProductList.get(i).getStrId());
            // On phones the bottom margin makes room for the bottom-aligned label. A label longer
            // than 16 characters, for example one of 20, gets 60dip, and a shorter one gets 20dip.
            // Tablets get no margin in this row.
            if (isPhone()) {
				if(str.length() > 16){
                	lpImage.setMargins(0, 0, 0, (int)Utils.getPxFromDip(this, 60));
				}else{
                	lpImage.setMargins(0, 0, 0, (int)Utils.getPxFromDip(this, 20));
				}
            }

            rl.addView(img, lpImage);

            TextView desc = new TextView(this);
            if (isPhone()) {
                desc.setTextSize(10);
            }
            desc.setText(str);
            desc.setGravity(Gravity.CENTER);
            desc.setPadding(4, 0, 4, 0);
            RelativeLayout.LayoutParams lpDesc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDesc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rl.addView(desc, lpDesc);

            LinearLayout.LayoutParams lpProducts = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lpProducts.weight = 1;
            topContainer.addView(rl, lpProducts);
        }

        RelativeLayout empty2 = new RelativeLayout(this);
        lp.weight = 1;
        topContainer.addView(empty2, lp);

        // The remaining entries (seven, given addProduct's order) fill the bottom row with
        // centered images and a fixed 20dip margin on every device.
        for (int i = 5; i < displayProductList.size(); i++) {
            RelativeLayout rl = new RelativeLayout(this);
            ImageView img = new ImageView(this);
            String fullPath = Define.PRODUCT_FOLDER + displayProductList.get(i).getImageFileName();
            img.setImageURI(Uri.fromFile(new File(fullPath)));
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lpImage.setMargins(0, 0, 0, (int) Utils.getPxFromDip(this, 20));
            rl.addView(img, lpImage);
            TextView desc = new TextView(this);
            if (isPhone()) {
                desc.setTextSize(10);
            }

            // setText with a resource id resolves the string itself; the top row loads the string
            // earlier because it needs the length check.
            desc.setText(displayProductList.get(i).getStrId());
            desc.setGravity(Gravity.CENTER);
            desc.setPadding(4, 0, 4, 0);
            RelativeLayout.LayoutParams lpDesc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDesc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rl.addView(desc, lpDesc);

            LinearLayout.LayoutParams lpProducts = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lpProducts.weight = 1;
            bottomContainer.addView(rl, lpProducts);
        }
    }

    private void initProductList() {
        productList = new ProductInfo[5][];
        productList[0] = new ProductInfo[]{
                ProductInfo.RecommendHydraForming,
                ProductInfo.RecommendHydraSoftLotion,
                ProductInfo.RecommendIntensiveVitamin,
                ProductInfo.RecommendHAmpl,
                ProductInfo.RecommendHydraEye,
                ProductInfo.RecommendHydraGelLotion,
                ProductInfo.RecommendHydraMoistCream
        };

        productList[1] = new ProductInfo[]{
                ProductInfo.RecommendIdialRadianceCleansing,
                ProductInfo.RecommendIdialRadianceToner,
                ProductInfo.RecommendIntensiveVitamin,
                ProductInfo.RecommendSAmpl,
                ProductInfo.EMPTY,
                ProductInfo.RecommendIdialRadianceEmergen,
                ProductInfo.RecommendIdialRadianceCream
        };

        productList[2] = new ProductInfo[]{
                ProductInfo.RecommendYouthExtForm,
                ProductInfo.RecommendYouthSoftLotion,
                ProductInfo.RecommendIntensiveVitamin,
                ProductInfo.RecommendFAmpl,
                ProductInfo.RecommendYouthLiftingEye,
                ProductInfo.RecommendYouthExtEmergen,
                ProductInfo.RecommendYoutLiftingCream
        };

        productList[3] = new ProductInfo[]{
                ProductInfo.RecommendYouthExtForm,
                ProductInfo.RecommendYouthSoftLotion,
                ProductInfo.RecommendIntensiveVitamin,
                ProductInfo.RecommendWAmpl,
                ProductInfo.RecommendYouthExtEye,
                ProductInfo.RecommendYouthExtEmergen,
                ProductInfo.RecommendYouthExtCream
        };

        productList[4] = new ProductInfo[]{
                ProductInfo.RecommendIdialRadianceCleansing,
                ProductInfo.RecommendIdialRadianceToner,
                ProductInfo.RecommendIntensiveVitamin,
                ProductInfo.RecommendBmpl,
                ProductInfo.EMPTY,
                ProductInfo.RecommendIdialRadianceEmergen,
                ProductInfo.RecommendIdialRadianceCream
        };
    }

    private void buildDisplayProductList() {
        displayProductList = new ArrayList<ProductInfo>();

        // Scores are read in INDEX_ order, so list[INDEX_x] holds that concern's score.
        int[] list = new int[]{SharedData.getInstance().getResultValueInt("MODE_HYDRATION"),
                SharedData.getInstance().getResultValueInt("MODE_MELANIN"),
                SharedData.getInstance().getResultValueInt("MODE_ELASTICITY"),
                SharedData.getInstance().getResultValueInt("MODE_WRINKLE"),
                SharedData.getInstance().getResultValueInt("MODE_RADIANCE")
        };

        // Hydration and elasticity are inverted so that a higher value means a greater need
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        // For example, a hydration score of 30 becomes a need of 70, while a melanin score of 30
        // stays 30.
        map.put(INDEX_HYDRATION, 100 - list[INDEX_HYDRATION]);
        map.put(INDEX_MELANIN, list[INDEX_MELANIN]);
        map.put(INDEX_ELASTICITY, 100 - list[INDEX_ELASTICITY]);
        map.put(INDEX_WRINKLE, list[INDEX_WRINKLE]);
        map.put(INDEX_RADIANCE, list[INDEX_RADIANCE]);

        // sortByValue builds an ArrayList of keys with the highest need first, so the cast holds
        // and resultList.get(0) is the row of the most needed concern.
        ArrayList<Integer> resultList = (ArrayList) sortByValue(map);

        System.out.println("------------ After Sort -------------");
        for (int i : resultList) {
            Log.e(TAG, i + " = " + map.get(i));
        }

        addProduct(resultList, map);
    }


    /**
     * Fills the list in a fixed order, twelve entries in all: the lip and eye remover, one
     * cleanser chosen by sebum type, three from the top concern, the signature serum, three
     * amplifiers, one eye product, then two more from the top concern.
     */
    private void addProduct(ArrayList<Integer> resultList, Map<Integer, Integer> mapSortedResult) {
        displayProductList.add(ProductInfo.RecommendLipEyeRemover);

        ResultStringUtil rs = new ResultStringUtil(getActivity());
        // The sebum title is compared with localized strings, so it must equal the Oily or
        // Combination resource text exactly; any other title falls through to the cleansing oil.
        String type = rs.getResultTitleSebum(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"), SharedData.getInstance().getResultValueInt("MODE_SEBUM_T"));
        if (type.equals(getString(R.string.Oily))) {
            displayProductList.add(ProductInfo.RecommendClWater);
        } else if (type.equals(getString(R.string.Combination))) {
            displayProductList.add(ProductInfo.RecommendClCream);
        } else {
            displayProductList.add(ProductInfo.RecommendClOil);
        }

        // Columns 0 to 2 come only from the top concern's row; column 2 is the same vitamin
        // product in every row, so it appears once.
        for (int i = 0; i < 3; i++) {
            displayProductList.add(productList[resultList.get(0)][i]);
        }

        displayProductList.add(ProductInfo.RecommendSignatureSerum);

        // Takes one amplifier from each of the three highest-need rows. Column 3 differs in every
        // row, so the three never repeat.
        for (int i = 0; i < 3; i++) {
            displayProductList.add(productList[resultList.get(i)][3]);
        }

        // Takes column 4 from the highest-ranked of the top three rows that has one. Only rows 1
        // and 4 are EMPTY there, so among three distinct rows one always qualifies. For example,
        // the ranking 1,4,0 skips rows 1 and 4 and uses row 0.
        for (int i = 0; i < 3; i++) {
            if (productList[resultList.get(i)][4] != ProductInfo.EMPTY) {
                displayProductList.add(productList[resultList.get(i)][4]);
                break;
            }
        }

        displayProductList.add(productList[resultList.get(0)][5]);
        displayProductList.add(productList[resultList.get(0)][6]);


        for (ProductInfo info : displayProductList) {
            Log.e(TAG, "product name:" + info.getImageFileName());
        }
    }


    /**
     * Returns the map's keys ordered by descending value; values and keys must be Comparable. Ties
     * first sort by descending key, and then the whole list is reversed, so equal values end up in
     * ascending key order. Example: {0:40, 1:70, 2:40, 3:10, 4:70} sorts to 3,2,0,4,1 and reverses
     * to 1,4,0,2,3.
     */
    public static List sortByValue(final Map map) {
        List<Integer> list = new ArrayList();
        list.addAll(map.keySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = map.get(o1);
                Object v2 = map.get(o2);

                int ret = ((Comparable) v1).compareTo(v2);
                if (ret == 0) {
                    ret = ((Comparable) o1).compareTo(o2) * -1;
                }

                return ret;
            }
        });

        Collections.reverse(list);

        return list;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; onResume attaches it to this listener.
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The key listener stays registered only while the screen is in the foreground; onPause
        // removes it.
        setKeyListener(true);

        View closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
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
     * Adds or removes the listener on the CameraData singleton. getKeyListener returns the cached
     * instance, so the removal targets the same object that was added.
     */
    public void setKeyListener(boolean isCheck) {
        KeyListener _listener = getKeyListener();
        if (_listener == null)
            return;
        if (isCheck) {
            CameraData.getInstance().setKeyListener(_listener);
        } else {
            CameraData.getInstance().removeKeyListener(_listener);
        }
    }

    /**
     * Creates one listener per activity instance on first use. It closes the screen on the
     * menu-mode key and returns true for every key, including the ones it ignores.
     */
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
                    Log.e(TAG, "onKey:" + key_id + " ,Key_State:" + key_state);

                    switch (key_id) {
                        case KEY_ID_MENU_MODE:
                            NewSolutionActivity.this.finish();
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            };
        }


        return mKeyListener;
    }
}
