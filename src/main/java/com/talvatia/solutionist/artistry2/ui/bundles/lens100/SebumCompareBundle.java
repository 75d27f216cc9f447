/*
 * Displays a saved sebum measurement for two face zones (U and T) side by side for comparison.
 * setExtra takes two sub-objects from a history record, keyed by getLeftKey and getRightKey, and
 * copies their taken and diagnosis images into the temp directory under flattened names, which the
 * four path getters rebuild. initView wires the two preview views so that a tap toggles each zone
 * between its taken and diagnosis image. The current path is kept in the view tag by
 * refreshCaptureImage. onAnimationEnd and the age-change broadcast refresh the title, the result
 * text and the progress bars from the two stored "Result" values.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SebumCompareBundle extends CompareOneBundle {
    private final static String TAG = "TEST";

    /**
     * Guide image views found inside each preview in initView; they stay null until initView runs.
     */
    protected  View sebumUguideImage =null;
    protected  View sebumTguideImage =null;
    /**
     * Per-zone sub-objects from the last setExtra call. They stay null until then, and every path
     * and result getter reads them.
     */
    private JSONObject mExtraUzone = null;
    private JSONObject mExtraTzone = null;
    /**
     * Preview returned by getPreviewLayout; refreshTitle and showOrgImage(false) compare it by
     * reference with previewU and previewT to pick a zone.
     */
    protected View currentPreview = null;
    protected View previewU = null;
    protected View previewT = null;


    public SebumCompareBundle(Activity activity, JSONObject parent) {
        super(activity, parent);
    }

    protected String getLeftOrgFile() {
        try {
            // Flattens the stored relative path into one temp file name: separators become "_" and
            // "aws::" is removed, so "a/b.jpg" maps to TEMP_DIR + "a_b.jpg". Only a JSONException
            // is caught here; a missing key gives null.
            return Define.TEMP_DIR + mExtraUzone.getString("ImagePath").replace(File.separator, "_").replaceAll("aws::", "");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
            return null;
        }
    }

    protected String getRightOrgFile() {
        try {
            return Define.TEMP_DIR + mExtraTzone.getString("ImagePath").replace(File.separator, "_").replaceAll("aws::", "");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
            return null;
        }
    }

    protected String getLeftDiagFile() {
        try {
            return Define.TEMP_DIR + mExtraUzone.getString("DiagImagePath").replace(File.separator, "_").replaceAll("aws::", "");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
            return null;
        }
    }

    protected String getRightDiagFile() {
        try {
            return Define.TEMP_DIR + mExtraTzone.getString("DiagImagePath").replace(File.separator, "_").replaceAll("aws::", "");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
            return null;
        }
    }

    @Override
    protected boolean hasExtra() {
        return mExtraUzone != null || mExtraTzone != null;
    }

    @Override
    public void setExtra(JSONObject extra, String date) {
        try {
            // Both zone keys must exist; if either is missing, the exception skips the date and
            // every copy below and is only logged.
            mExtraUzone = extra.getJSONObject(getLeftKey());
            mExtraTzone = extra.getJSONObject(getRightKey());
            setDiagnosisDate(date);
            // Each copy runs only if its key is present. The source is the raw relative path under
            // the record's parent folder, and the target is the flattened temp name that the
            // getters rebuild.
            if(mExtraUzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
            if(mExtraUzone.has("DiagImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("DiagImagePath"), getLeftDiagFile());

            if(mExtraTzone.has("ImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
            if(mExtraTzone.has("DiagImagePath"))
                Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("DiagImagePath"), getRightDiagFile());
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * Returns -1 when the key is absent, the value is not an int, or setExtra has not run. The
     * broad catch also absorbs the null-object case.
     */
    private int getSebumUResultValue() {
        try {
            return mExtraUzone.getInt("Result");
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
            return -1;
        }
    }

    private int getSebumTResultValue() {
        try {
            return mExtraTzone.getInt("Result");
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
            return -1;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rv = super.createView(inflater);

        TextView uGuide = (TextView) rv.findViewById(R.id.uzone_guide);
        TextView tGuide = (TextView) rv.findViewById(R.id.tzone_guide);

        // Both labels get the same mode-plus-measure-point text; refreshTitle later replaces them
        // per zone.
        uGuide.setText(getDiagnosisModeName(getActivity()) + " " + this.getString(R.string.MeasurePoint));
        tGuide.setText(getDiagnosisModeName(getActivity()) + " " + this.getString(R.string.MeasurePoint));

        return rv;
    }

	/**
	 * Resets all four bars to 0 without animation; it does nothing until the fragment view exists.
	 */
	protected void initProgress() {
    	View rootView = getView();
    	if(rootView == null)
    		return;
    	
    	((AramProgress)rootView.findViewById(R.id.tzone_ave)).setProgress(0, false);
    	((AramProgress)rootView.findViewById(R.id.tzone_value)).setProgress(0, false);
    	
    	((AramProgress)rootView.findViewById(R.id.uzone_ave)).setProgress(0, false);
    	((AramProgress)rootView.findViewById(R.id.uzone_value)).setProgress(0, false);
	}

	@Override
    public void onReceive(Context arg0, Intent intent) {
        // Refreshes only while resumed, with animation and averages, because the average bars
        // depend on the user's age.
        if (isResumed()) {
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
	public String[] registBroadcastList() {
		// Only age changes are subscribed, since refreshProgress feeds the age into the standard
		// value.
		return new String[]{"ACTION_AGE_CHANGED"};
	}
    
    @Override
    public View getPreviewLayout(){
    	return currentPreview;
    }

    @Override
    public void onAnimationEnd() {
    	decodeAnalysisBottomTitle();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, true);
        refreshTitle();
        refreshImageToggleBtn(isOrgImageShow);

        if (isOrgImageExist()) {
            if (isOrgImageShow) {
                showOrgImage(true);
            } else {
                showDiagImage();
            }
        } else if (CameraData.getInstance().isHistoryMode()) {
            refreshCaptureImage(previewU);
            refreshCaptureImage(previewT);
        }
    }

    @Override
    public boolean isOrgImageExist() {
        try {
            // True only when both zones' originals exist on disk. A null path makes the File
            // constructor throw, which is caught and gives false.
            return new File(getRightOrgFile()).exists() && new File(getLeftOrgFile()).exists();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
    	if (getView() == null ) return;
    	
        try {
            TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_title);
            // Keeps only the first space-separated token, so a date followed by a time shows just
            // the date part.
            String values[] = getDiagnosisDate().split(" ");
            title.setText(values[0]);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    @Override
    public void refreshTitle() {
        // Initialises the previews on first use, because refreshTitle can run before initView has
        // set previewU.
        if(previewU == null)
            initView(getView());

        View rootView = getView();
        TextView UzoneGuide = (TextView) rootView.findViewById(R.id.uzone_guide);
        TextView TzoneGuide = (TextView) rootView.findViewById(R.id.tzone_guide);

        // During a live preview, only the active zone's label changes, and the method returns
        // before the history labels.
        if (CameraData.getInstance().isPreviewVisible()) {
            if(currentPreview == previewU)
                UzoneGuide.setText(R.string.Previewing);
            else
                TzoneGuide.setText(R.string.Previewing);
            
            return;
        }

        // Outside history mode and outside preview, the labels are left as they are.
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("SEB", "hasExtra : " + hasExtra());
            if (hasExtra()) {
                Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
                if (isOrgImageShow) {
                    UzoneGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
                    TzoneGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
                } else {
                    UzoneGuide.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
                    TzoneGuide.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
                }
            } else {
                UzoneGuide.setText(R.string.None);
                TzoneGuide.setText(R.string.None);
            }
        }
    }

    @Override
    protected void showOrgImage() {
    	showOrgImage(true);
    }
    
    /**
     * With bshowBoth false, only the zone matching currentPreview is refreshed. If it matches
     * neither, the path stays null and no image changes.
     */
    protected void showOrgImage(boolean bshowBoth) {
        isOrgImageShow = true;
        
        if(bshowBoth){
	        refreshCaptureImage(previewU, getLeftOrgFile());
	        refreshCaptureImage(previewT, getRightOrgFile());
        }else{
			String path = null; 
			if(currentPreview == previewU){
			    path = getLeftOrgFile();
			}else if(currentPreview == previewT){
				path = getRightOrgFile(); 
			}
			
			if(!TextUtils.isEmpty(path)){
				refreshCaptureImage(currentPreview, path);
			}
        }
        // refreshImageToggleBtn is empty in this class, so only the title refresh has an effect
        // here.
        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshCaptureImage(previewU, getLeftDiagFile());
        refreshCaptureImage(previewT, getRightDiagFile());
        refreshImageToggleBtn(false);
        refreshTitle();
    }

    protected String getLeftZoneName() {
        return getString(R.string.UZone);
    }

    protected String getRightZoneName() {
        return getString(R.string.TZone);
    }

    /**
     * The tag holds the path last shown, written by refreshCaptureImage. An empty tag or a
     * diagnosis path switches to the original, and an original path switches to the diagnosis
     * image. The zone is chosen by reference equality with previewU, and the labels are looked up
     * inside the clicked view.
     */
    protected void switchShowImage(View view) {
        String path = (String) view.getTag();
        TextView UzoneGuide = (TextView) view.findViewById(R.id.uzone_guide);
        TextView TzoneGuide = (TextView) view.findViewById(R.id.tzone_guide);
        
        if (TextUtils.isEmpty(path)) {
        	if(view == previewU){
	            refreshCaptureImage(view, getLeftOrgFile());
	            UzoneGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
        	}else{
	            refreshCaptureImage(view, getRightOrgFile());
                TzoneGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
        	}
        } else {
        	if(view == previewU){
	            if (path.equals(getLeftOrgFile())) {
	                refreshCaptureImage(view, getLeftDiagFile());
	                UzoneGuide.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
	            } else {
	                refreshCaptureImage(view, getLeftOrgFile());
	                UzoneGuide.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
	            }
        	} else {
	            if (path.equals(getRightOrgFile())) {
	                refreshCaptureImage(view, getRightDiagFile());
	                TzoneGuide.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
	            } else {
	                refreshCaptureImage(view, getRightOrgFile());
	                TzoneGuide.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
	            }
        	}
        }
    }

    @Override
    protected void refreshCaptureImage(View view, String path) {
        // Storing the path in the tag is what lets switchShowImage tell which image a preview
        // currently shows.
        super.refreshCaptureImage(view, path);
        view.setTag(path);
    }

    private boolean isExistUOrgImage() {
        File f = new File(getLeftOrgFile());
        if (f.exists()) 
            return true;

        return false;
    }

    private boolean isExistTOrgImage() {
        File f = new File(getRightOrgFile());
        if (f.exists()) 
            return true;

        return false;
    }

    @Override
    public boolean isDiagnosised() {
    	// Counts as diagnosed only when the diagnosis images of both zones are on disk.
    	File leftFile = new File(getLeftDiagFile());
    	if(!leftFile.exists()) return false;
    		
    	File rightFile = new File(getRightDiagFile());
    	if(!rightFile.exists()) return false;
    		
    	return true;
    }
   
   @Override
   protected String getResultTitle()
   {
      // Builds the text from both zone results; a missing result reaches the helper as -1.
      String title = new ResultStringUtil(this.getActivity()).getResultTitleSebum(getSebumUResultValue(), getSebumTResultValue());
   
      return getActivity().getString(R.string.SkinType) +" : " + title;
   }
   
   @Override
   protected void refreshRatingBar() {
	   // This writes the result title into the sub-title TextView; the star rating bar itself is
	   // hidden in initView.
	   if(this.getView() == null)
		   return;
	   
       TextView resultTextView = ((TextView) getView().findViewById(R.id.diagnosis_result_sub_title));
       resultTextView.setText(getResultTitle());
   }

   @Override
   public void refreshProgress(boolean needAnimation, boolean updateAVG) {
       Log.v("PR", "call refreshProgress, this : " + this);
       // Both average bars get the same standard value, derived from mode, age and skin type; the
       // value bars take each zone's own result.
       if (updateAVG) {
           ((AramProgress) getView().findViewById(R.id.tzone_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), needAnimation);
           ((AramProgress) getView().findViewById(R.id.uzone_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), needAnimation);
       }
       ((AramProgress) getView().findViewById(R.id.tzone_value)).setProgress(getSebumTResultValue(), needAnimation);
       ((AramProgress) getView().findViewById(R.id.uzone_value)).setProgress(getSebumUResultValue(), needAnimation);
   }

    @Override
    protected void initView(View rootView) {
        if (rootView == null) return;


        previewU = rootView.findViewById(R.id.uzone_diagnosis_start);
        previewT = rootView.findViewById(R.id.tzone_diagnosis_start);
        sebumUguideImage = previewU.findViewById(R.id.bg_image);
        sebumTguideImage = previewT.findViewById(R.id.bg_image);
        
        // Each listener passes its own preview so that switchShowImage can branch on which zone
        // was tapped.
        previewU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchShowImage(previewU);
            }
        });
        previewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchShowImage(previewT);
            }
        });
        
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.diagnosis_result_star);
        if (ratingBar != null) {
            ratingBar.setVisibility(View.GONE);
        }

        final View toggleRemoteController = rootView.findViewById(R.id.toggle_remote_controller);
        if (toggleRemoteController != null) {
            toggleRemoteController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // The label text is the state: a label reading "on" sends REMOTE_CONTROLLER_ON
                    // and flips to "off", and the reverse.
                    if (tv.getText().toString().equals(getString(R.string.RemoconOn))) {
                        tv.setText(R.string.RemoconOff);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
                    } else {
                        tv.setText(R.string.RemoconOn);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
                    }
                }
            });
        }
    }

    @Override
    public void doResultAnimation() {
    }
    
	@Override
	protected int getLayout() {
		return R.layout.sebum_compare_fragment;
	}
	
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Sebum);
	}
	
	@Override
	protected Method getCurrentModelLevelMethod() {
		// Sebum has no level method or level; the result is judged from the two zone values
		// instead.
		return null;
	}
	
	@Override
	protected int getCurrentModeLevel() { return 0; }
	
	/**
	 * These keys select the zone sub-objects in setExtra.
	 */
	protected String getLeftKey(){
		return "Sebum_U";
	}
	
	protected String getRightKey(){
		return "Sebum_T";
	}

	@Override
	public String getModeName() {
		return "Sebum";
	}
	
	@Override
	public String getMode() {
		return "MODE_SEBUM";
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	protected String getResultStringByStar(int star) {
		ResultStringUtil util = new ResultStringUtil(getActivity());
		return util.getResultBodySebum(getSebumUResultValue(), getSebumTResultValue());
	}

    @Override
    public int getResultIntByStar(int star) {
        // The star argument is ignored, and the case is chosen from the sum and difference of the
        // zones. For U=10 and T=15, the total is 25 and the difference 5, giving 2. For U=60 and
        // T=80, the total is 140 and the difference 20, giving 0. For U=40 and T=100, the
        // difference is 60, giving 1. A total of 50 or 250 also gives 1.
        int totalSebum = getSebumUResultValue()+getSebumTResultValue();
        int diffSebum = Math.abs(getSebumTResultValue() - getSebumUResultValue());
        // Exactly zero total, meaning both zones read 0, yields -1.
        if (totalSebum == 0) {
            return -1;
        } else {
            if (totalSebum >= 0 && totalSebum <= 30) {
                if(diffSebum <= 50)
                    return 2;
                return 1;
            } else if (totalSebum >= 70 && totalSebum <= 200) {
                if(diffSebum <= 50)
                    return 0;
                return 1;
            } else
                return 1;
        }
    }

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void refreshImageToggleBtn(boolean isDiagImage) {
	}

	@Override
	public String getJSONKeyName() {
		return "Sebum";
	}


}
