/*
 * Enumerates four image kinds; the type holds no data or behavior.
 */
package com.talvatia.solutionist.artistry2.utils;

public enum ImageType {
	ORIGINAL_IMAGE, CONVERT_IMAGE, THREED_IMAGE, TEMP_IMAGE
}
