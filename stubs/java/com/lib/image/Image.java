package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A stand-in for the outside image library's Image, for this build: a plain holder of an image's
 * pixels, packed ARGB as Bitmap.getPixels gives them, or 16-bit gray.
 */
public class Image {

	public int mWidth;
	public int mHeight;
	/** Packed ARGB, row by row; null for a gray image. */
	public int[] mpRGB;
	/** Gray levels, row by row; null for a colour image. */
	public short[] mpGray;

	/**
	 * An empty image of the given size: gray holds mpGray, otherwise mpRGB.
	 */
	public Image(int width, int height, boolean gray) {
		mWidth = width;
		mHeight = height;
		if (gray) {
			mpGray = new short[width * height];
		} else {
			mpRGB = new int[width * height];
		}
	}

	/**
	 * A copy with its own pixel arrays, so marks drawn into it leave src as it was.
	 */
	public Image(Image src) {
		mWidth = src.mWidth;
		mHeight = src.mHeight;
		if (src.mpRGB != null) {
			mpRGB = src.mpRGB.clone();
		}
		if (src.mpGray != null) {
			mpGray = src.mpGray.clone();
		}
	}

	/**
	 * A new image holding the pixels of roi, which must lie inside this image.
	 */
	public Image GetCropImage(Rect roi) {
		int w = roi.width();
		int h = roi.height();
		Image crop = new Image(w, h, mpRGB == null);
		for (int y = 0; y < h; y++) {
			int from = (roi.top + y) * mWidth + roi.left;
			if (mpRGB != null) {
				System.arraycopy(mpRGB, from, crop.mpRGB, y * w, w);
			} else {
				System.arraycopy(mpGray, from, crop.mpGray, y * w, w);
			}
		}
		return crop;
	}

	/**
	 * Writes bmp to path as a JPEG of the given quality (0..100).
	 */
	public static void saveImage(Bitmap bmp, int quality, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
