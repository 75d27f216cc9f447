/*
 * Runnable base holding a boolean result that starts false, is set by setResult and is read by
 * getresult.
 */
package com.talvatia.solutionist.artistry2.activity;

public abstract class SendRunnable implements Runnable {
	private boolean mResult = false;

	public boolean getresult() {
		return mResult;
	}

	public void setResult(boolean result) {
		mResult = result;
	}

}
