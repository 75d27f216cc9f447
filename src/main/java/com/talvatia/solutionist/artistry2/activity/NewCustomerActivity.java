/*
 * Shows a form that either registers a new customer or, when a "CUSTOMER_INFO" JSON extra is
 * present, edits and can delete that existing customer. onCreate fills the form from the JSON or
 * from defaults, and onClick drives the gender, skin-type, age and group pickers through dialogs.
 * The picture flow goes from camera or gallery to onActivityResult, which sends images larger than
 * 100x100 to a crop activity and the rest straight to setNewThumbnail. saveUserInfo validates the
 * fields, writes the thumbnail as a JPEG and adds or updates the row through DBHelper. When
 * isPhone() returns false, onAttachedToWindow shrinks the window and starts a timer whose polling
 * switches between two save-button layouts.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.FileManager;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCustomerActivity extends ConnectActivity {
    private final static String TAG = "TEST";

    /**
     * Maps group_id to group_name and is rebuilt by getGroupList; the group picker shows the
     * values and maps the chosen name back to an id.
     */
    private HashMap<String, String> mGroupNames = new HashMap<String, String>();

    /**
     * Group id kept as a string; null, empty or "0" means unassigned, and saveUserInfo parses it
     * with null becoming 0.
     */
    private String mSelectedGroup = null;
    /**
     * Age labels in fixed order: index i stands for age (i+1)*10, so index 2 is stored as 30 by
     * saveUserInfo and read back through the "Age30" resource name in onCreate.
     */
    private String [] mAgeList = null;
    /**
     * Non-null only in edit mode; saveUserInfo uses it to choose between updating and adding, and
     * the delete button reads user_id from it.
     */
    private JSONObject mCustomerInfo = null;

    /**
     * Characters rejected in the name fields; the full name later becomes part of the thumbnail
     * file name in createImageFile.
     */
    private String blockCharacterSet = "*/?\\:\"<>|";
    protected InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text is looked up as a substring of the blocked set, so a typed
            // "?" (source "?") is found and replaced by "", while returning null keeps the input
            // unchanged.
            if (source != null && NewCustomerActivity.this.blockCharacterSet.contains(("" + source)))
                return "";
            return null;
        }
    };

    /**
     * File behind the FileProvider URI from getCaptureFileUri; it is reset to null when creating
     * it fails and is the last fallback in getBitmapFromData.
     */
    private File mImageCaptureFile = null;

    /**
     * Index into Define.SkinTypeResource, set from the saved record, from SharedData for a new
     * customer, or from the skin-type dialog.
     */
    private int mSelectedSkinType = 0;
    /**
     * True stores gender 1 and false stores 0; it also picks the female or male placeholder
     * picture.
     */
    private boolean mIsFemailSelected = true;
    /**
     * Current picture; null means a placeholder is shown and the picture menu offers no remove
     * entry.
     */
    private Bitmap mUserThumbnail = null;
    /**
     * Started only on non-phone devices in onAttachedToWindow and cancelled in onDestroy.
     */
    private Timer mCheckTimer = null;

    /**
     * First on-screen position of the root view, used as the baseline; -1 in the y slot means it
     * has not been recorded yet.
     */
    private int mViewPositionsInit[] = {-1, -1};
    /**
     * Latest on-screen position of the root view, compared against the baseline on each timer
     * tick.
     */
    private int mViewPositions[] = {-1, -1};
    private View mRootView = null;
    private View mMemoView = null;
    /**
     * True while the root view sits away from its baseline position, and read by onAddedRunner to
     * choose which save layout is visible.
     */
    private boolean mIsAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PN", "New!");
        setContentView(R.layout.new_customer_activity);

        mAgeList = new String [] {
            getString(R.string.Age10), getString(R.string.Age20), getString(R.string.Age30),
            getString(R.string.Age40), getString(R.string.Age50), getString(R.string.Age60),
        };
        // Must run before the edit branch, which looks up the group name in mGroupNames.
        getGroupList();

        if (getIntent().hasExtra("CUSTOMER_INFO")) {
            try {
                // Any failure here, such as a missing key or a resource id of 0 from
                // getIdentifier, jumps to the catch, and every field after that point keeps its
                // layout default.
                mCustomerInfo = new JSONObject(getIntent().getStringExtra("CUSTOMER_INFO"));
                findViewById(R.id.btn_delete_user).setVisibility(View.VISIBLE);
                findViewById(R.id.registered_date).setVisibility(View.VISIBLE);

                setText(R.id.registcustomer, R.string.EditCustomerInfo);
                // The date is stored as "yyyy-MM-dd HH:mm:ss" (see saveUserInfo), so splitting on
                // the space keeps only the yyyy-MM-dd part.
                setText(R.id.registered_date, getString(R.string.RegDate) + " : " + mCustomerInfo.getString("registered_date").split(" ")[0]);
                setText(R.id.first_name_view, mCustomerInfo.getString("first_name"));
                setText(R.id.last_name_view, mCustomerInfo.getString("last_name"));

                String age = mCustomerInfo.getString("age");
                // The stored age is turned into a resource name, so "40" resolves to
                // R.string.Age40; only values with a matching AgeNN string display.
                int id = getResources().getIdentifier("Age" + age, "string", getPackageName());
                setText(R.id.age_selector, getString(id));

                mSelectedGroup = mCustomerInfo.getString("group_id");
                Log.v("MOD", "groupId : " + mSelectedGroup);
                // A group id that is missing from the map gives a null name, and the selector is
                // then set to null text.
                if (!TextUtils.isEmpty(mSelectedGroup) && !mSelectedGroup.equals("0")) {
                    String groupName = mGroupNames.get(mSelectedGroup);
                    Log.v("MOD", "mSelectedGroup : " + mSelectedGroup);
                    ((TextView)findViewById(R.id.group_selector)).setText(groupName);
                } else {
                    ((TextView)findViewById(R.id.group_selector)).setText(R.string.UnassignedGroup);
                }
                String imagePath = mCustomerInfo.getString("profile_image_path");
                // The saved photo is loaded only when the path is non-empty and the file still
                // exists; otherwise the gender placeholder is used below.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    Bitmap tempBitmap = Utils.decodeFile(imagePath);
                    if (tempBitmap != null)
                        mUserThumbnail = tempBitmap;
                }
                // Gender "1" means female, matching the value that saveUserInfo writes.
                mIsFemailSelected = "1".equals(mCustomerInfo.getString("gender")) ? true : false;
                findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
                if (mUserThumbnail == null)
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
                else
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(mUserThumbnail);
                setText(R.id.email, mCustomerInfo.getString("email"));
                setText(R.id.memo, mCustomerInfo.getString("memo"));

                mSelectedSkinType = mCustomerInfo.getInt("skin_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // New customer with no groups: the selector shows the "all groups" label and the group
            // picker will not open.
            if (mGroupNames.size() <= 0)
                ((TextView)findViewById(R.id.group_selector)).setText(R.string.AllGroup);

            mSelectedSkinType = SharedData.getInstance().getSkinTypeValue(this);
        }
        // Runs in both modes, so mSelectedSkinType must be a valid index into
        // Define.SkinTypeResource or this throws.
        setText(R.id.skintype_selector, Define.SkinTypeResource[mSelectedSkinType]);

        ((EditText) findViewById(R.id.first_name_view)).setFilters(new InputFilter[]{filter});
        ((EditText) findViewById(R.id.last_name_view)).setFilters(new InputFilter[]{filter});

        // Gives initial focus to the heading view rather than to a text field.
        findViewById(R.id.registcustomer).requestFocus();
    }

    /**
     * Replaces the map's contents with the rows from DBHelper; a row missing group_id or
     * group_name is skipped on its own without stopping the loop.
     */
    protected void getGroupList() {
        JSONArray jsonArray = DBHelper.getGroupList(this);

        mGroupNames.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mGroupNames.put(jsonObject.getString("group_id"), jsonObject.getString("group_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or null target is invalid; otherwise the platform e-mail pattern must match the
     * whole text.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Does nothing if the layout has no view with this id.
     */
    protected void setText(int id, String text) {
        TextView textView = (TextView)findViewById(id);
        if (textView != null)
            textView.setText(text);
    }

    protected void setText(int id, int resId) {
        setText(id, getString(resId));
    }

    /**
     * Handles the clicks for every control on the form, dispatching on the id of the view that was
     * tapped.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_gender: {
                // Flipping gender swaps the placeholder only when no photo is set, so a chosen
                // photo stays visible.
                mIsFemailSelected = !mIsFemailSelected;
                view.setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
                if (mUserThumbnail == null)
                    ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            }
            break;

            case R.id.skintype_selector: {
                // Labels are built in resource order, so the dialog index can be stored directly
                // as the skin-type index.
                final String [] skinType = new String [Define.SkinTypeResource.length];
                for (int i = 0; i < Define.SkinTypeResource.length; i++) {
                    skinType[i] = getString(Define.SkinTypeResource[i]);
                }

                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                        .setItems(skinType, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                mSelectedSkinType = index;
                                ((TextView)findViewById(R.id.skintype_selector)).setText(skinType[mSelectedSkinType]);
                            }
                        }).create());
            }
            break;

            case R.id.age_selector: {
                // Only the label changes; the numeric age is worked out at save time by matching
                // this text against mAgeList.
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                        .setItems(mAgeList, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                ((TextView)findViewById(R.id.age_selector)).setText(mAgeList[index]);
                            }
                        }).create());
            }
            break;

            case R.id.group_selector: {
                // With no groups the tap is ignored.
                if (mGroupNames.size() > 0) {
                    final String [] groupNames = mGroupNames.values().toArray(new String[0]);
                    // Names are sorted alphabetically; a null name would make compareTo throw,
                    // which is caught and treated as equal.
                    Arrays.sort(groupNames, new Comparator<String>() {
                        public int compare(String str1, String str2) {
                            try {
                                return str1.compareTo(str2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        } });
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                            .setItems(groupNames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    AlertDialog dialog2 = (AlertDialog) dialog;
                                    // The adapter holds the sorted array, so the tapped item is
                                    // the shown name; it is mapped back to its id through the
                                    // inverted map.
                                    String groupName = (String)dialog2.getListView().getAdapter().getItem(index);
                                    Map tempMap = invertMap(mGroupNames);
                                    mSelectedGroup = (String)tempMap.get(groupName);
                                    ((TextView)findViewById(R.id.group_selector)).setText(groupName);
                                }
                            }).create());
                }
            }
            break;

            case R.id.btn_close: {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;

            case R.id.btn_delete_user: {
                Log.v("PN", "deletE?");
                // On confirmation, deletes the record by user_id and returns RESULT_OK to the
                // caller even when the delete threw.
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.DeleteProcess)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    DBHelper.deleteUser(NewCustomerActivity.this, mCustomerInfo.getInt("user_id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .create());
            }
            break;

            case R.id.btn_ok: {
                saveUserInfo();
            }
            break;

            case R.id.user_info_picture: {
                // Three entries without a photo and four with one; the existing shift below aligns
                // both menus onto the same case numbers.
                final String [] items;
                if (mUserThumbnail == null)
                    items = new String[] {getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};
                else
                    items = new String[] {getString(R.string.RemovePicture), getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};

                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                // Without a thumbnail there is no "remove" entry, so shift the index
                                if (items.length == 3)
                                    index++;

                                // After the shift: 0 removes the photo, 1 takes a picture, 2 picks
                                // one from storage, and 3 (Cancel) matches no case and only closes
                                // the dialog.
                                switch (index) {
                                    case 0: {
                                        mUserThumbnail = null;
                                        ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
                                    }
                                    break;

                                    case 1: {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // From Android N on, the camera writes to a FileProvider
                                        // URI; earlier versions send no EXTRA_OUTPUT, so the
                                        // camera returns a small bitmap in the "data" extra that
                                        // onActivityResult saves itself.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            mImageCaptureUri = getCaptureFileUri();
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                        }

                                        PackageManager packageManager = getPackageManager();
                                        // The camera is launched only if some app can handle the
                                        // capture intent.
                                        if (intent.resolveActivity(packageManager) != null) {
                                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                                        }
                                    }
                                    break;

                                    case 2: {
                                        checkExternalStorage();
                                    }
                                    break;
                                }
                            }
                        }).create());
            }
            break;
        }
    }

    /**
     * Request codes that onActivityResult switches on; capture and gallery share one handling
     * branch.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 1;
    private static final int REQUEST_IMAGE_CROP = 2;
    /**
     * Set just before a camera launch on N and later, then cleared by moveSelectPhoto or by
     * onActivityResult once read, so a gallery result is not mistaken for a camera one.
     */
    private Uri mImageCaptureUri;
    /**
     * The authority packageName + ".provider" has to match a FileProvider declared for the app;
     * only IOException is caught, in which case this returns null and clears mImageCaptureFile.
     */
    private Uri getCaptureFileUri() {
        Uri uri = null;
        try {
            mImageCaptureFile = createCaptureFile();
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mImageCaptureFile);
        } catch(IOException e){
            e.printStackTrace();
            mImageCaptureFile = null;
        }
        Log.v("USER", "getCaptureFileUri:" + uri);
        return uri;
    }

    /**
     * Builds a path only and creates nothing on disk; the name is the current time in milliseconds
     * plus ".jpg", e.g. 1500000000000.jpg.
     */
    private File createCaptureFile() throws IOException {
        String imgFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File image = new File(Define.MAIN_ROOT.getAbsolutePath() + imgFileName);
        return image;
    }

    /**
     * Pre-N crop: passes a file URI and asks for a 1:1 crop scaled to 100x100, with "return-data"
     * so the result comes back as a bitmap extra.
     */
    private void cropImage(String path) {
        Uri uri = Uri.fromFile(new File(path));

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_IMAGE_CROP);
    }

    /**
     * N and later crop: returns without cropping if no activity handles the crop action, leaving
     * the thumbnail unchanged. Read and write grants go to the camera package and to the first
     * matching crop activity for both the source and a new output URI.
     */
    public void cropImage(Uri mImageCaptureUri) {
        this.grantUriPermission("com.android.camera", mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageCaptureUri, "image/*");

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);

        if (resInfoList.size() == 0)
            return;

        this.grantUriPermission( resInfoList.get(0).activityInfo.packageName, mImageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);

        Uri outStorage = getCaptureFileUri();

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outStorage);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Intent listIntent = new Intent(intent);

        ResolveInfo res = resInfoList.get(0);

        listIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        listIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        this.grantUriPermission(res.activityInfo.packageName, outStorage, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Pinning the intent to the first resolved activity makes sure the package that received
        // the URI grants is the one that runs.
        listIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        startActivityForResult(listIntent, REQUEST_IMAGE_CROP);
    }

    /**
     * Produces USER_THUMBNAIL_DIR + URL-encoded name + "_" + yyyyMMdd_HHmmss + ".jpg"; for the
     * name "A B" the encoded part is "A+B", and the timestamp keeps each save's file name
     * distinct.
     */
    private String createImageFile(String name) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        final String thumbImagePath = Define.USER_THUMBNAIL_DIR + URLEncoder.encode(name + "_" + timeStamp) + ".jpg";
        return thumbImagePath;
    }

    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    private final int PERMISSION_REQ = 1000;
    /**
     * Returns true only when both the coarse-location and the camera permissions are granted.
     */
    public boolean checkExternalStoragePermission() {
        int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);

        return hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED ? true : false;
    }
    public void checkExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            moveSelectPhoto();
        } else {
            moveSelectPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moveSelectPhoto();
                }
            }
            break;
        }
    }

    /**
     * KitKat and later use ACTION_OPEN_DOCUMENT with a persistable grant, and older versions use
     * ACTION_GET_CONTENT, both aimed at external images.
     */
    public void moveSelectPhoto() {
        Intent intent ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // Clears any pending camera URI so that the N+ branch in onActivityResult takes the picked
        // image from data.getData().
        mImageCaptureUri = null;

        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                case REQUEST_IMAGE_FROM_GALLERY:
                {
                    Log.v("USER", "onActivityResult");
                    Uri uri;
                    // On N and later a stored camera URI takes priority and is consumed once; with
                    // none stored the result came from the picker.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = mImageCaptureUri;
                        if (uri != null)
                            mImageCaptureUri = null;
                        else
                            uri = data.getData();
                    } else {
                        // Before N, a camera result carries no URI, so its "data" bitmap is
                        // written to TEMP_DIR as millis.jpg and that file's URI is used from here
                        // on.
                        uri = data.getData();
                        if (uri == null) {
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            try {
                                File newBitmap = new File(Define.TEMP_DIR + (String.valueOf(System.currentTimeMillis()) + ".jpg"));
                                FileOutputStream out = new FileOutputStream(newBitmap);
                                try {
                                    out.write(Utils.getBitmapToByteArray(bitmap));
                                    out.flush();
                                } finally {
                                    out.close();
                                }
                                uri = Uri.fromFile(newBitmap);
                            }catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Neither path produced a URI, so the user sees a short toast and nothing
                    // changes.
                    if (uri == null) {
                        Toast.makeText(this, "uri 없는 참조", Toast.LENGTH_SHORT).show();
                    } else {
                        // Tries the MediaStore DATA column first, then Utils.getUriToPath; the
                        // path is only used on the pre-N branch.
                        String imagePath = getPath(uri);
                        if(imagePath == null) {
                            try {
                                imagePath = Utils.getUriToPath(this, uri);
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // An image is used directly only if both sides are at most 100 pixels:
                        // 100x80 is kept as is, while 101x50 goes to the crop activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (getImageWidthAndHeight(uri, DIRECTION.WIDTH) <= 100 && getImageWidthAndHeight(uri, DIRECTION.HEIGHT) <= 100)
                                setNewThumbnail(uri);
                            else
                                cropImage(uri);
                        } else {
                            // Pre-N measures by reading bounds from the file path; an empty path
                            // means no picture change at all.
                            if (!TextUtils.isEmpty(imagePath)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                {
                                    options.inJustDecodeBounds = true;
                                }
                                Utils.decodeFile(imagePath, options);
                                if (options.outHeight <= 100 && options.outWidth <= 100)
                                    setNewThumbnail(imagePath);
                                else
                                    cropImage(imagePath);
                            }
                        }
                    }
                }
                break;

                // Prefers a URI returned by the crop activity and otherwise builds a bitmap from
                // the extras; a null data intent leaves the picture as it was.
                case REQUEST_IMAGE_CROP:
                {
                    Log.v("USER", "REQUEST_IMAGE_CROP data : " + data);
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (data.getData() != null)
                            setNewThumbnail(data.getData());
                        else if (extras != null) {
                            Bitmap bitmap = getBitmapFromData(data);
                            if (bitmap != null)
                                setNewThumbnail(bitmap);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads only the image header through the content resolver; each call opens and decodes the
     * stream again, so the size check above reads it twice.
     */
    private int getImageWidthAndHeight(Uri uri, DIRECTION dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        {
            options.inJustDecodeBounds = true;
        }
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        if(dir == DIRECTION.WIDTH)
            return options.outWidth;
        else
            return options.outHeight;
    }

    /**
     * Tries sources in order: on N and later the data URI stream or the "data" extra, before N the
     * URI's file path, then the "data" extra, and last the most recent capture file.
     */
    private Bitmap getBitmapFromData(Intent data) {
        Bitmap bitmap = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if(data.getData() != null) {
                    Uri uri = data.getData();
                    InputStream is = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(is);
                } else {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(data.getData() != null) {
                Uri uri = data.getData();
                if(uri != null) bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        }

        if(bitmap == null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.get("data") != null) {
                try {
                    bitmap = (Bitmap) extras.get("data");
                    if(bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }
                } catch (Exception e) {

                }
            }
        }

        if(bitmap == null) {
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", mImageCaptureFile);
            if (photoURI != null)
                bitmap = BitmapFactory.decodeFile(photoURI.getPath());
        }

        return bitmap;
    }

    /**
     * Resets the view to the placeholder, then decodes the file; if decoding returns null,
     * mUserThumbnail ends up null.
     */
    private void setNewThumbnail(String imagePath) {
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }
        mUserThumbnail = Utils.decodeFile(imagePath);
        imageView.setImageBitmap(mUserThumbnail);
    }

    /**
     * On N and later the bitmap is read through the content resolver and before N from the URI's
     * file path; on failure the placeholder set above stays and mUserThumbnail remains null.
     */
    private void setNewThumbnail(Uri uri) {
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }

        Bitmap tempBitmap = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                InputStream is = getContentResolver().openInputStream(uri);
                tempBitmap = BitmapFactory.decodeStream(is);
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if(uri != null) {
            tempBitmap = BitmapFactory.decodeFile(uri.getPath());
        }
        if( tempBitmap != null )
        {
            mUserThumbnail = tempBitmap;
            imageView.setImageBitmap(mUserThumbnail);
        }
    }

    /**
     * Puts an already decoded bitmap, such as one from the crop result extras, in place as the
     * current picture.
     */
    private void setNewThumbnail(Bitmap bitmap) {
        ImageView imageView = (ImageView)findViewById(R.id.user_info_picture);
        if (mUserThumbnail != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
            mUserThumbnail = null;
        }
        mUserThumbnail = bitmap;
        imageView.setImageBitmap(mUserThumbnail);
    }

    /**
     * Queries the MediaStore DATA column through an activity-managed cursor; it returns null when
     * there is no cursor, no first row or the column is missing.
     */
    public String getPath(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            if(cursor == null) {
                return null;
            } else {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void saveUserInfo() {
        final EditText nameEditText = (EditText)findViewById(R.id.first_name_view);
        final EditText companyEditText = (EditText)findViewById(R.id.last_name_view);
        final EditText emailEditText = (EditText)findViewById(R.id.email);
        final EditText memoEditText = (EditText)findViewById(R.id.memo);
        final TextView ageTextView = (TextView)findViewById(R.id.age_selector);

        final String first_name = nameEditText.getText().toString();
        final String last_name = companyEditText.getText().toString();
        final String email = emailEditText.getText().toString();
        final String memo = memoEditText.getText().toString();

        final String age = ageTextView.getText().toString();

        // Defaults to 10 when the label matches no entry; a match at index 3 gives (3+1)*10 = 40.
        int intAge = 10;
        for (int i = 0; i < mAgeList.length; i++) {
            if (age.equals(mAgeList[i]))
                intAge = (i+1)*10;
        }

        final int gender = mIsFemailSelected ? 1 : 0;

        // Both names are required; a dialog is shown and nothing is saved.
        if (TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name)) {
            AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                    .setMessage(R.string.PleaseInputInfo)
                    .setNeutralButton(R.string.OK, null)
                    .create());
            return;
        }

        // E-mail is optional, but if given it must be valid; closing the dialog moves focus to the
        // e-mail field.
        if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
            AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                    .setMessage(R.string.InvalidEmailAddr)
                    .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((EditText)findViewById(R.id.email)).requestFocus();
                        }
                    })
                    .create());
            return;
        }

        int groupId = (mSelectedGroup != null) ? Integer.parseInt(mSelectedGroup) : 0;

        final String fullName = first_name + " " + last_name;
        final String memoText = "";
        String thumbImagePath = null;
        // A new timestamped JPEG is written on each save while a photo is set, and its path is
        // what goes to the database; with no photo the path is stored as "".
        if (mUserThumbnail != null) {
            thumbImagePath = createImageFile(fullName);

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(thumbImagePath);
                mUserThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long result = -1;
        // The same "yyyy-MM-dd HH:mm:ss" format that onCreate splits on the space to show the
        // date.
        String regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        if (mCustomerInfo != null) {
            File oldImageDir = null;
            String Name = null;

            try {
                Name = mCustomerInfo.getString("name");
                oldImageDir = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the full name changed, the user's image folder is copied and deleted only if
            // the old and new folder paths differ; both are built from USER_IMAGE_DIR plus
            // user_id.
            if (!Name.equals(fullName)) {
                try {
                    String strDate = regDate;
                    String strDate2 = strDate.replaceAll("-", "");
                    String strDate3 = strDate2.replaceAll(":", "");
                    char charY = ' ';
                    char charX = '_';
                    String strDate4 = strDate3.replace(charY, charX);
                    File newImageDir = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
                    if (!newImageDir.equals(oldImageDir)) {
                        FileManager.copyFolder(oldImageDir,newImageDir);
                        FileManager.deleteDir(oldImageDir, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Log.v("MEMO", "memo : " + memo);
                // In edit mode the outcome of saving is the value returned by updateUserInfo.
                result = DBHelper.updateUserInfo(this, mCustomerInfo.getInt("user_id"), TextUtils.isEmpty(thumbImagePath) ? "" : thumbImagePath, first_name, last_name, fullName, intAge, gender != 0 ? 1 : 0, TextUtils.isEmpty(email) ? "" : email, TextUtils.isEmpty(memo) ? "" : memo, groupId, memoText, mSelectedSkinType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The id returned by addUser decides whether the activity finishes; the same values
            // are then written again through updateUserInfo under that id.
            int user_id = (int)(result = DBHelper.addUser(this, TextUtils.isEmpty(thumbImagePath) ? "" : thumbImagePath, first_name, last_name, fullName, intAge, gender, TextUtils.isEmpty(email) ? "" : email, TextUtils.isEmpty(memo) ? "" : memo, groupId, memoText, mSelectedSkinType, regDate));
            {
                Log.e("TAG", "userInfo:" + DBHelper.getUser(this, user_id));
            }
            DBHelper.updateUserInfo(this, user_id, TextUtils.isEmpty(thumbImagePath) ? "" : thumbImagePath, first_name, last_name, fullName, intAge, gender, TextUtils.isEmpty(email) ? "" : email, TextUtils.isEmpty(memo) ? "" : memo, groupId, memoText, mSelectedSkinType);
        }

        // A negative result keeps the form open with no message shown.
        if (result >= 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the polling task from touching views after the activity is
        // gone.
        super.onDestroy();
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, and the downtopout exit animation is applied
        // after super.finish().
        hideKeyboard();

        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On non-phone devices the window becomes 70% wide and 60% high, anchored at the top; a
        // 1280x800 display gives 896x480.
        if (!isPhone()) {
            WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            final int width = (int)(display.getWidth() * 0.7);
            final int height = (int)(display.getHeight() * 0.6);

            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = width;
            layoutParams.height = height;
            getWindowManager().updateViewLayout(decorView, layoutParams);

            // Guarded so that repeated attach calls create only one timer.
            if (mCheckTimer == null) {
                mRootView = findViewById(R.id.new_customer_activity);
                mMemoView = findViewById(R.id.memo);

                // Poll the root view position to detect when the soft keyboard shifts the layout
                mCheckTimer = new Timer();
                // Runs on the timer thread every 10 ms after a 10 ms delay and starts comparing
                // once the memo view has a height. If the baseline y is 120 and the current y is
                // 40, the difference is 80, so mIsAdded becomes true; matching positions set it
                // back to false.
                mCheckTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mMemoView.getHeight() > 0) {
                            if (mViewPositionsInit[1] == -1)
                                mRootView.getLocationOnScreen(mViewPositionsInit);

                            mRootView.getLocationOnScreen(mViewPositions);
                            if (mViewPositionsInit[1] - mViewPositions[1] != 0) {
                                if (!mIsAdded)
                                    mIsAdded = true;
                            } else {
                                if (mIsAdded)
                                    mIsAdded = false;
                            }

                            // Called on every tick, so the button layouts are refreshed even when
                            // the state did not change.
                            onAddedRunner();
                        }
                    }
                }, 10, 10);
            }
        }
    }

    /**
     * Posts to the UI thread because the timer task runs elsewhere; it shows one save layout and
     * hides the other, and INVISIBLE keeps the hidden one's space in the layout.
     */
    protected void onAddedRunner()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsAdded) {
                    findViewById(R.id.btn_save_temp_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_save_original_layout).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.btn_save_temp_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_save_original_layout).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Picks which dimension getImageWidthAndHeight returns.
     */
    private enum DIRECTION {
        WIDTH,
        HEIGHT
    }
}
