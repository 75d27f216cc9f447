/*
 * Turns image bytes, taken from a stream or an array, into a single-line Base64 string.
 */
package com.talvatia.solutionist.artistry2.html;

import android.util.Base64;

import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class HtmlUtil {

    private static final String TAG = HtmlUtil.class.getSimpleName();

    public static String getImageToBase64(InputStream inputStream) throws IOException {
        byte[] imageBytes = Utils.getBytesFromInputStream(inputStream);
        // NO_WRAP omits line breaks, so the encoded result stays on one unbroken line of text.
        return new String(Base64.encode(imageBytes, Base64.NO_WRAP));
    }

    public static String getImageToBase64(byte[] byteArray) throws IOException {
        return new String(Base64.encode(byteArray, Base64.NO_WRAP));
    }
}
