/*
 * Lazily created singleton that tracks one current Dialog. Setting or showing a dialog first
 * dismisses and forgets the previous one, so at most one dialog is tracked at a time. Both the
 * dismiss and show steps log the caller's stack.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.app.Dialog;

public class AramDialog {
	private static AramDialog mInstance = null;
	public Dialog mDialog = null;
	
	private AramDialog() { }
	
	public static AramDialog getInstance() {
		if(mInstance == null) {
			mInstance = new AramDialog();
		}
		
		return mInstance;
	}
	
	public void dismissDialog() {
		if(mDialog != null) {
			// The exception is never thrown; it only captures the call stack so the log shows who
			// dismissed the dialog.
			Exception e = new Exception();
			Log.e("USER", e.toString(), e);
			try{
				mDialog.dismiss();
			} catch (Exception ce) {
				Log.e("DIALOG", ce.toString(), ce);
			}
			// Cleared even if dismiss threw, so a failed dismiss is not retried.
			mDialog = null;
		}
	}
	
	public Dialog setDialog(Dialog dlg) {
		dismissDialog();
		
		mDialog = dlg;
		return mDialog;
	}
	
	/**
	 * If show throws, the dialog is dismissed and forgotten, but the same object is still returned
	 * to the caller.
	 */
	public Dialog showDialog(Dialog dlg) {
		setDialog(dlg);
		Exception e = new Exception();
		Log.e("USER", e.toString(), e);
		try {
            dlg.show();
		} catch(Exception ce) {
			Log.e("DIALOG", ce.toString(), ce);
			if(mDialog != null) {
				try{
		            mDialog.dismiss();
				} catch(Exception ce1) {
					Log.e("DIALOG", ce1.toString(), ce1);
				}
			}
            mDialog = null;
		}
		
		return dlg;
	}
}
