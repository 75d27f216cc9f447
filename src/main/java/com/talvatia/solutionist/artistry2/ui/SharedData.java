/*
 * Holds diagnosis state shared across screens through the instance that getInstance creates on
 * first use. Measured results sit in a map keyed by MODE_* strings, external results in a map that
 * drops values at or below zero, and chosen sample indexes in a map of strings. Age, gender and
 * current mode are static fields, so every instance shares them, including instances built with
 * the public constructor. Typed getters read the maps with defaults of 0 or null, and the
 * hair-loss methods split one packed integer into a class score and a compare index.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.HashMap;

public class SharedData {

	public static enum AppMode {
		SOLUTIONIST, WIZARD
	}
	
	private static SharedData mInstance;
	/**
	 * Because this is static, the value is shared by all instances; getInstance and resetAllResult
	 * set it to 10.
	 */
	private static Integer userAgeValue = 0;
	private static String currentMode = null;
	private static String userGender = null;
	private HashMap<String, Object> mResultValues = new HashMap<String, Object>();
	private HashMap<String, Double> mExternResultValues = new HashMap<String, Double>();
	private HashMap<String, String> mSelectedIndex = new HashMap<String, String>();
	private int mSkinTypeValue = -1;
	private double mThicknessCal = 0f;
	private AppMode mAppMode = AppMode.SOLUTIONIST;
	private String mName = null;
	
	public void resetAllResult()
	{
		// Only the main results map is cleared; external results, selected indexes, thickness, app
		// mode, name and current mode keep their values. Skin type goes back to -1, so
		// getSkinTypeValue falls back to the stored preference.
		mResultValues.clear();
		userAgeValue = 10;
		userGender = "gender_female";
		Log.v("XX", "userGender : " + userGender);
		mSkinTypeValue = -1;
		
	}
	
	public boolean hasDiagnosisData()
	{
		Log.v("RE", "mResultValues.isEmpty() : " + mResultValues.isEmpty());
		// An empty map returns false. Every key other than MODE_QUESTION must hold an Integer,
		// because any other type makes the cast throw.
		for(String key : mResultValues.keySet()) {
			// a questionnaire result always counts as diagnosis data
			if(key.equals("MODE_QUESTION")) return true;
			if((Integer)mResultValues.get(key) != 0) {
				return true;
			}
			Log.v("RE", "key : " + key + ", value : " + mResultValues.get(key));
		}
		return false;
	}

	public Object getResultValue(String key)
	{
		return mResultValues.get(key);
	}
	
	public int getResultValueInt(String key)
	{
		// An absent key gives 0; a stored value that is not an Integer makes the cast throw.
		return (mResultValues.get(key) != null)?(Integer)mResultValues.get(key) : 0;
	}
	
	public double getExternResultValue(String key)
	{
		Double value = mExternResultValues.get(key);
		if(value == null) return 0;
		return value;
	}
	
	public void setExternResultValue(String key, double value)
	{
		Log.v("PK", "setExternResultValue, key : " + key + ", value : " + value);
		// A zero or negative value removes the key, so getExternResultValue returns 0 for it
		// either way.
		if(value <= 0)
			mExternResultValues.remove(key);
		else
			mExternResultValues.put(key, value);
	}
	
	public String getSelectedIndex(String key)
	{
		return mSelectedIndex.get(key);
	}
	
	public void setSelectedIndex(String key, String value)
	{
		mSelectedIndex.put(key, value);
	}
	
	public void setResultValue(String key, Object value)
	{
		Log.v("PK", "setResultValue, key : " + key + ", value : " + value);
		// A null value removes the key, so getResultValue returns null for it and
		// getResultValueInt returns 0.
		if(value == null)
			mResultValues.remove(key);
		else
			mResultValues.put(key, value);
	}
	
	public void setSebumTResultValue(int value) {
		setResultValue("MODE_SEBUM_T", value);
	}
	public void setSebumUResultValue(int value) {
		setResultValue("MODE_SEBUM_U", value);
	}
	
	public void setHydrationResultValue(Object value) {
		setResultValue("MODE_HYDRATION", value);
	}
	
	public void setElasticityResultValue(Object value) {
		setResultValue("MODE_ELASTICITY", value);
	}
	
	public void setPoreResultValue(Object value) {
		setResultValue("MODE_PORE", value);
	}
	
	public void setMelaninResultValue(Object value) {
		setResultValue("MODE_MELANIN", value);
	}
	
	public void setRadianceResultValue(Object value) {
		setResultValue("MODE_RADIANCE", value);
	}
	
	public void setAcneResultValue(Object value) {
		// The acne result is stored under MODE_TROUBLE.
		setResultValue("MODE_TROUBLE", value);
	}
	
	public void setWrinkleResultValue(Object value) {
		setResultValue("MODE_WRINKLE", value);
	}
	
	public void setSensitivityResultValue(Object value) {
		setResultValue("MODE_SENSITIVITY", value);
	}
	
	public static SharedData getInstance()
	{
		// Without synchronization, the first call creates the instance and sets the default age
		// and gender; later calls return that same object.
		if(mInstance == null) 
		{
			mInstance = new SharedData();
			userAgeValue = 10;
			userGender = "gender_female";
			Log.v("XX", "userGender : " + userGender);
		}
		
		return mInstance;
		
	} 
	
	public SharedData()
	{

	}
	
	public String getCurrentMode() {
		return currentMode;
	}
	
	public void setCurrentMode(String value) {
		currentMode = value;
	}
	
	public String currentMode()
	{
		return currentMode;
	}
	
	public String getUserGender() {
		return userGender;
	}
	
	public void setUserGender(String value) {
		Log.v("XX", "setUserGender, value : " + value);
		userGender = value;
	}
	
	public int getSkinTypeValue(Context context)
	{
		Log.v("SKIN", "skinType : " + mSkinTypeValue + ", ret : " + LitePreference.getInt(context, "SKIN_TYPE", 0));
		// -1 means no skin type has been set in this instance, so the SKIN_TYPE preference is
		// read, defaulting to 0.
		if(mSkinTypeValue == -1) {
			return LitePreference.getInt(context, "SKIN_TYPE", 0);
		}
		return mSkinTypeValue;
	}
	
	public void setSkinTypeValue(int type)
	{
		mSkinTypeValue = type;
	}
	
	public int getAgeValue()
	{
		return userAgeValue;
	}
	
	public void setAgeValue(int age)
	{
		userAgeValue = age;
	}
	
	public Integer ageValue()
	{		
		return userAgeValue;
	}
	
	public void setThicknessCal(double th)
	{
		mThicknessCal = th;
	}
	
	public double getThicknessCal()
	{
		return mThicknessCal;
	}

	public void setAppMode(AppMode mode)
	{
		mAppMode = mode;
	}
	
	public AppMode getAppMode()
	{
		return mAppMode;
	}

	public int getHairLossResultValue() {
		HairConverter c = new HairConverter();
		
		// Only the part below 1000 is used: 2035 gives 35.
		int value = getResultValueInt("MODE_HAIR_LOSS");
		int res = value % 1000;
		return c.getHairLossClassScore(c.getHairLossClassRevertScore(res));
	}

	public int getHairDensityValue() {
		return getResultValueInt("MODE_HAIR_DENSITY");
	}
	
	public int getHairDensityExtResultValue()
	{
		return (int)getExternResultValue("MODE_HAIR_DENSITY");
	}
	
	public int getScalpStatus() {
		return getResultValueInt("MODE_HAIR_SCALP_STATUS");
	}

	public int getKeratinOfScalpResultValue() {
		return getResultValueInt("MODE_HAIR_KERATIN_OF_SCALP");
	}

	public int getExposureOfScalpResultValue() {
		return getResultValueInt("MODE_HAIR_EXPOSURE_OF_SCALP");
	}

	public int getHairThicknessResultValue() {
		return getResultValueInt("MODE_HAIR_THICKNESS");
	}

	public int getHairPoreStatusResultValue() {
		return getResultValueInt("MODE_HAIR_PORE_STATUS");
	}
	
	public Double getHairThicknessExtResultValue()
	{
		return getExternResultValue("MODE_HAIR_THICKNESS");
	}

	public int getCuticleStatusResultValue() {
		return getResultValueInt("MODE_HAIR_CUTICLE");
	}

	public String getScalpStatusCompareIndex() {
		// The "main,sub" index the scalp status screen stored with setSelectedIndex, or null when
		// no sample was chosen.
		return getSelectedIndex("MODE_HAIR_SCALP_STATUS");
	}

	public String getKeratinOfScalpComapreIndex() {
		return getSelectedIndex("MODE_HAIR_KERATIN_OF_SCALP");
	}

	public String getExposureOfScalpCompareIndex() {
		return getSelectedIndex("MODE_HAIR_EXPOSURE_OF_SCALP");
	}

	public String getHairPoreCompareIndex() {
		return getSelectedIndex("MODE_HAIR_PORE_STATUS");
	}

	public String getCuticleStatusCompareIndex() {
		return getSelectedIndex("MODE_HAIR_CUTICLE");
	}

	public String getHairLossCompareIndex() {
		int value = getResultValueInt("MODE_HAIR_LOSS");
		// Thousands minus one gives the first zero-based index, and the remainder's revert score
		// minus one gives the second: 2035 gives 1 and revert(35) - 1. With no stored result the
		// value is 0, so the first index is -1.
		int firstScore = value / 1000 - 1;
		int res = value % 1000;
		int revertScore = HairConverter.getHairLossClassRevertScore(res) - 1;
		String index = String.format("%d,%d", firstScore, revertScore);
		Log.v("HL", "format str : " + index);
		return index;
	}

	public String getName() {
		// A null or empty name reads back as Guest.
		if(TextUtils.isEmpty(mName))
			return "Guest";
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
