package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.Frag;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One side of a comparison: a past result of one mode, read from its saved JSON entry (the extra)
 * rather than from SharedData, because the two sides of a CompareBundle share the same mode. The
 * entry's images are copied into TEMP_DIR under a name made from their stored path, so the sides
 * never overwrite each other. Subclasses supply the mode identifiers and the level lookup.
 */
public abstract class CompareOneBundle extends Frag {
	private static final String TAG = "CompareOneBundle";

	private JSONObject mCustomerInfo = null;
	private JSONObject mExtra = null;
	private String mDiagnosisDate = null;
	private View mView = null;

	protected boolean isOrgImageShow = false;

	/**
	 * @param activity the compare screen
	 * @param customerInfo the customer whose folder holds the stored images ("user_id")
	 */
	public CompareOneBundle(Activity activity, JSONObject customerInfo) {
		super(activity);
		mCustomerInfo = customerInfo;
		// As for DiagnosisBundle, phones build the view later, when its page is first shown.
		if (!WakeLockActivity.isPhone(getActivity())) {
			createView(activity.getLayoutInflater());
		}
	}

	public abstract ArrayList<String> getOrgFileNames();

	public abstract ArrayList<String> getDIagFileNames();

	public abstract String getJSONKeyName();

	public abstract String getModeName();

	public abstract String getDiagnosisModeName(Context context);

	public abstract String getMode();

	public abstract String get3DFileName();

	/**
	 * Static SkinDefineData lookup taking (result, skin type) and returning the level 1 to 5, or
	 * null when the mode has none.
	 */
	protected abstract Method getCurrentModelLevelMethod();

