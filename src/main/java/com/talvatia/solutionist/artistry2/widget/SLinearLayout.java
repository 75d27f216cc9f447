/*
 * Does the same drawable swapping by running type as SImageView, but only for a LinearLayout's
 * background. Outside the layout editor and for running types other than 0, init resolves the
 * layout's android:background again by entry name. setBackgroundResource sends non-zero ids
 * through setBitmapDrawable. In selector XML, _skin names become _hair for types 1 and 2 and
 * _inactive for type 3. In getResourceDrawable, the new name is used with no fallback to the
 * original.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SLinearLayout extends LinearLayout {

	public SLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public SLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * No attribute set here, so the background is never resolved again at construction.
	 */
	public SLinearLayout(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		
		if (isInEditMode()) {
			return;
		}
		
		int runningType = ConnectActivity.getRunningType(getContext());
		// Type 0 keeps the background that LinearLayout inflated.
		if (runningType == 0) {
			return;
		}
		
		// check background
		checkBackground(context, attrs);
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
			return;
		}
		
		int runningType = ConnectActivity.getRunningType(getContext());
		
		// An id of 0 goes to super so the background can still be cleared; other ids are resolved
		// again by entry name.
		if (runningType != 0 && resId != 0) {
			
			String name = getContext().getResources().getResourceEntryName(resId);
			setBitmapDrawable(getContext(), name);
			
		} else {
			super.setBackgroundResource(resId);
		}
	}
	
	// 이미지와 백그라운드를 검사하여 세팅한다.
	private void checmImage(Context context, AttributeSet attrs) {
		
		// -1 means the layout gives no android:background reference, and the method does nothing.
		int imageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
		
		if (imageId >= 0) {
			
			Drawable drawable = getBackground();
			String resName = context.getResources().getResourceEntryName(imageId);
			
			// Bitmaps, nine-patches and other drawables all go through setBitmapDrawable; only
			// selectors are rebuilt from XML.
			if (drawable instanceof BitmapDrawable) {
				
				setBitmapDrawable(context, resName);
				
			} else if (drawable instanceof StateListDrawable) {
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
			        XmlPullParser xpp = factory.newPullParser();
			        
			        Log.v("RES", "name : " + resName);
					// The selector source is read from a raw resource with the same entry name,
					// since only that copy can be read as text.
					int stateId = getResources().getIdentifier(resName, "raw", context.getPackageName());
					AssetManager.AssetInputStream asset = (AssetManager.AssetInputStream)getResources().openRawResource(stateId);
					
					byte[] buffer = new byte[asset.available()];
					while(asset.read(buffer) >= 0);
					asset.close();
					
					String xmlString = new String(buffer);
					
					int runningType = ConnectActivity.getRunningType(getContext()); 
					
					// swap skin drawable names for the running type
					if (runningType == 1 || runningType == 2) {
						// Only names followed by a closing quote match, so "@drawable/bg_skin"
						// becomes bg_hair, or bg_inactive for type 3.
						xmlString = xmlString.replaceAll("_skin\"", "_hair\"");
					} else if (runningType == 3) {
						xmlString = xmlString.replaceAll("_skin\"", "_inactive\"");
					}
					
					xpp.setInput(new StringReader(xmlString));
					StateListDrawable stateListDrawable = getStateListDrawable(xpp);
					
					// Reflection is used for setBackground on API 16 and up; older releases use
					// setBackgroundDrawable.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
						try {
						     Method method = getClass().getMethod("setBackground", Drawable.class);
						     method.invoke(this, stateListDrawable);
						}catch(Exception e){
						     e.printStackTrace();
						 }
					}else{
						this.setBackgroundDrawable(stateListDrawable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (drawable instanceof NinePatchDrawable) {
				
				setBitmapDrawable(context, resName); // set bitmap
				
			} else {
				try {
					
					// other
					setBitmapDrawable(context, resName); // set bitmap
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same selector parsing as SImageView.getStateListDrawable, except that any non-zero id is
	 * accepted; an item needs a found drawable and at least one state unless it has a single
	 * attribute.
	 */
	private StateListDrawable getStateListDrawable(XmlPullParser xpp) throws XmlPullParserException, IOException 
	{
		StateListDrawable d = new StateListDrawable();
		xpp.next();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType== XmlPullParser.START_DOCUMENT) {
			
			} else if (eventType== XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if ("item".equals(name)) {
					if (xpp.getAttributeCount() == 1) {
						String nameDrawable = xpp.getAttributeValue(0);
						int resId = getResources().getIdentifier(nameDrawable, "drawable", getContext().getPackageName());
						if( resId != 0 ) {
							Drawable drawable = getResources().getDrawable(resId);
							d.addState(new int[]{}, drawable);
						}
					} else {
						ArrayList<Integer> statesList = new ArrayList<Integer>();
						Drawable dr = null;
						for( int i=0; i< xpp.getAttributeCount();i++ ) {
							String nameAttr = xpp.getAttributeName(i);
							String val = xpp.getAttributeValue(i);
							if ("drawable".equals(nameAttr)) {
								String value = val.substring(10);
								int resId = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
								if( resId != 0 ) {
									dr = getResources().getDrawable(resId);
								}
							} else {
								boolean trueFalse = "true".equals(val);
								statesList.add((trueFalse? 1 : -1)*getAttr(nameAttr));
							}
						}
						if (statesList.size() != 0 && dr != null) {
							int[] stateArr = new int[statesList.size()];
							for (int i = 0; i < statesList.size(); i++) {
								stateArr[i] = statesList.get(i);
							}
							d.addState(stateArr,dr);
						}
					}
				} 
			} else if (eventType== XmlPullParser.END_TAG) {
				
			} else if (eventType== XmlPullParser.TEXT) {
				
			}
			eventType = xpp.next();
		}
		return d;
	}
	
	/**
	 * Unlike in SImageView, no catch surrounds these lookups, so a failure to resolve the name
	 * goes to the caller, such as init or setBackgroundResource.
	 */
	private void setBitmapDrawable(Context context, String name) {
		Drawable drawable;
		if (name.endsWith("_skin")) {
			
			drawable = getResourceDrawable(context, name);
			
		} else { // otherwise get drawable from package
		
			int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
			// A name with no drawable gives id 0 here, and getDrawable throws for it.
			drawable = getResources().getDrawable(resId);
		}
		
		// background
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			try {
			     Method method = getClass().getMethod("setBackground", Drawable.class);
			     method.invoke(this, drawable);
			}catch(Exception e){
			     e.printStackTrace();
			 }
		}else{
			setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Replaces the trailing _skin with the running type's suffix, so bg_skin becomes bg_skin for
	 * 0, bg_hair for 1 or 2, and bg_inactive for 3.
	 */
	private Drawable getResourceDrawable(Context context, String name) {
		
		String newName = name.substring(0, name.length() - 5); // remove '_skin' string
		
		// add runningType string to name
		int runningType = ConnectActivity.getRunningType(getContext());
		// Any other type adds nothing, so bg_skin becomes plain bg.
		if (runningType == 0) {
			newName += "_skin";
		} else if (runningType == 1 || runningType == 2) {
			newName += "_hair";
		} else if (runningType == 3) {
			newName += "_inactive";
		}
		
		Log.v("RES", "newName : " + newName);
		
		int resId = getResources().getIdentifier(newName, "drawable", context.getPackageName());
		// There is no fallback to the original name; if newName has no drawable, getDrawable is
		// called with id 0.
		return getResources().getDrawable(resId);
	}

	private void checkBackground(Context context, AttributeSet attrs) {
		checmImage(context, attrs);
	}

	/**
	 * Reads a framework attribute id such as state_pressed by reflection; -1 if there is no such
	 * field.
	 */
	private int getAttr(String name) {
	    try {
	        Class<?> ocl = Class.forName("android.R$attr");
	        Field f = ocl.getDeclaredField(name);
	        f.setAccessible(true);
	        return (Integer)f.get(null);
	    }catch(Exception e){
	        e.printStackTrace();
	        return -1;
	    }
	}
	/**
	 * Reads an int array by field name from the framework's internal styleable class; returns null
	 * if the field is not there.
	 */
	private int[] getStyleables(String name) {
	    try {
	        Class<?> ocl = Class.forName("com.android.internal.R$styleable");
	        Field f = ocl.getDeclaredField(name);
	        f.setAccessible(true);
	        return (int[])f.get(null);
	    }catch(Exception e){
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Single-int form of the same lookup; -1 on failure.
	 */
	private int getStyleable(String name) {
	    try {
	        Class<?> ocl = Class.forName("com.android.internal.R$styleable");
	        Field f = ocl.getDeclaredField(name);
	        f.setAccessible(true);
	        return (Integer)f.get(null);
	    } catch(Exception e) {
	        e.printStackTrace();
	        return -1;
	    }
	}
}
