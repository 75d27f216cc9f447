/*
 * Tells whether a vendor description is one of a fixed set of region names.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.text.TextUtils;

public class SerialUtil {
	
	/**
	 * Matching is exact and case-sensitive: "Thai" gives true, but "Thailand" or "singapore" give
	 * false. A null or empty description gives false.
	 */
	public static boolean isSEAVendor(String description){
        if(TextUtils.isEmpty(description)){
            return false;
        }
        return ((description.equals("Malaysia"))
                || (description.equals("Singapore"))
                || (description.equals("Australia"))
                || (description.equals("NewZealand"))
                || (description.equals("Indonesia"))
                || (description.equals("Vietnam"))
                || (description.equals("Philippines"))
                || (description.equals("Thai")));
    }
}