	/**
	 * Sets the saved entry of this side and the date of the diagnosis it belongs to, hands on its
	 * "ExValue", and copies the entry's images from the customer folder to getOrgFileName() and
	 * getDiagFileName(). An image stored on AWS ("aws::") is not in the customer folder;
	 * CompareActivity downloads it to the same TEMP_DIR name beforehand, and the failed copy leaves
	 * it in place.
	 */
	public void setExtra(JSONObject extra, String date) {
		mExtra = extra;
		setDiagnosisDate(date);
		try {
			if (mExtra.has("ExValue"))
				setExternResultValue(mExtra.getDouble("ExValue"));
			if (mExtra.has("ImagePath"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtra.getString("ImagePath"), getOrgFileName());
			if (mExtra.has("DiagImagePath"))
				Utils.fileCopy(getParentFromExtra() + "/" + mExtra.getString("DiagImagePath"), getDiagFileName());
		} catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}

	protected JSONObject getExtra() {
		return mExtra;
	}

	protected boolean hasExtra() {
		return mExtra != null;
	}

	public void setDiagnosisDate(String date) {
		mDiagnosisDate = date;
	}

	public String getDiagnosisDate() {
		return mDiagnosisDate;
	}

	/**
	 * The customer's image folder, USER_IMAGE_DIR plus the user id, which the stored paths are
	 * relative to. Null when the customer info has no readable user_id.
	 */
	protected File getParentFromExtra() {
		try {
			return new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
		} catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
		return null;
	}

	/**
	 * getTempFile of the stored path of the given key; null without an entry or key.
	 */
	private String getTempFileName(String key) {
		if (mExtra == null || !mExtra.has(key))
			return null;
		return getTempFile(mExtra.optString(key));
	}

	/**
	 * TEMP_DIR plus a stored image path with separators turned into "_" and "aws::" removed, e.g.
	 * "aws::3/2019_01_02/Pore.jpg" becomes TEMP_DIR + "3_2019_01_02_Pore.jpg" (the name
	 * AWSDownloadService gives a compare download).
	 */
	public static String getTempFile(String storedPath) {
		return Define.TEMP_DIR + storedPath.replace(File.separator, "_").replaceAll("aws::", "");
	}

	public String getOrgFileName() {
		return getTempFileName("ImagePath");
	}

	public String getDiagFileName() {
		return getTempFileName("DiagImagePath");
	}

	/**
	 * The saved "Result", or 0 (no result) without one.
	 */
	public int getResultValue() {
		if (mExtra == null)
			return 0;
		return mExtra.optInt("Result", 0);
	}

	/**
	 * Receives the saved "ExValue" (see setExtra). The base page shows no such value, so it keeps
	 * nothing; a mode that shows it overrides this (Thickness keeps its millimetres).
	 */
	protected void setExternResultValue(double value) {
	}

	public String getLenseType() {
		return "100";
	}

	/**
	 * The level 1 to 5 of the result, from getCurrentModelLevelMethod() with the current skin type;
	 * 0 when the mode has no lookup or the lookup fails.
	 */
	protected int getCurrentModeLevel() {
		Method method = getCurrentModelLevelMethod();
		if (method == null)
			return 0;
		try {
			return (Integer) method.invoke(null, getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
		}
		return 0;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Inflates getLayout() once and binds it with initView. Later calls return the same view.
	 */
	public View createView(LayoutInflater inflater) {
		if (mView == null) {
			mView = inflater.inflate(getLayout(), null);
			initView(mView);
		}
		return mView;
	}

	protected int getLayout() {
		return R.layout.compare_one_bundle;
	}

	/**
	 * The toggle button switches between the taken and the analysed image.
	 */
	protected void initView(View parent) {
		View toggleImgBtn = parent.findViewById(R.id.toggle_img_btn);
		if (toggleImgBtn != null) {
			toggleImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOrgImageShow) {
						showDiagImage();
					} else {
						showOrgImage();
					}
				}
			});
		}
	}

	public View getPreviewLayout() {
		View parent = getView();
		if (parent == null)
			return null;
		return parent.findViewById(R.id.diagnosis_start);
	}

	/**
	 * Shows the stored images and the whole result once the page is in place.
	 */
	public void onAnimationEnd() {
		if (getView() == null)
			return;

		if (isOrgImageExist()) {
			if (isOrgImageShow || !isDiagnosised()) {
				showOrgImage();
			} else {
				showDiagImage();
			}
		} else {
			refreshCaptureImage(getView());
			refreshImageToggleBtn(false);
		}

		refreshTitle();
		decodeAnalysisBottomTitle();
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// CompareActivity refreshes only resumed pages when the age or skin type is chosen, so a
		// page catches up here.
		refreshAgeSkinType();
	}

	/**
	 * Redraws what depends on the age and skin type: the bars, the stars and the texts.
	 */
	public void refreshAgeSkinType() {
		if (getView() == null)
			return;
		refreshProgress(true, true);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
	}

	/**
	 * The date of the diagnosis (up to its first space) and which of its images is shown.
	 */
	@Override
	public void refreshTitle() {
		View parent = getView();
		if (parent == null)
			return;
		TextView state = (TextView) parent.findViewById(R.id.diagnosis_state);
		if (state == null)
			return;

		if (hasExtra()) {
			String date = "";
			if (!TextUtils.isEmpty(getDiagnosisDate())) {
				date = getDiagnosisDate().split(" ")[0];
			}
			state.setText(date + " " + getString(isOrgImageShow ? R.string.TakenImage : R.string.DiagnosisImage));
		} else {
			state.setText(R.string.None);
		}
	}

	protected void decodeAnalysisBottomTitle() {
		if (getView() == null)
			return;
		TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_title);
		if (title != null) {
			title.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.Results));
		}
	}

	public void doResultAnimation() {
		if (getView() == null)
			return;
		RatingBar star = (RatingBar) getView().findViewById(R.id.diagnosis_result_star);
		if (star != null) {
			star.setRating(getCurrentModeLevel());
		}
	}

	protected String getResultTitle() {
		return new ResultStringUtil(getActivity()).getResultTitle(getMode(), getResultValue(), Integer.parseInt(getLenseType()),
				SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

	protected void refreshRatingBar() {
		if (getView() == null)
			return;
		TextView subTitle = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
		if (subTitle != null) {
			subTitle.setText(getResultTitle());
		}
	}

	protected String getResultStringByStar(int star) {
		return new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()),
				SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

	/**
	 * Star levels 1-2 give 0, 3 gives 1 and 4-5 give 2, as in DiagnosisBundle; anything else -1.
	 */
	public int getResultIntByStar(int star) {
		switch (star) {
			case 1:
			case 2:
				return 0;

			case 3:
				return 1;

			case 4:
			case 5:
				return 2;
		}
		return -1;
	}

	/**
	 * The description of the current level. Below level 1 it is hidden but keeps its space.
	 */
	protected void refreshResultDescription() {
		if (getView() == null)
			return;
		TextView text = (TextView) getView().findViewById(R.id.diagnosis_result_text);
		if (text == null)
			return;
		try {
			int level = getCurrentModeLevel();
			text.setText(getResultStringByStar(level));
			text.setVisibility(level >= 1 ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * The average bar shows the standard value for this mode, age and skin type, the value bar the
	 * stored result.
	 */
	public void refreshProgress(boolean isAnimation, boolean isResetAve) {
		if (getView() == null)
			return;
		if (isResetAve) {
			int ave = SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(),
					SharedData.getInstance().getSkinTypeValue(getActivity()));
			((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(ave, isAnimation);
		}
		((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(getResultValue(), isAnimation);
	}

	protected void showOrgImage() {
		isOrgImageShow = true;
		// The toggle offers the analysed image only when there is one.
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
		refreshCaptureImage(getView(), getOrgFileName());
	}

	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFileName());
	}

	/**
	 * Labels the toggle with the image it switches to, and enables it only when the analysed image
	 * exists.
	 */
	protected void refreshImageToggleBtn(boolean isOrgImage) {
		if (getView() == null)
			return;
		TextView toggleImgBtn = (TextView) getView().findViewById(R.id.toggle_img_btn);
		if (toggleImgBtn == null)
			return;
		toggleImgBtn.setText(isOrgImage ? R.string.ShowDiagnosisPhoto : R.string.ShowTakenPhoto);
		String diagFileName = getDiagFileName();
		toggleImgBtn.setEnabled(diagFileName != null && new File(diagFileName).exists());
	}

	protected void refreshCaptureImage(View parent) {
		refreshCaptureImage(parent, null);
	}

	/**
	 * Shows the image file in the parent's captured_image, hiding the parent's bg_image, or the
	 * empty image when the path is null or the file is missing.
	 */
	protected void refreshCaptureImage(View parent, String imgPath) {
		if (parent == null)
			return;
		ImageView captured = (ImageView) parent.findViewById(R.id.captured_image);
		View bgImg = parent.findViewById(R.id.bg_image);
		if (captured == null)
			return;

		if (imgPath != null && new File(imgPath).exists()) {
			captured.setImageBitmap(Utils.decodeFile(imgPath));
			captured.setBackgroundColor(Color.GRAY);
			if (bgImg != null) {
				bgImg.setVisibility(View.INVISIBLE);
			}
		} else {
			captured.setImageResource(R.drawable.empty_img);
		}
		captured.setVisibility(View.VISIBLE);
	}

	public boolean isOrgImageExist() {
		String orgFileName = getOrgFileName();
		return orgFileName != null && new File(orgFileName).exists();
	}

	/**
	 * True when both the analysed and the taken image exist.
	 */
	public boolean isDiagnosised() {
		String diagFileName = getDiagFileName();
		return diagFileName != null && new File(diagFileName).exists() && isOrgImageExist();
	}
}
