package com.talvatia.apm.skin.diagnosis;

/**
 * Told by a diagnosis task when it starts and when its results are ready, both on the main
 * thread.
 */
public interface OnDiagnosisListener {

	/** The task is about to start. */
	void onPrepare();

	/**
	 * The task's results, each an Integer: one display level, or for sebum the U-zone level
	 * followed by the T-zone level.
	 */
	void onCompleteDiagnosis(Object... results);
}
