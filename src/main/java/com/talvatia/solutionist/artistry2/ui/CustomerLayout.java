package com.talvatia.solutionist.artistry2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.CustomerListActivity;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.base.HydrateUtil;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel of one customer on the customer list: the customer's info and memo, the diagnosis
 * history (one row per diagnosis, newest first unless reversed), and the image management album.
 * Its actions start a new diagnosis for the customer, re-open a past one, compare two past ones
 * and edit the customer. Subclasses give the diagnoses of their kind and fill the rows.
 *
 * The views are looked up by id and each is optional except the history list and the album grid,
 * so the phone, tablet and hair layouts carry only what they show.
 */
public abstract class CustomerLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "CustomerLayout";

    /**
     * Order of the diagnosis history: 0 newest first, 1 oldest first. The customer list resets it
     * to 0 when the panel closes.
     */
    private static final String PREF_SORT = "CUSTOMER_CRM_SORT";

    /** Album thumbnails are 4:3, like the camera's 640x480 shots. */
    private static final int THUMB_WIDTH_DP = 160;
    private static final int THUMB_HEIGHT_DP = 120;

    /**
     * Mode names images are stored under, and the LED label of each (the diagnosis item strings).
     * Hair loss is handled apart, as its labels have two forms.
     */
    private static final String[] MODE_NAMES = { "Pore", "Melanin", "Radiance", "Trouble", "Wrinkle", "Sensitivity",
            "ScalpStatus", "HairDensity", "KeratinOfScalp", "ExposureOfScalp", "HairThickness", "HairPoreStatus", "Cuticle" };
    private static final int[] MODE_LABELS = { R.string.Pore, R.string.Melanin, R.string.Radiance, R.string.Trouble, R.string.Wrinkle,
            R.string.Hemoglobin, R.string.ScalpStatus, R.string.HairDensity, R.string.KeratinOfScalp, R.string.ExposureOfScalp,
            R.string.HairThickness, R.string.HairPoreStatus, R.string.CuticleStatus };

    private JSONObject mCustomerInfo = null;
    private HashMap<String, String> mGroupNames = new HashMap<String, String>();
    private final ArrayList<JSONObject> mDiagnosisList = new ArrayList<JSONObject>();
    private final ArrayList<JSONObject> mImageList = new ArrayList<JSONObject>();
    /** The diagnoses picked for compare, in the order they were picked; at most two. */
    private final ArrayList<JSONObject> mCompareSelection = new ArrayList<JSONObject>();
    private boolean mUseImageManagement = false;
    private DiagnosisAdapter mDiagnosisAdapter = null;
    private ImageAdapter mImageAdapter = null;
    private PopupMenu mActionMenu = null;

    public CustomerLayout(Context context) {
        super(context);
    }

    public CustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The customer's diagnoses of this panel's kind, as the database gives them: each with
     * diagnosis_id, diagnosis_date and diagnosis_data (a JSON array as text).
     */
    protected abstract JSONArray getDatabaseList();

    /**
     * Fills a row inflated from getItemLayoutId with one diagnosis. scale is the distance in
     * pixels a bullet moves for a result of 100.
     */
    protected abstract void decodeItem(View view, JSONArray diagnosis, float scale);

    protected abstract int getItemLayoutId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ListView diagnosisList = (ListView) findViewById(R.id.customer_diagnosis_list);
        mDiagnosisAdapter = new DiagnosisAdapter();
        diagnosisList.setAdapter(mDiagnosisAdapter);
        diagnosisList.setEmptyView(findViewById(R.id.customer_diagnosis_empty));
        diagnosisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While comparing, a tap picks or unpicks the row instead of opening it.
                JSONObject diagnosis = mDiagnosisAdapter.getItem(position);
                if (isVisibleCompareLayout()) {
                    toggleCompareSelection(diagnosis);
                } else {
                    startDiagnosis(diagnosis);
                }
            }
        });

        GridView imageGrid = (GridView) findViewById(R.id.customer_image_grid);
        mImageAdapter = new ImageAdapter();
        imageGrid.setAdapter(mImageAdapter);
        imageGrid.setEmptyView(findViewById(R.id.customer_image_empty));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImage(mImageAdapter.getItem(position));
            }
        });
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return deleteImage(mImageAdapter.getItem(position));
            }
        });

        int[] buttons = { R.id.sortdate, R.id.customer_btn_diagnosis, R.id.customer_btn_compare, R.id.customer_btn_images,
                R.id.customer_btn_edit, R.id.customer_btn_compare_start, R.id.customer_btn_compare_cancel };
        for (int id : buttons) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // The memo is saved when it loses focus.
        final EditText description = (EditText) findViewById(R.id.customer_description);
        if (description != null) {
            description.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        saveDescription(description.getText().toString());
                    }
                }
            });
        }
        showImageManagement(false);
    }

    /**
     * Shows a customer, a row of the customer list; groupNames maps group ids to names. The compare
     * selection is dropped and both lists are read again.
     */
    public void init(JSONObject info, HashMap<String, String> groupNames) {
        // A memo being edited belongs to the customer shown so far, so it is saved first.
        doDescriptionViewClearFocus();
        mCustomerInfo = info;
        mGroupNames = groupNames;

        String gender = getContext().getString("0".equals(info.optString("gender")) ? R.string.GenderMale : R.string.GenderFemale);
        String groupName = mGroupNames.get(info.optString("group_id"));
        if (TextUtils.isEmpty(groupName)) {
            groupName = getContext().getString(R.string.CustUnassigned);
        }
        String email = info.optString("email");
        setText(R.id.registcustomer, info.optString("name"));
        setText(R.id.customer_profile, gender + " / " + Utils.getAgeUnit(getContext(), info.optInt("age")) + " / " + groupName);
        setText(R.id.customer_contact, TextUtils.isEmpty(email) ? "-" : email);
        setText(R.id.registered_date, info.optString("registered_date").split(" ")[0]);
        setText(R.id.customer_description, info.optString("memo"));
        ImageView photo = (ImageView) findViewById(R.id.customer_photo);
        if (photo != null) {
            String imagePath = info.optString("profile_image_path");
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                bitmap = Utils.decodeFile(imagePath);
            }
            photo.setImageBitmap(bitmap);
        }

        hideCompareLayout();
        refreshAdapter();
    }

    /**
     * Hides a customer info part that overlays the panel, if one is shown, and tells whether it
     * did. This panel shows the info inline, so there is nothing to hide.
     */
    public boolean hasHideCustomerInfo() {
        return false;
    }

    public JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * Sets the text of the TextView id under root, if there is one.
     */
    public void setText(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setText(int id, String text) {
        setText(this, id, text);
    }

    /**
     * The elasticity shown for a stored elasticity result, adjusted by the customer's age.
     */
    protected float getElasticityValue(int result, int age) {
        return HydrateUtil.getElasticy(result, age);
    }

    /**
     * Switches the history between newest first and oldest first; doSortList applies it.
     */
    public void reverseSortOption() {
        LitePreference.setInt(getContext(), PREF_SORT, getSortOption() == 0 ? 1 : 0);
    }

    /**
     * Orders the history by diagnosis date as the sort option says, and labels the sort header.
     */
    public void doSortList() {
        final boolean newestFirst = getSortOption() == 0;
        Collections.sort(mDiagnosisList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // "yyyy-MM-dd HH:mm:ss" orders as text the way it orders in time.
                int result = lhs.optString("diagnosis_date").compareTo(rhs.optString("diagnosis_date"));
                return newestFirst ? -result : result;
            }
        });
        setText(R.id.sortdate, getContext().getString(newestFirst ? R.string.CustSortNewest : R.string.CustSortOldest));
        mDiagnosisAdapter.notifyDataSetChanged();
    }

    private int getSortOption() {
        return LitePreference.getInt(getContext(), PREF_SORT, 0);
    }

    /**
     * Reads both lists of the customer again: the diagnosis history and the album.
     */
    public void refreshAdapter() {
        if (mCustomerInfo == null) {
            return;
        }
        mDiagnosisList.clear();
        JSONArray list = getDatabaseList();
        for (int i = 0; i < list.length(); i++) {
            JSONObject diagnosis = list.optJSONObject(i);
            if (diagnosis != null) {
                mDiagnosisList.add(diagnosis);
            }
        }
        // The picked rows are gone with the old list.
        mCompareSelection.clear();
        refreshCompareLayout();
        doSortList();
        // A hidden album is read when it is shown.
        if (mUseImageManagement) {
            refreshFilter();
        }
    }

    /**
     * Reads the album again for the mode of the LED button; "All" and any label of no mode list
     * every image.
     */
    public void refreshFilter() {
        if (mCustomerInfo == null) {
            return;
        }
        mImageList.clear();
        mImageList.addAll(DBHelper.getImageList(getContext(), mCustomerInfo.optInt("user_id"), WakeLockActivity.getRunningType(getContext()), getFilterModeName()));
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * The mode name images are stored under ("Pore", "Sensitivity", "HairLossFront", "Cuticle",
     * ...) for the label on the LED button, or null for "All" and any other label.
     */
    public String getFilterModeName() {
        String label = ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString();
        for (int i = 0; i < MODE_LABELS.length; i++) {
            if (getContext().getString(MODE_LABELS[i]).equals(label)) {
                return MODE_NAMES[i];
            }
        }
        // The hair-loss label is the item's own string when picked from the LED list, and
        // "HairLoss (Front)" or "HairLoss (Temporal)" when reached with the camera's keys.
        if (isHairLossLabel(label, R.string.HairLossFront, R.string.Front)) {
            return "HairLossFront";
        }
        if (isHairLossLabel(label, R.string.HairLossTemporal, R.string.Temporal)) {
            return "HairLossTemporal";
        }
        return null;
    }

    private boolean isHairLossLabel(String label, int item, int side) {
        Context context = getContext();
        return label.equals(context.getString(item)) || label.equals(context.getString(R.string.HairLoss) + " (" + context.getString(side) + ")");
    }

    /**
     * A string of the app looked up by resource name; null when there is none.
     */
    private String getStringByName(String name) {
        int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
        return id == 0 ? null : getContext().getString(id);
    }

    /**
     * The customer's image folder, without a trailing separator.
     */
    public String getCustomerDirPath() {
        return Define.USER_IMAGE_DIR + mCustomerInfo.optString("user_id");
    }

    /**
     * The size of an album thumbnail in pixels, { width, height }.
     */
    public int[] getImageManagementThumbSize() {
        return new int[] { (int) Utils.getPxFromDip(getContext(), THUMB_WIDTH_DP), (int) Utils.getPxFromDip(getContext(), THUMB_HEIGHT_DP) };
    }

    /**
     * True while the album is shown instead of the diagnosis history: then the camera's keys take
     * pictures for it.
     */
    public boolean isUseImageManagement() {
        return mUseImageManagement;
    }

    private void showImageManagement(boolean use) {
        if (!use) {
            // A running camera preview belongs to the album, so it is cancelled as its own cancel
            // button would.
            View cancelPreview = findViewById(R.id.preview_cancel_button);
            if (cancelPreview != null && cancelPreview.getVisibility() == View.VISIBLE) {
                cancelPreview.performClick();
            }
        } else {
            hideCompareLayout();
        }
        mUseImageManagement = use;
        findViewById(R.id.customer_history_panel).setVisibility(use ? View.GONE : View.VISIBLE);
        findViewById(R.id.customer_image_panel).setVisibility(use ? View.VISIBLE : View.GONE);
        setText(R.id.customer_btn_images, getContext().getString(use ? R.string.CustHistory : R.string.CustImages));
        if (use) {
            refreshFilter();
        }
    }

    public boolean isVisibleCompareLayout() {
        View compareLayout = findViewById(R.id.customer_compare_layout);
        return compareLayout != null && compareLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaves the compare selection: the picks are dropped and the rows lose their check boxes.
     */
    public void hideCompareLayout() {
        mCompareSelection.clear();
        View compareLayout = findViewById(R.id.customer_compare_layout);
        if (compareLayout != null) {
            compareLayout.setVisibility(View.GONE);
        }
        mDiagnosisAdapter.notifyDataSetChanged();
    }

    private void showCompareLayout() {
        if (mUseImageManagement) {
            showImageManagement(false);
        }
        mCompareSelection.clear();
        findViewById(R.id.customer_compare_layout).setVisibility(View.VISIBLE);
        refreshCompareLayout();
        mDiagnosisAdapter.notifyDataSetChanged();
    }

    /**
     * Picks or unpicks a diagnosis for compare. A third pick replaces the first one.
     */
    private void toggleCompareSelection(JSONObject diagnosis) {
        if (!mCompareSelection.remove(diagnosis)) {
            if (mCompareSelection.size() >= 2) {
                mCompareSelection.remove(0);
            }
            mCompareSelection.add(diagnosis);
        }
        refreshCompareLayout();
        mDiagnosisAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the two picked dates, older first, or asks for the picks; compare is enabled with two.
     */
    private void refreshCompareLayout() {
        if (mCompareSelection.size() == 2) {
            JSONObject[] pair = getComparePair();
            setText(R.id.customer_compare_text, pair[0].optString("diagnosis_date") + "  ↔  " + pair[1].optString("diagnosis_date"));
        } else {
            setText(R.id.customer_compare_text, getContext().getString(R.string.CustCompareSelect));
        }
        View start = findViewById(R.id.customer_btn_compare_start);
        if (start != null) {
            start.setEnabled(mCompareSelection.size() == 2);
        }
    }

    /**
     * The two picks, the older one first: it is the compare screen's LEFT side.
     */
    private JSONObject[] getComparePair() {
        JSONObject first = mCompareSelection.get(0);
        JSONObject second = mCompareSelection.get(1);
        if (first.optString("diagnosis_date").compareTo(second.optString("diagnosis_date")) > 0) {
            return new JSONObject[] { second, first };
        }
        return new JSONObject[] { first, second };
    }

    /**
     * Opens the compare screen on the two picks. It gets the measurements both diagnoses have,
     * paired by index: DIAGNOSIS = { diagnosis_data: [ { LEFT: [...], RIGHT: [...] } ],
     * diagnosis_date: { LEFT, RIGHT } }, LEFT being the older.
     */
    private void startCompare() {
        if (mCompareSelection.size() != 2) {
            return;
        }
        JSONObject[] pair = getComparePair();
        try {
            LinkedHashMap<String, JSONObject> leftItems = getCompareItems(new JSONArray(pair[0].getString("diagnosis_data")));
            LinkedHashMap<String, JSONObject> rightItems = getCompareItems(new JSONArray(pair[1].getString("diagnosis_data")));
            JSONArray left = new JSONArray();
            JSONArray right = new JSONArray();
            int measurements = 0;
            for (Map.Entry<String, JSONObject> entry : leftItems.entrySet()) {
                JSONObject rightItem = rightItems.get(entry.getKey());
                if (rightItem == null) {
                    continue;
                }
                left.put(entry.getValue());
                right.put(rightItem);
                // The compare screen shows no page for the questionnaire.
                if (!"Question".equals(entry.getKey())) {
                    measurements++;
                }
            }
            if (measurements == 0) {
                Toast.makeText(getContext(), R.string.CustCompareNothing, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = new JSONObject();
            data.put("LEFT", left);
            data.put("RIGHT", right);
            JSONObject dates = new JSONObject();
            dates.put("LEFT", pair[0].optString("diagnosis_date"));
            dates.put("RIGHT", pair[1].optString("diagnosis_date"));
            JSONObject diagnosis = new JSONObject();
            diagnosis.put("diagnosis_data", new JSONArray().put(data).toString());
            diagnosis.put("diagnosis_date", dates.toString());

            Intent intent = new Intent(getContext(), WakeLockActivity.getMyClass(getContext(), "CompareActivity"));
            intent.putExtra("USER_INFO", mCustomerInfo.toString());
            intent.putExtra("DIAGNOSIS", diagnosis.toString());
            leaveTo(intent);
        } catch (JSONException e) {
            Log.e(TAG, "startCompare", e);
        }
    }

    /**
     * The measurements of a stored diagnosis by name, in stored order. The two sebum zones are
     * stored apart and compared as one "Sebum" item holding both, { Name, DisplayName, Sebum_U,
     * Sebum_T }, which is left out when a zone is missing.
     */
    private LinkedHashMap<String, JSONObject> getCompareItems(JSONArray diagnosis) throws JSONException {
        LinkedHashMap<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < diagnosis.length(); i++) {
            JSONObject item = diagnosis.getJSONObject(i);
            String name = item.getString("Name");
            if ("Sebum_U".equals(name) || "Sebum_T".equals(name)) {
                JSONObject sebum = items.get("Sebum");
                if (sebum == null) {
                    sebum = new JSONObject();
                    sebum.put("Name", "Sebum");
                    sebum.put("DisplayName", item.optString("DisplayName"));
                    items.put("Sebum", sebum);
                }
                sebum.put(name, item);
            } else {
                items.put(name, item);
            }
        }
        JSONObject sebum = items.get("Sebum");
        if (sebum != null && !(sebum.has("Sebum_U") && sebum.has("Sebum_T"))) {
            items.remove("Sebum");
        }
        return items;
    }

    /**
     * Opens the diagnosis screen for the customer: a new diagnosis when diagnosis is null,
     * otherwise that past diagnosis, a row of getDatabaseList.
     */
    private void startDiagnosis(JSONObject diagnosis) {
        Intent intent = new Intent(getContext(), WakeLockActivity.getMyClass(getContext(), "DiagnosisActivity"));
        intent.putExtra("USER_INFO", mCustomerInfo.toString());
        if (diagnosis != null) {
            intent.putExtra("DIAGNOSIS", diagnosis.toString());
        }
        leaveTo(intent);
    }

    /**
     * Moves from the customer list to another screen. The list is finished: the diagnosis and
     * compare screens come back to it by starting it again with USER_INFO, which re-opens this
     * panel.
     */
    private void leaveTo(Intent intent) {
        Activity activity = (Activity) getContext();
        CameraData.getInstance().stopPreview();
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    private void editCustomer() {
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(new Intent(activity, WakeLockActivity.getMyClass(activity, "NewCustomerActivity"))
                .putExtra("CUSTOMER_INFO", mCustomerInfo.toString()), CustomerListActivity.REQUEST_FOR_MODIFY_USER);
    }

    /**
     * Ends editing of the memo, which saves it, and hides the keyboard.
     */
    public void doDescriptionViewClearFocus() {
        View description = findViewById(R.id.customer_description);
        if (description != null && description.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
            description.clearFocus();
        }
    }

    /**
     * Stores a changed memo with the customer's other fields as they are.
     */
    private void saveDescription(String memo) {
        if (mCustomerInfo == null || memo.equals(mCustomerInfo.optString("memo"))) {
            return;
        }
        JSONObject info = mCustomerInfo;
        try {
            DBHelper.updateUserInfo(getContext(), info.getInt("user_id"), info.optString("profile_image_path"), info.optString("first_name"),
                    info.optString("last_name"), info.optString("name"), info.optInt("age"), info.optInt("gender"), info.optString("email"), memo,
                    info.optInt("group_id"), null, info.optInt("skin_type"));
            info.put("memo", memo);
        } catch (JSONException e) {
            Log.e(TAG, "saveDescription", e);
        }
    }

    /**
     * Opens or closes the phone's menu of the panel's actions under v.
     */
    public void toggleActionMenu(Activity activity, View v) {
        if (mActionMenu != null) {
            mActionMenu.dismiss();
            return;
        }
        PopupMenu menu = new PopupMenu(activity, v);
        Menu items = menu.getMenu();
        items.add(Menu.NONE, R.id.customer_btn_diagnosis, 0, R.string.CustNewDiagnosis);
        items.add(Menu.NONE, R.id.customer_btn_compare, 1, R.string.LabelCompare);
        items.add(Menu.NONE, R.id.customer_btn_images, 2, mUseImageManagement ? R.string.CustHistory : R.string.CustImages);
        items.add(Menu.NONE, R.id.customer_btn_edit, 3, R.string.EditCustomerInfo);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return doAction(item.getItemId());
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mActionMenu = null;
            }
        });
        mActionMenu = menu;
        menu.show();
    }

    @Override
    public void onClick(View v) {
        doAction(v.getId());
    }

    private boolean doAction(int id) {
        switch (id) {
        case R.id.sortdate:
            reverseSortOption();
            doSortList();
            return true;
        case R.id.customer_btn_diagnosis:
            startDiagnosis(null);
            return true;
        case R.id.customer_btn_compare:
            if (isVisibleCompareLayout()) {
                hideCompareLayout();
            } else {
                showCompareLayout();
            }
            return true;
        case R.id.customer_btn_compare_start:
            startCompare();
            return true;
        case R.id.customer_btn_compare_cancel:
            hideCompareLayout();
            return true;
        case R.id.customer_btn_images:
            showImageManagement(!mUseImageManagement);
            return true;
        case R.id.customer_btn_edit:
            editCustomer();
            return true;
        }
        return false;
    }

    /* album */

    /**
     * Shows an album image in the image viewer. Images kept only in the cloud can't be shown.
     */
    private void showImage(JSONObject item) {
        File file = new File(getCustomerDirPath(), item.optString("ImagePath"));
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "image/*");
        getContext().startActivity(intent);
    }

    /**
     * Asks to delete an image management image: its row, its file and its thumbnail. Diagnosis
     * images belong to their diagnosis and are not deleted here.
     */
    private boolean deleteImage(final JSONObject item) {
        if (item.optBoolean("IsDiagImage")) {
            return false;
        }
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(getContext()).setMessage(R.string.CustDeleteImageMessage)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(getCustomerDirPath(), item.optString("ImagePath"));
                        DBHelper.deleteImageManagement(getContext(), item.optInt("Id"));
                        file.delete();
                        new File(getCustomerDirPath() + File.separator + "ImageManagementThumb", file.getName()).delete();
                        refreshFilter();
                    }
                }).setNegativeButton(R.string.Cancel, null).create());
        return true;
    }

    /**
     * The thumbnail of an album image: the stored thumbnail of a captured image, otherwise the
     * image decoded at about thumbnail height. Null when the file is not on this device.
     */
    private Bitmap getThumbnail(JSONObject item) {
        File file = new File(getCustomerDirPath(), item.optString("ImagePath"));
        if (!item.optBoolean("IsDiagImage")) {
            File thumb = new File(getCustomerDirPath() + File.separator + "ImageManagementThumb", file.getName());
            if (thumb.exists()) {
                return Utils.decodeFile(thumb.getPath());
            }
        }
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = Math.max(1, options.outHeight / getImageManagementThumbSize()[1]);
        options.inJustDecodeBounds = false;
        return Utils.decodeFile(file.getPath(), options);
    }

    /**
     * The shown name of an image's mode: its LED label, or the string named after the mode
     * ("HairLossFront"), or else the mode name itself.
     */
    private String getModeLabel(String modeName) {
        for (int i = 0; i < MODE_NAMES.length; i++) {
            if (MODE_NAMES[i].equals(modeName)) {
                return getContext().getString(MODE_LABELS[i]);
            }
        }
        String label = getStringByName(modeName);
        return label != null ? label : modeName;
    }

    /**
     * Rows over mDiagnosisList or mImageList, one row per object, in list order.
     */
    private abstract class JSONListAdapter extends BaseAdapter {
        private final ArrayList<JSONObject> mList;

        JSONListAdapter(ArrayList<JSONObject> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * History rows: a check box for compare, the date, and the subclass's item view.
     */
    private class DiagnosisAdapter extends JSONListAdapter {
        DiagnosisAdapter() {
            super(mDiagnosisList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.customer_diagnosis_row, parent, false);
                ViewGroup container = (ViewGroup) convertView.findViewById(R.id.customer_diagnosis_item);
                container.addView(inflater.inflate(getItemLayoutId(), container, false));
            }
            JSONObject diagnosis = getItem(position);
            setText(convertView, R.id.customer_diagnosis_date, diagnosis.optString("diagnosis_date").replace(' ', '\n'));
            CompoundButton check = (CompoundButton) convertView.findViewById(R.id.customer_diagnosis_check);
            check.setVisibility(isVisibleCompareLayout() ? View.VISIBLE : View.GONE);
            check.setChecked(mCompareSelection.contains(diagnosis));
            View item = ((ViewGroup) convertView.findViewById(R.id.customer_diagnosis_item)).getChildAt(0);
            try {
                decodeItem(item, new JSONArray(diagnosis.getString("diagnosis_data")), getResources().getDimension(R.dimen.customer_item_bullet_range));
            } catch (JSONException e) {
                Log.e(TAG, "getView", e);
            }
            return convertView;
        }
    }

    /**
     * Album cells: thumbnail, mode and date.
     */
    private class ImageAdapter extends JSONListAdapter {
        ImageAdapter() {
            super(mImageList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.customer_image_item, parent, false);
                int[] size = getImageManagementThumbSize();
                View thumb = convertView.findViewById(R.id.customer_image_thumb);
                thumb.getLayoutParams().width = size[0];
                thumb.getLayoutParams().height = size[1];
            }
            JSONObject item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.customer_image_thumb)).setImageBitmap(getThumbnail(item));
            setText(convertView, R.id.customer_image_name, getModeLabel(item.optString("Name")));
            setText(convertView, R.id.customer_image_date, item.optString("DateTime").split(" ")[0]);
            return convertView;
        }
    }
}
