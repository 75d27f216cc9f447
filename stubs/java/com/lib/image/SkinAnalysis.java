package com.lib.image;

/**
 * A stand-in for the outside image library's SkinAnalysis, for this build. Each doXxx call
 * classifies the pixels of src with the bounds it is given, paints the pixels it found into dst
 * in an opaque colour, and sets its m_SLevelXxx field to the amount found, 0 (none) to 100.
 *
 * Unless said otherwise an amount is 100 times the square root of the share of the image found,
 * so 1% of the image gives 10, 4% gives 20 and 25% gives 50. Colours are judged in CIE L*a*b*
 * (sRGB, D65) and gray is the BT.601 luma, 0..255.
 */
public class SkinAnalysis {

	/** The device the analysis is tuned for; only one exists here. */
	public enum FULLOEMMODE {
		APM_ARAM
	}

	private static final int MARK_ACNE = 0xFFFF00FF;
	private static final int MARK_PORE = 0xFF00FFFF;
	private static final int MARK_SEBUM = 0xFF00FF00;
	private static final int MARK_MELANIN = 0xFFFFFF00;
	private static final int MARK_HEMOGLOBIN = 0xFF0000FF;
	private static final int MARK_WRINKLE_FINE = 0xFF00FF00;
	private static final int MARK_WRINKLE_MEDIUM = 0xFFFFFF00;
	private static final int MARK_WRINKLE_DEEP = 0xFFFF0000;
	private static final int MARK_SCALP_REDNESS = 0xFF00FF00;
	private static final int MARK_SCALP_KERATIN = 0xFFFF00FF;

	public int m_SLevelAcne;
	public int m_SLevelPore;
	public int m_SLevelSebum;
	public int m_SLevelMelanin;
	public int m_SLevelHemoglobin;
	public int m_SLevelWrinkle;
	public int m_SLevelScalpRedness;
	public int m_SLevelScalpKeratin;

	/** sRGB component 0..255 to linear light 0..1. */
	private static final double[] LINEAR = new double[256];

	static {
		for (int i = 0; i < 256; i++) {
			double c = i / 255.0;
			LINEAR[i] = c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
		}
	}

	public SkinAnalysis(FULLOEMMODE mode) {
	}

	/**
	 * Acne: red blobs. A pixel is red when its red channel is at least r and its saturation
	 * (0..255) is at least s above the mean saturation of the image; a blob of red pixels counts
	 * when it has at least w pixels.
	 */
	public void doSkinAcne_T(Image src, Image dst, int w, int r, int s) {
		int n = src.mWidth * src.mHeight;
		int[] sat = new int[n];
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sat[i] = saturation(src.mpRGB[i]);
			sum += sat[i];
		}
		int skinSat = (int) (sum / n);

