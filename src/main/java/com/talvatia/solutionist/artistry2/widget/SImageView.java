/*
 * Replaces an ImageView's source and background with drawables chosen by the running type from
 * ConnectActivity.getRunningType. In the layout editor or with running type 0, the view keeps
 * normal ImageView behaviour. Otherwise init takes the src and background set in the layout and
 * resolves them again by resource entry name, and setImageResource and setBackgroundResource send
 * their ids down the same path through setBitmapDrawable. getResourceDrawable turns a name ending
 * in _skin into the _inactive or _hair name. Selectors are rebuilt by getStateListDrawable from a
 * raw XML resource of the same name.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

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

public class SImageView extends ImageView {

	public SImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public SImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SImageView(Context context) {
		// No attribute set here, so init is skipped and nothing is resolved again at construction.
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		
		// Editor previews keep the inflated drawables and never call getRunningType.
		if (isInEditMode()) {
			return;
		}
		
		int runningType = ConnectActivity.getRunningType(getContext());
		// Type 0 keeps what ImageView already inflated from src and background.
		if (runningType == 0) {
			return;
		}
		
		// check src
		checkSource(context, attrs);
		
		// check background
		checkBackground(context, attrs);
	}
	
	@Override
	public void setImageResource(int resId) {
		
		if (isInEditMode()) {
			super.setImageResource(resId);
			return;
		}
		
		int runningType = ConnectActivity.getRunningType(getContext());
		
		// An id of 0 goes to super, so clearing the image still works; any other id becomes its
		// entry name, such as btn_skin, and is resolved again by setBitmapDrawable.
		if (runningType != 0 && resId != 0) {
			
			String name = getContext().getResources().getResourceEntryName(resId);
			Log.v("RES_IM", "setImageResource, name : " + name);
			setBitmapDrawable(getContext(), name, true);
			
		} else {
			super.setImageResource(resId);
		}
	}
	
	@Override
	public void setBackgroundResource(int resId) {
		
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
			return;
		}
		
		int runningType = ConnectActivity.getRunningType(getContext());
		
		// Same routing as setImageResource, but the result is set as the background.
		if (runningType != 0 && resId != 0) {
			
			String name = getContext().getResources().getResourceEntryName(resId);
			setBitmapDrawable(getContext(), name, false);
			
		} else {
			super.setBackgroundResource(resId);
		}
	}
	
	// 이미지와 백그라운드를 검사하여 세팅한다.
	private void checmImage(Context context, AttributeSet attrs, boolean src) {
		
		// Reads the resource id given in the layout's android:src or android:background; -1 means
		// there is no such reference, and nothing happens.
		int imageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", (src ? "src" : "background"), -1);
		
		if (imageId >= 0) {
			
			// The drawable that ImageView already inflated from that attribute picks the path:
			// selector, plain colour, or anything else resolved by name.
			Drawable drawable = (src ? this.getDrawable() : this.getBackground());
			String resName = context.getResources().getResourceEntryName(imageId);
			
			if (drawable instanceof StateListDrawable) {
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
			        XmlPullParser xpp = factory.newPullParser();
					// The selector XML is read from a raw resource that has the same entry name as
					// the drawable, so a copy of the selector has to exist under raw.
					int stateId = getResources().getIdentifier(resName, "raw", context.getPackageName());
					AssetManager.AssetInputStream asset = (AssetManager.AssetInputStream)getResources().openRawResource(stateId);
					
					// The buffer is sized from available() and filled by reading until read
					// returns -1.
					byte[] buffer = new byte[asset.available()];
					while(asset.read(buffer) >= 0);
					asset.close();
					
					String xmlString = new String(buffer);
					
					int runningType = ConnectActivity.getRunningType(getContext()); 
					
					// swap skin drawable names for hair drawable names
					if (runningType == 1 || runningType == 2) {
						// Only names followed by a closing quote match, so "@drawable/btn_skin"
						// becomes btn_hair while _skin in the middle of a name stays; type 3 gets
						// no swap in this file.
						xmlString = xmlString.replaceAll("_skin\"", "_hair\"");
					}
					
					xpp.setInput(new StringReader(xmlString));
					StateListDrawable stateListDrawable = getStateListDrawable(xpp);
					
					if (src) {
						this.setImageDrawable(stateListDrawable);
					} else {
						// On API 16 and up, setBackground is looked up and called by reflection;
						// older releases use setBackgroundDrawable.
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
					}
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
				
			} else if (drawable instanceof ColorDrawable) {
				
				try {
					if (src) {
						// Colour drawables are set back unchanged through super, with no swap by
						// name.
						super.setImageDrawable(drawable);
					} else {
						super.setBackgroundDrawable(drawable);
					}
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
				
			} else {
				
				// Other drawables, such as bitmaps or nine-patches, are resolved again by name,
				// which swaps a trailing _skin.
				Log.v("WID", "other, d : " + drawable + ", class : " + drawable.getClass().getName());
				
				try {
					// image
					setBitmapDrawable(context, resName, src);
					
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
			}
		}
	}
	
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
						if(resId > 0) {
							Drawable drawable = getResources().getDrawable(resId);
							d.addState(new int[]{}, drawable);
						}
					} else {
						ArrayList<Integer> statesList = new ArrayList<Integer>();
						Drawable dr = null;
						for(int i=0;i<xpp.getAttributeCount();i++) {
							String nameAttr = xpp.getAttributeName(i);
							String val = xpp.getAttributeValue(i);
							if ("drawable".equals(nameAttr)) {
								String value = val.substring(10);
								int resId = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
								Log.v("RES_IM", "value : " + value + ", id : " + resId);
								if (resId > 0) {
									dr = getResources().getDrawable(resId);
								}
							} else {
								boolean trueFalse = "true".equals(val);
								statesList.add((trueFalse ? 1 : -1) * getAttr(nameAttr));
							}
						}
						if (statesList.size() != 0 && dr != null) {
							int[] stateArr = new int[statesList.size()];
							for (int i = 0; i < statesList.size(); i++) {
								stateArr[i] = statesList.get(i);
							}
							d.addState(stateArr, dr);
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
	 * For src, a null drawable leaves the current image; for background, null is passed on and
	 * clears it.
	 */
	private void setBitmapDrawable(Context context, String name, boolean src) {
		
		Log.v("RES_IM", "setBitmapDrawable, name : " + name);
		
		Drawable drawable = null;
		try {
			if (name.endsWith("_skin")) {
				
				drawable = getResourceDrawable(context, name);
				
			} else { // otherwise get drawable from package
				
				int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				// A name with no drawable gives id 0, which passes this test; getDrawable then
				// throws, the catch below takes it, and drawable stays null.
				if (resId >= 0) {
					drawable = getResources().getDrawable(resId);
				}
			}
		} catch (Exception e) {
			Log.e("RES_IM", e.toString(), e);
		}
		
		// set image or background
		if (src) {
			// image
			if (drawable != null) {
				setImageDrawable(drawable);
			}
		} else {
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
	}
	
	/**
	 * Replaces the trailing _skin with the running type's suffix, so btn_skin becomes btn_inactive
	 * for type 3, btn_hair for types 1, 2 and any others, and btn_skin for 0. If the new name has
	 * no drawable, it falls back to the original name.
	 */
	private Drawable getResourceDrawable(Context context, String name) {
		
		Log.v("RES_IM", "getResourceDrawable, name : " + name);
		
		String newName = name.substring(0, name.length() - 5); // remove '_skin' string
		
		int runningType = ConnectActivity.getRunningType(getContext());
		if (runningType == 0) {
			newName += "_skin";
		} else if (runningType == 3) {
			newName += "_inactive";
		} else {
			newName += "_hair";
		}
		
		Log.v("RES_IM", "newName : " + newName);
		
		int resId = getResources().getIdentifier(newName, "drawable", context.getPackageName());
		
		if (resId <= 0) {
			resId = getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		
		// If neither name resolves, getDrawable throws, and the catch in setBitmapDrawable takes
		// it.
		return getResources().getDrawable(resId);
	}

	private void checkSource(Context context, AttributeSet attrs) {
		checmImage(context, attrs, true);
	}

	private void checkBackground(Context context, AttributeSet attrs) {
		checmImage(context, attrs, false);
	}

	/**
	 * Reads a public framework attribute id by field name through reflection, such as
	 * state_pressed; returns -1 if there is no such field.
	 */
	private int getAttr(String name) {
	    try {
	        Class<?> ocl = Class.forName("android.R$attr");
	        Field f = ocl.getDeclaredField(name);
	        f.setAccessible(true);
	        return (Integer)f.get(null);
	    } catch(Exception e) {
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
	    } catch(Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Same lookup as getStyleables, but for a single int; returns -1 on failure.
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