		boolean[] red = new boolean[n];
		for (int i = 0; i < n; i++) {
			red[i] = ((src.mpRGB[i] >> 16) & 0xff) >= r && sat[i] - skinSat >= s;
		}
		int found = keepBlobs(red, null, src.mWidth, src.mHeight, 1, w);
		mark(dst, red, MARK_ACNE);
		m_SLevelAcne = level(found, n);
	}

	/**
	 * Pores: small dark blobs. The background of a pixel is the mean gray level within window
	 * pixels around it. Pixels darker than h percent of their background are pore pixels; a blob
	 * of them counts when it has at least minArea pixels and one pixel darker than l percent.
	 */
	public void doSkinPore(Image src, Image dst, int h, int l, int minArea, int window) {
		int n = src.mWidth * src.mHeight;
		int[] gray = gray(src);
		int[] background = boxMean(gray, src.mWidth, src.mHeight, window);

		boolean[] dark = new boolean[n];
		boolean[] darker = new boolean[n];
		for (int i = 0; i < n; i++) {
			dark[i] = gray[i] * 100 < background[i] * h;
			darker[i] = gray[i] * 100 < background[i] * l;
		}
		int found = keepBlobs(dark, darker, src.mWidth, src.mHeight, 1, minArea);
		mark(dst, dark, MARK_PORE);
		m_SLevelPore = level(found, n);
	}

	/**
	 * Sebum: bright specular pixels, where oil mirrors the light. A pixel shines when even its
	 * darkest channel reaches r percent of the mean gray level of the image; skin colour keeps the
	 * blue channel of plain skin well below that.
	 */
	public void doSkinSebum(Image src, Image dst, int r) {
		int n = src.mWidth * src.mHeight;
		int[] gray = gray(src);
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sum += gray[i];
		}
		long skin = sum / n;

		boolean[] shine = new boolean[n];
		int found = 0;
		for (int i = 0; i < n; i++) {
			int c = src.mpRGB[i];
			int min = Math.min((c >> 16) & 0xff, Math.min((c >> 8) & 0xff, c & 0xff));
			shine[i] = min * 100L >= skin * r;
			if (shine[i]) {
				found++;
			}
		}
		mark(dst, shine, MARK_SEBUM);
		m_SLevelSebum = level(found, n);
	}

	/**
	 * Melanin: brown spots. When whiteCal (a shot of a white target, the size of src) is given,
	 * each channel is first divided by it to even out the lighting; then every channel is averaged
	 * within r1 pixels to quiet sensor noise. A pixel is pigmented when its L* is below l percent
	 * of the mean L*, its a* is less than a1 above the mean a* (redder spots are hemoglobin), and
	 * blue, which melanin takes most, is at most b1 and at most b2 percent of red. Pigmented
	 * pixels no more than r2 pixels apart make one spot, which counts when it has at least w
	 * pixels.
	 */
	public void doSkinMelanin7(Image src, Image whiteCal, Image dst, int l, int b1, int a1, int b2,
			int r1, int r2, int w) {
		int n = src.mWidth * src.mHeight;
		int[] rgb = src.mpRGB;
		if (whiteCal != null) {
			rgb = new int[n];
			for (int i = 0; i < n; i++) {
				int c = src.mpRGB[i];
				int white = whiteCal.mpRGB[i];
				rgb[i] = 0xFF000000
						| calibrate((c >> 16) & 0xff, (white >> 16) & 0xff) << 16
						| calibrate((c >> 8) & 0xff, (white >> 8) & 0xff) << 8
						| calibrate(c & 0xff, white & 0xff);
			}
		}
		rgb = smooth(rgb, src.mWidth, src.mHeight, r1);

		float[][] lab = lab(rgb);
		double meanL = mean(lab[0]);
		double meanA = mean(lab[1]);
		boolean[] spot = new boolean[n];
		for (int i = 0; i < n; i++) {
			int red = (rgb[i] >> 16) & 0xff;
			int blue = rgb[i] & 0xff;
			spot[i] = lab[0][i] * 100 < meanL * l
					&& lab[1][i] - meanA < a1
					&& blue <= b1
					&& blue * 100 <= red * b2;
		}
		int found = keepBlobs(spot, null, src.mWidth, src.mHeight, Math.max(1, r2), w);
		mark(dst, spot, MARK_MELANIN);
		m_SLevelMelanin = level(found, n);
	}

	/**
	 * Hemoglobin: red patches. A pixel is reddish when its a* is at least a above the mean a* and
	 * its L* is at least l percent of the mean L* (dark shadows are not redness); a patch of
	 * reddish pixels counts when it has at least w pixels and one pixel whose a* is at least a2
	 * above the mean.
	 */
	public void doSkinHemoglobin4(Image src, Image dst, int l, int a, int a2, int w) {
		int n = src.mWidth * src.mHeight;
		float[][] lab = lab(src.mpRGB);
		double meanL = mean(lab[0]);
		double meanA = mean(lab[1]);

		boolean[] reddish = new boolean[n];
		boolean[] red = new boolean[n];
		for (int i = 0; i < n; i++) {
			boolean lit = lab[0][i] * 100 >= meanL * l;
			reddish[i] = lit && lab[1][i] - meanA >= a;
			red[i] = lit && lab[1][i] - meanA >= a2;
		}
		int found = keepBlobs(reddish, red, src.mWidth, src.mHeight, 1, w);
		mark(dst, reddish, MARK_HEMOGLOBIN);
		m_SLevelHemoglobin = level(found, n);
	}

	/**
	 * Wrinkles: thin dark lines. Along each of four directions (across, down and the two
	 * diagonals) the gray level is averaged over l pixels either side of a pixel. Its line
	 * contrast is how much darker that average is than the darker of the two parallel averages
	 * h + 1 steps off to either side, in the direction where this is largest.
	 * Pixels of contrast t0 or more form lines; a line is a wrinkle when it has at least w1 pixels
	 * and one pixel of contrast t1 or more. A wrinkle is deep when its mean contrast is at least
	 * t2 + t3 and it has at least w3 pixels, medium when its mean contrast is at least t2 or it has
	 * at least w2 pixels, fine otherwise. Its pixels weigh c2 (deep), c0 (medium) or c1 (fine)
	 * percent, and the amount is taken from the weighted share of the image.
	 */
	public void doSkinWrinkle(Image src, Image dst, int h, int l, int t0, int t1, int t2, int t3,
			int w1, int w2, int w3, int c0, int c1, int c2) {
		int width = src.mWidth;
		int height = src.mHeight;
		int n = width * height;
		int[] gray = gray(src);
		int[][] steps = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		int side = h + 1;

		float[] contrast = new float[n];
		for (int[] step : steps) {
			int dx = step[0];
			int dy = step[1];
			float[] along = new float[n];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int sum = 0;
					for (int t = -l; t <= l; t++) {
						sum += gray[clamp(y + t * dy, height) * width + clamp(x + t * dx, width)];
					}
					along[y * width + x] = sum / (float) (2 * l + 1);
				}
			}
			// The normal of (dx, dy) is (-dy, dx).
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					float before = along[clamp(y - side * dx, height) * width + clamp(x + side * dy, width)];
					float after = along[clamp(y + side * dx, height) * width + clamp(x - side * dy, width)];
					float c = Math.min(before, after) - along[y * width + x];
					if (c > contrast[y * width + x]) {
						contrast[y * width + x] = c;
					}
				}
			}
		}

		boolean[] line = new boolean[n];
		for (int i = 0; i < n; i++) {
			line[i] = contrast[i] >= t0;
		}
		boolean[] seen = new boolean[n];
		int[] blob = new int[n];
		double weighted = 0;
		for (int i = 0; i < n; i++) {
			if (!line[i] || seen[i]) {
				continue;
			}
			int size = collect(line, seen, i, width, height, 1, blob);
			double sum = 0;
			boolean clear = false;
			for (int k = 0; k < size; k++) {
				sum += contrast[blob[k]];
				clear |= contrast[blob[k]] >= t1;
			}
			if (size < w1 || !clear) {
				continue;
			}
			double depth = sum / size;
			int weight;
			int colour;
			if (depth >= t2 + t3 && size >= w3) {
				weight = c2;
				colour = MARK_WRINKLE_DEEP;
			} else if (depth >= t2 || size >= w2) {
				weight = c0;
				colour = MARK_WRINKLE_MEDIUM;
			} else {
				weight = c1;
				colour = MARK_WRINKLE_FINE;
			}
			weighted += size * weight / 100.0;
			for (int k = 0; k < size; k++) {
				dst.mpRGB[blob[k]] = colour;
			}
		}
		m_SLevelWrinkle = (int) Math.min(100, Math.round(100 * Math.sqrt(weighted / n)));
	}

	/**
	 * Scalp redness: pixels whose L*, a* and b* all lie within the given bounds (inclusive).
	 */
	public void doScalpRedness3(Image src, Image dst, int lLow, int lHigh, int aLow, int aHigh,
			int bLow, int bHigh) {
		int n = src.mWidth * src.mHeight;
		boolean[] red = inLab(src, lLow, lHigh, aLow, aHigh, bLow, bHigh);
		int found = 0;
		for (int i = 0; i < n; i++) {
			if (red[i]) {
				found++;
			}
		}
		mark(dst, red, MARK_SCALP_REDNESS);
		m_SLevelScalpRedness = level(found, n);
	}

	/**
	 * Scalp keratin (flakes): pixels whose L*, a* and b* all lie within the given bounds
	 * (inclusive), in blobs of at least wLow pixels.
	 */
	public void doScalpKeratin4(Image src, Image dst, int lLow, int lHigh, int aLow, int aHigh,
			int bLow, int bHigh, int wLow) {
		int n = src.mWidth * src.mHeight;
		boolean[] flake = inLab(src, lLow, lHigh, aLow, aHigh, bLow, bHigh);
		int found = keepBlobs(flake, null, src.mWidth, src.mHeight, 1, wLow);
		mark(dst, flake, MARK_SCALP_KERATIN);
		m_SLevelScalpKeratin = level(found, n);
	}

	private static boolean[] inLab(Image src, int lLow, int lHigh, int aLow, int aHigh, int bLow,
			int bHigh) {
		float[][] lab = lab(src.mpRGB);
		boolean[] in = new boolean[lab[0].length];
		for (int i = 0; i < in.length; i++) {
			in[i] = lab[0][i] >= lLow && lab[0][i] <= lHigh
					&& lab[1][i] >= aLow && lab[1][i] <= aHigh
					&& lab[2][i] >= bLow && lab[2][i] <= bHigh;
		}
		return in;
	}

	/**
	 * Clears from mask every blob (pixels no more than reach apart) with fewer than minArea
	 * pixels or, when seed is given, without a seed pixel; returns the pixels left.
	 */
	private static int keepBlobs(boolean[] mask, boolean[] seed, int width, int height, int reach,
			int minArea) {
		int n = width * height;
		boolean[] seen = new boolean[n];
		int[] blob = new int[n];
		int kept = 0;
		for (int i = 0; i < n; i++) {
			if (!mask[i] || seen[i]) {
				continue;
			}
			int size = collect(mask, seen, i, width, height, reach, blob);
			boolean keep = size >= minArea;
			if (keep && seed != null) {
				keep = false;
				for (int k = 0; k < size && !keep; k++) {
					keep = seed[blob[k]];
				}
			}
			if (keep) {
				kept += size;
			} else {
				for (int k = 0; k < size; k++) {
					mask[blob[k]] = false;
				}
			}
		}
		return kept;
	}

	/**
	 * Puts into out the blob of mask pixels that holds start, marking them seen; returns its size.
	 */
	private static int collect(boolean[] mask, boolean[] seen, int start, int width, int height,
			int reach, int[] out) {
		int size = 0;
		out[size++] = start;
		seen[start] = true;
		for (int k = 0; k < size; k++) {
			int px = out[k] % width;
			int py = out[k] / width;
			for (int y = Math.max(0, py - reach); y <= Math.min(height - 1, py + reach); y++) {
				for (int x = Math.max(0, px - reach); x <= Math.min(width - 1, px + reach); x++) {
					int q = y * width + x;
					if (mask[q] && !seen[q]) {
						seen[q] = true;
						out[size++] = q;
					}
				}
			}
		}
		return size;
	}

	/**
	 * The mean of v within radius pixels of each pixel (a square, cut at the edges).
	 */
	private static int[] boxMean(int[] v, int width, int height, int radius) {
		long[] sum = new long[(width + 1) * (height + 1)];
		for (int y = 0; y < height; y++) {
			long row = 0;
			for (int x = 0; x < width; x++) {
				row += v[y * width + x];
				sum[(y + 1) * (width + 1) + x + 1] = sum[y * (width + 1) + x + 1] + row;
			}
		}
		int[] mean = new int[width * height];
		for (int y = 0; y < height; y++) {
			int top = Math.max(0, y - radius);
			int bottom = Math.min(height, y + radius + 1);
			for (int x = 0; x < width; x++) {
				int left = Math.max(0, x - radius);
				int right = Math.min(width, x + radius + 1);
				long s = sum[bottom * (width + 1) + right] - sum[top * (width + 1) + right]
						- sum[bottom * (width + 1) + left] + sum[top * (width + 1) + left];
				mean[y * width + x] = (int) (s / ((bottom - top) * (right - left)));
			}
		}
		return mean;
	}

	/**
	 * Each channel of rgb averaged within radius pixels; radius 0 gives rgb itself.
	 */
	private static int[] smooth(int[] rgb, int width, int height, int radius) {
		if (radius <= 0) {
			return rgb;
		}
		int n = width * height;
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			out[i] = 0xFF000000;
		}
		for (int shift = 0; shift <= 16; shift += 8) {
			int[] channel = new int[n];
			for (int i = 0; i < n; i++) {
				channel[i] = (rgb[i] >> shift) & 0xff;
			}
			int[] mean = boxMean(channel, width, height, radius);
			for (int i = 0; i < n; i++) {
				out[i] |= mean[i] << shift;
			}
		}
		return out;
	}

	private static int calibrate(int value, int white) {
		return Math.min(255, value * 255 / Math.max(1, white));
	}

	private static int[] gray(Image src) {
		int[] gray = new int[src.mWidth * src.mHeight];
		for (int i = 0; i < gray.length; i++) {
			int c = src.mpRGB[i];
			gray[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
		}
		return gray;
	}

	/** Saturation 0..255 as in HSV. */
	private static int saturation(int c) {
		int r = (c >> 16) & 0xff;
		int g = (c >> 8) & 0xff;
		int b = c & 0xff;
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		return max == 0 ? 0 : (max - min) * 255 / max;
	}

	/** L*, a* and b* of every pixel. */
	private static float[][] lab(int[] rgb) {
		float[][] lab = new float[3][rgb.length];
		for (int i = 0; i < rgb.length; i++) {
			double r = LINEAR[(rgb[i] >> 16) & 0xff];
			double g = LINEAR[(rgb[i] >> 8) & 0xff];
			double b = LINEAR[rgb[i] & 0xff];
			double fx = f((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
			double fy = f(0.2126 * r + 0.7152 * g + 0.0722 * b);
			double fz = f((0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883);
			lab[0][i] = (float) (116 * fy - 16);
			lab[1][i] = (float) (500 * (fx - fy));
			lab[2][i] = (float) (200 * (fy - fz));
		}
		return lab;
	}

	private static double f(double t) {
		return t > 0.008856 ? Math.cbrt(t) : 7.787 * t + 16 / 116.0;
	}

	private static double mean(float[] v) {
		double sum = 0;
		for (float x : v) {
			sum += x;
		}
		return sum / v.length;
	}

	private static int clamp(int v, int size) {
		return v < 0 ? 0 : (v >= size ? size - 1 : v);
	}

	private static void mark(Image dst, boolean[] mask, int colour) {
		for (int i = 0; i < mask.length; i++) {
			if (mask[i]) {
				dst.mpRGB[i] = colour;
			}
		}
	}

	/** 100 times the square root of the share found, 0..100. */
	private static int level(int found, int total) {
		return (int) Math.round(100 * Math.sqrt((double) found / total));
	}
}
