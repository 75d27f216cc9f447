/*
 * Builds one HTML diagnosis report for skin or hair measurements by filling "<$name$>"
 * placeholders in template strings given to the constructor. Each make*CoverPage or make*BodyPage
 * call fills one page, writes it to a numbered temporary text file beside the output, and may add
 * CSS rules to the shared style string; page numbers come from how many such files already exist.
 * Recommendation images are looked up in a per-device product folder chosen from scores held in
 * SharedData, then scaled and inlined as base64 JPEG data URIs. saveFile must come last: it writes
 * the collected style, appends every temporary page in creation order, deletes those files and
 * closes the document.
 */
package com.talvatia.solutionist.artistry2.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one report. styleStr and coverStr are rewritten in place as pages are made,
 * and bodyFileList grows by one entry for each page written, so the order of make* calls is the
 * order of pages in the output.
 */
public class HtmlGenerator {
	/**
	 * Style template shared by all pages. Placeholders are replaced as pages are built. Some
	 * markers, such as <$bar-progress-style$> and <$diag-rating-style$>, are put back after each
	 * inserted rule so that later pages can add their own. checkNotReplaceStyleId removes whatever
	 * markers are still left.
	 */
	private String styleStr = null;
	/**
	 * Cover template, overwritten in place by the cover methods. After one cover call its
	 * placeholders are gone, so a second cover call would only write the already filled text
	 * again.
	 */
	private String coverStr = null;
	/**
	 * The detail templates are never reassigned. Each body page works on a replaced copy, so every
	 * page starts from the unfilled template.
	 */
	private String detailPageStr = null;
	private String twoDetailPageStr = null;
	private String imageListPageStr = null;
	
	private String saveFilePath = null;
	private String saveFileDirectory = null;
	/**
	 * Denominator of the "n / total" page label. It is not checked against the number of pages
	 * actually written.
	 */
	private int totalPageSize;
	
	/**
	 * Absolute paths of the temporary page files, in creation order. Its size gives both the next
	 * file index and, plus one, the number of the page being built.
	 */
	private ArrayList<String> bodyFileList = new ArrayList<String>();
	
	/**
	 * Prepended to every base64 payload to form a data URI. The captured images and the
	 * recommendation images (re-encoded as JPEG in getRecommendImageBase64) all use it.
	 */
	private final static String INLINE_IMAGE_PREFIX = "data:image/jpg;base64,";
	private Context mContext = null;
	private static final String TAG = HtmlGenerator.class.getSimpleName();
	
	/**
	 * Mode identifiers compared against HtmlDiagInfo.getModeName(). Most methods compare with
	 * equals, but drawDetailPageBarProgressLayer compares with ==, so there a mode matches only
	 * when it is the same String instance as the constant.
	 */
	public class ModeName {
		public final static String SKIN_HYDRATION = "MODE_SKIN_HYDRATION";
		public final static String SKIN_SEBUM = "MODE_SKIN_SEBUM";
		public final static String SKIN_SEBUM_U = "MODE_SKIN_SEBUM_U";
		public final static String SKIN_SEBUM_T = "MODE_SKIN_SEBUM_T";
		public final static String SKIN_PORE = "MODE_SKIN_PORE";
		public final static String SKIN_MELANIN = "MODE_SKIN_MELANIN";
		public final static String SKIN_RADIANCE = "MODE_RADIANCE";
		public final static String SKIN_HEMOGLOBIN = "MODE_SKIN_HEMOGLOBIN";
		public final static String SKIN_ACNE = "MODE_SKIN_ACNE";
		public final static String SKIN_WRINKLE = "MODE_SKIN_WRINKLE";
		public final static String SKIN_ELASTICITY = "MODE_SKIN_ELASTICITY";
		public final static String HAIR_LOSS = "MODE_HAIR_LOSS";
		public final static String HAIR_DENSITY = "MODE_HAIR_DENSITY";
		public final static String HAIR_SCALP_STATUS = "MODE_HAIR_SCALP_STATUS";
		public final static String HAIR_KERATIN_OF_SCALP = "MODE_HAIR_KERATIN_OF_SCALP";
		public final static String HAIR_EXPOSURE_OF_SCALP = "MODE_HAIR_EXPOSURE_OF_SCALP";
		public final static String HAIR_THICKNESS = "MODE_HAIR_THICKNESS";
		public final static String HAIR_PORE_STATUS = "MODE_HAIR_PORE_STATUS";
		public final static String HAIR_CUTICLE_STATUS = "MODE_HAIR_CUTICLE_STATUS";
		public final static String HAIR_LOSS_FRONT = "MODE_HAIR_LOSS_FRONT";
		public final static String HAIR_LOSS_TEMPORAL = "MODE_HAIR_LOSS_TEMPORAL";
	}
	
	/**
	 * Stores the templates and derives the working directory from savePath. Temporary page files
	 * are created in that directory.
	 */
	public HtmlGenerator(Context context, String savePath, String style, String cover, String detailPage, String twoDetailPage,
			String imageListPage, int totalPageSize) {
		mContext = context;
		this.saveFilePath = savePath;
		// Keeps everything before the last separator, so "a/b/report.html" gives "a/b". A savePath
		// without any separator makes lastIndexOf return -1, and substring(0, -1) throws.
		saveFileDirectory = savePath.substring(0, savePath.lastIndexOf(File.separator));
		
		this.styleStr = style;
		this.coverStr = cover;
		this.detailPageStr = detailPage;
		this.twoDetailPageStr = twoDetailPage;
		this.imageListPageStr = imageListPage;	
		this.totalPageSize = totalPageSize;
		
		Log.v("HTML", "this.detailPageStr : " + this.detailPageStr);
	}
	
	/**
	 * Creates the next temporary page file and records its path. The caller writes the page
	 * content into the returned path.
	 */
	private String createBodyFile() {
		int fileNum = bodyFileList.size();
		// The file index equals the current list size. With two pages already recorded, the new
		// file is body2.txt, so names never repeat within one instance.
		File bodyFile = new File(saveFileDirectory + File.separator + "body" + fileNum + ".txt");
		
		// A failure here is only printed. The path is still recorded, so saveFile will later try
		// to read it like any other page.
		try {
			bodyFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		bodyFileList.add(bodyFile.getAbsolutePath());
		Log.e(TAG, "bodyFile:" + bodyFile.getAbsolutePath());
		
		return bodyFile.getAbsolutePath();
	}
	
	/**
	 * Fills one hair detail page. The steps are: choose a template, set the title and page number,
	 * insert or remove the recommendation image, build the image block for the mode, then add
	 * bars, stars and result text, and write the page to a new body file.
	 */
	public void makeHairBodyPage(HtmlDiagInfo info) {
		String modeName = info.getModeName();
		String selectDetailPageStr;
		
		// Only hair loss uses the two-column template. Its recommendation slot is
		// <$recommended-image-area$>, while every other hair mode fills
		// <$vertical-recommended-image-area$>.
		if(modeName.equals(ModeName.HAIR_LOSS))
			selectDetailPageStr = twoDetailPageStr;
		else
			selectDetailPageStr = detailPageStr;
		HashMap<String, String> strMap = info.getStrMap();
		
		String tmpDetailPageStr = selectDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		// The page number is taken before createBodyFile adds this page. With a cover already
		// written (one file) and totalPageSize 8, the label reads "2 / 8".
		tmpDetailPageStr = tmpDetailPageStr.replace("<$page-number$>", String.format("%d / %d", (bodyFileList.size() + 1), totalPageSize));
		
		// Hair mode names are mapped to product names first. The hair lookup calls equals on that
		// name, so only modes with a mapping in getRecommendProductModeName should reach this
		// point.
		String recommendedImageFilePath = getHairRecommendFilePath(getRecommendProductModeName(modeName));
		
		// The lookup returns null when the device has no serial number. When no usable file
		// exists, the else branch removes the slot so that no raw marker stays in the page.
		if (recommendedImageFilePath != null
				&& new File(recommendedImageFilePath).exists()) {
			if (!modeName.equals(ModeName.HAIR_LOSS)) {
				try {
					// For the vertical slot the image is scaled by height, with a target of 350.
					// The isWidth flag is false here.
					String recommendImageBase64 = getRecommendImageBase64(new File(recommendedImageFilePath), 350, false);

					tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>",
							String.format("<div class=\"section\"><p style=\"text-align:center\"> <img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>",
									INLINE_IMAGE_PREFIX + recommendImageBase64));
				} catch (Exception e) {
					// Any failure in loading or encoding, including a bitmap that fails to decode,
					// leaves the page without a recommendation image instead of aborting the page.
					Log.i(TAG, String.valueOf(e.getMessage()));
					tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>", "");
				}
			} else {
				try {
					// The hair loss slot is scaled by width, with a target of 300, to match the
					// 300px width in the inserted markup.
					String recommendImageBase64 = getRecommendImageBase64(new File(recommendedImageFilePath), 300, true);

					tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>",
							String.format("<div class=\"inner_section_half\"> <p style=\"text-align:center\"> <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";> </p> </div>",
									INLINE_IMAGE_PREFIX + recommendImageBase64));
				} catch (Exception e) {
					Log.i(TAG, String.valueOf(e.getMessage()));
					tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", "");
				}
			}
		} else {
			// There is no file to show, so the marker for this mode's layout is cleared.
			if (!modeName.equals(ModeName.HAIR_LOSS)) {
				tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>", "");
			} else {
				tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", "");
			}
		}
		
		// Chooses the image layout for the mode. Each branch reads list entries without checking
		// their size, so the lists must hold at least the entries used.
		String imageTemplate = null;
		if(modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if(modeName.equals(ModeName.HAIR_DENSITY)) {
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if(modeName.equals(ModeName.HAIR_THICKNESS)) {
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if(modeName.equals(ModeName.HAIR_PORE_STATUS)) {
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if(modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP) || modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
			// Keratin and exposure show a third, comparison image only when a second diagnosis
			// image exists. Otherwise they fall back to the two-image layout.
			if(info.getDiagImageList().size() > 1)
				imageTemplate = getThreeImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0), info.getDiagImageList().get(1));
			else
				imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if(modeName.equals(ModeName.HAIR_LOSS)) {
			// Hair loss needs two captured and two diagnosis images. Index 0 is passed as the
			// front view and index 1 as the temporal view.
			imageTemplate = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), info.getDiagImageList().get(0), info.getDiagImageList().get(1));
		} else if(modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		}
		
		// Modes without a layout write nothing. No body file is created, so the page count does
		// not advance.
		if(imageTemplate == null)
			return;
		
		// The images are inserted first, then the bar layer, the rating stars and the result text
		// are applied in that order. The bar and star steps also append CSS to styleStr. The
		// filled page is then written to a newly created body file.
		Utils.writeFileString(createBodyFile(), drawDetailPageResultText(info, drawStar(info, drawDetailPageBarProgressLayer(info, tmpDetailPageStr.replace("<$diag-images$>", imageTemplate)))), false);
	}
	
	/**
	 * Fills one skin detail page. Its flow matches the hair version, but template and
	 * recommendation choices also depend on the current device's sub-vendor, and each mode group
	 * decides whether stars and bars appear.
	 */
	public void makeSkinBodyPage(HtmlDiagInfo info) {
		String imageTemplate = null;
		String modeName = info.getModeName();
		// getSubVendor is called on the result without a null check, so a current device must be
		// stored before skin pages are made.
		DeviceInfo deviceInfo = LitePreference.getCurrentDevice(mContext);
		String selectDetailPageStr;
		
		// Sebum uses the two-column template except for the Australia sub-vendor, which keeps the
		// single-column one.
		if(modeName.equals(ModeName.SKIN_SEBUM) && deviceInfo.getSubVendor().equals("Australia") == false)
			selectDetailPageStr = twoDetailPageStr;
		else
			selectDetailPageStr = detailPageStr;
		HashMap<String, String> strMap = info.getStrMap();
		
		String tmpDetailPageStr = selectDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		tmpDetailPageStr = tmpDetailPageStr.replace("<$page-number$>", String.format("%d / %d", (bodyFileList.size() + 1), totalPageSize));
		
		Log.e(TAG, "mode Name:" + modeName);
		Log.e(TAG, "getRecommendProductModeName(modeName):" + getRecommendProductModeName(modeName));
		String recommendedImageFilePath = null;
		// For the Korea sub-vendor no recommendation path is looked up. The path stays null and
		// both image slots are cleared further down.
		if (!deviceInfo.getSubVendor().equals("Korea")) {
			recommendedImageFilePath = getSkinRecommendFilePath(getRecommendProductModeName(modeName));
		}

		// The recommendation image is shown only when a path came back and the file exists.
		if(recommendedImageFilePath != null && new File(recommendedImageFilePath).exists()) {
			if(!modeName.equals(ModeName.SKIN_SEBUM)) {
				try {
					// Non-sebum skin modes fill the vertical slot, scaling the image by width with
					// a target of 350.
					String recommendImageBase64 = getRecommendImageBase64(new File(recommendedImageFilePath), 350, true);
					
					tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>", 
							String.format("<div class=\"section\"><p style=\"text-align:center\"> <img src=\"%s\"; width=\"auto\"; height=350px; align=\"middle\";></p></div></div>", 
							INLINE_IMAGE_PREFIX + recommendImageBase64));
				} catch (Exception e) {
					Log.i(TAG, String.valueOf(e.getMessage()));
					tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>", "");
				}
			} else {
				// Australia sebum pages use the single-column template, so both recommendation
				// markers are removed instead of filling one.
				if(deviceInfo.getSubVendor().equals("Australia") == true) {
					if(!modeName.equals(ModeName.SKIN_SEBUM)) {
						tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>","");
					}
					else
						tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", "").replace("<$vertical-recommended-image-area$>", "");
				} else {
					
					try {
						// Sebum on the two-column template fills the side slot, scaled to a width
						// of 300.
						String recommendImageBase64 = getRecommendImageBase64(new File(recommendedImageFilePath), 300, true);
						
						tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", 
								String.format("<div class=\"inner_section_half\"> <p style=\"text-align:center\"> <img src=\"%s\"; width=300px; height=\"auto\"; align=\"middle\";> </p> </div>", 
								INLINE_IMAGE_PREFIX + recommendImageBase64));
					} catch (Exception e) {
						Log.i(TAG, String.valueOf(e.getMessage()));
						tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", "");
					}
				}
			}
		} else {
			// There is no recommendation to show. Sebum clears both markers, because either
			// template may be in use; other modes clear only the vertical one.
			if(!modeName.equals(ModeName.SKIN_SEBUM)) {
				tmpDetailPageStr = tmpDetailPageStr.replace("<$vertical-recommended-image-area$>", "");
			} else {
				tmpDetailPageStr = tmpDetailPageStr.replace("<$recommended-image-area$>", "").replace("<$vertical-recommended-image-area$>", "");
			}
		}

		// Hydration and elasticity show one diagnosis image, with no captured photo, no rating
		// stars and no bar graph.
		if (modeName.equals(ModeName.SKIN_HYDRATION) || modeName.equals(ModeName.SKIN_ELASTICITY)) {
			//스킨,하이드레이션, 엘라스틱 에 대한 동일 처리 분기
			imageTemplate = getOneImageTemplate(strMap, info.getDiagImageList().get(0));
			// The star markup is removed by exact text, so this works only while the template
			// contains that literal span pair character for character.
			tmpDetailPageStr = tmpDetailPageStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "").replace("<$bar-progress$>", "");
		} else if (modeName.equals(ModeName.SKIN_SEBUM)) {
			// Sebum shows four images: captured U and T zones, then diagnosis U and T zones. Its
			// bars come from the dedicated two-bar sebum layer.
			imageTemplate = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), info.getDiagImageList().get(0), info.getDiagImageList().get(1));
			tmpDetailPageStr = tmpDetailPageStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
			// The star markup is cleared first, and then the sebum bars replace <$bar-progress$>.
			tmpDetailPageStr = drawDetailPageSebumBarProgressLayer(info, tmpDetailPageStr);
		} else if (modeName.equals(ModeName.SKIN_PORE) || modeName.equals(ModeName.SKIN_MELANIN)
				|| modeName.equals(ModeName.SKIN_RADIANCE) || modeName.equals(ModeName.SKIN_HEMOGLOBIN)
				|| modeName.equals(ModeName.SKIN_ACNE) || modeName.equals(ModeName.SKIN_WRINKLE)) {
			//포어, 멜라닌, 레디언스, 헤모글로빈 , 아크네 , 링클 동일한 처리 분기
			imageTemplate = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
			// These modes get the standard avg/diag bar pair and a star rating sized from the
			// level.
			tmpDetailPageStr = drawStar(info, drawDetailPageBarProgressLayer(info, tmpDetailPageStr));
		} else {
			imageTemplate = null;
		}
		
		// Unrecognised modes write no page and do not advance the page count.
		if(imageTemplate == null){
			return;
		}
		
		// The image block is inserted after the mode-specific steps. Result text is the last step
		// before writing.
		tmpDetailPageStr = tmpDetailPageStr.replace("<$diag-images$>", imageTemplate);

		Log.e(TAG, "modeName:" + modeName);
		Utils.writeFileString(createBodyFile(), drawDetailPageResultText(info, tmpDetailPageStr), false);
	}
	
	/**
	 * Maps a mode constant to the product name used in two ways: to pick a branch in the
	 * recommendation path lookups, and as the last part passed to
	 * Utils.getRecommendProductFilePath. Any mode not listed, for example the front and temporal
	 * hair loss modes, returns null.
	 */
	private String getRecommendProductModeName(String modeName) {
	
		if(modeName.equals(ModeName.SKIN_HYDRATION)) {
			return "hydration";
		} else if(modeName.equals(ModeName.SKIN_SEBUM)) {
			return "Sebum";
		} else if(modeName.equals(ModeName.SKIN_PORE)) {
			return "Pore";
		} else if(modeName.equals(ModeName.SKIN_MELANIN)) {
			return "Melanin";
		} else if(modeName.equals(ModeName.SKIN_RADIANCE)) {
			return "Radiance";
		} else if(modeName.equals(ModeName.SKIN_HEMOGLOBIN)) {
			return "Sensitivity";
		} else if(modeName.equals(ModeName.SKIN_ACNE)) {
			return "Acne";
		} else if(modeName.equals(ModeName.SKIN_WRINKLE)) {
			return "Wrinkle";
		} else if(modeName.equals(ModeName.SKIN_ELASTICITY)) {
			return "elasticity";
		} else if(modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
			return "ScalpStatus";
		} else if(modeName.equals(ModeName.HAIR_DENSITY)) {
			return "HairDensity";
		} else if(modeName.equals(ModeName.HAIR_THICKNESS)) {
			return "HairThickness";
		} else if(modeName.equals(ModeName.HAIR_PORE_STATUS)) {
			return "HairPoreStatus";
		} else if(modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP)) {
			return "KeratinOfScalp";
		} else if(modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
			return "ExposureOfScalp";
		} else if(modeName.equals(ModeName.HAIR_LOSS)) {
			return "HairLossStatus";
		} else if(modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
			return "CuticleStatus";
		}
		
		return null;
	}
	
	/**
	 * Builds the bar graph for one detail page and returns the page text. It appends width rules
	 * to styleStr and replaces <$bar-progress$> in the page. For MODE_SKIN_PORE with avg 40 and
	 * diag 65 the style gains "#MODE_SKIN_PORE .bar-graph2-top {width:40%;}#MODE_SKIN_PORE
	 * .bar-graph2-bottom {width:65%;}", the top label goes right with a leading arrow, and the
	 * bottom label goes left with a trailing arrow.
	 */
	private String drawDetailPageBarProgressLayer(HtmlDiagInfo info, String str) {
		HashMap<String, String> strMap = info.getStrMap();
		StringBuilder sb = new StringBuilder();
		sb.append("#");
		sb.append(info.getModeName());
		
		// Hair loss uses the bar-graph3 classes, and its top width is the avg value mapped through
		// getHairLossProgressValue instead of being used as a raw percent.
		if(info.getModeName() == ModeName.HAIR_LOSS)
			sb.append(" .bar-graph3-top {width:");
		else
			sb.append(" .bar-graph2-top {width:");
		
		if(info.getModeName() == ModeName.HAIR_LOSS)
			sb.append(getHairLossProgressValue(info.getAvgValue()));
		else
			sb.append(info.getAvgValue());
		
		sb.append("%;}");
		sb.append("#");
		sb.append(info.getModeName());
		
		if(info.getModeName() == ModeName.HAIR_LOSS)
			sb.append(" .bar-graph3-bottom {width:");
		else
			sb.append(" .bar-graph2-bottom {width:");
		
		if(info.getModeName() == ModeName.HAIR_LOSS) {
			Log.e(TAG, "hair loss progress value:" + strMap.get("<$hair-loss-progress-value$>"));
			// The bottom width for hair loss comes from the progress value string in strMap. It
			// must parse as an integer, otherwise Integer.valueOf throws. For example "3" maps to
			// 57.14.
			sb.append(getHairLossProgressValue(Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"))));
		} else
			sb.append(info.getDiagValue1());
		
		sb.append("%;}");
		sb.append("\n");
		sb.append("<$bar-progress-style$>");
		// The marker is put back after this page's rules, so the next page's rules are appended
		// rather than lost. checkNotReplaceStyleId finally removes it.
		styleStr = styleStr.replace("<$bar-progress-style$>", sb.toString());
		
		String barProgressLayerFormat = null;
		// The hair formats draw only the bottom (diagnosis) bar and take three arguments. The skin
		// format draws both bars and takes five. The String.format call below must pass the
		// matching count.
		if(info.getModeName() == ModeName.HAIR_LOSS)
			barProgressLayerFormat = "<div class=\"bar-graph3-bg\" id=\"%s\">\n\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>";
		else if(info.getModeName() == ModeName.HAIR_SCALP_STATUS || info.getModeName() == ModeName.HAIR_DENSITY
				 || info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP || info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP
				 || info.getModeName() == ModeName.HAIR_THICKNESS || info.getModeName() == ModeName.HAIR_PORE_STATUS
				 || info.getModeName() == ModeName.HAIR_CUTICLE_STATUS)
			barProgressLayerFormat = "<div class=\"bar-graph2-bg\" id=\"%s\">\n\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>";
		else
			barProgressLayerFormat = "<div class=\"bar-graph2-bg\" id=\"%s\">\n\t\t\t<span class=\"bar-graph2-top\"><div class=\"%s\">%s</div></span>\n\t\t\t<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>";
	
		
		String topDirectionName = null;
		String bottomDirectionName = null;
		
		// Label side selection: the hair loss avg is on a small scale, so more than 3 puts its top
		// label on the left, while other modes switch at more than 50 percent. Labels sit on the
		// side away from the bar end.
		if(info.getModeName() == ModeName.HAIR_LOSS) {
			if(info.getAvgValue() > 3)
				topDirectionName = "label-top-left";
			else
				topDirectionName = "label-top-right";
		} else {
			if(info.getAvgValue() > 50)
				topDirectionName = "label-top-left";
			else
				topDirectionName = "label-top-right";
		}
			
		// The diagnosis label switches sides at 50. Exactly 50 still counts as the right side.
		if (info.getDiagValue1() > 50) {
			bottomDirectionName = "label-bottom-left";
		} else {
			bottomDirectionName = "label-bottom-right";
		}
		
		String avgValueStr = null;
		String diagStr = null;
		
		// The arrow entity is added after the text when the label sits left and before it when the
		// label sits right, so it points toward the bar end.
		if(info.getAvgValue() > 50) {
			avgValueStr = strMap.get("bar_progress_avg_label") + " &#8600;";
		} else {
			avgValueStr = "&#8601; " + strMap.get("bar_progress_avg_label");
		}
		
		if(info.getDiagValue1() > 50) {
			diagStr = strMap.get("bar_progress_diag_label_1") + " &#8599;";
		} else {
			diagStr = "&#8598; " + strMap.get("bar_progress_diag_label_1");
		}
		
		// Hair modes fill only the id, bottom class and diag label. The skin format also takes the
		// avg label and its side.
		if (info.getModeName() == ModeName.HAIR_LOSS || info.getModeName() == ModeName.HAIR_SCALP_STATUS || info.getModeName() == ModeName.HAIR_DENSITY
				|| info.getModeName() == ModeName.HAIR_KERATIN_OF_SCALP || info.getModeName() == ModeName.HAIR_EXPOSURE_OF_SCALP
				|| info.getModeName() == ModeName.HAIR_THICKNESS || info.getModeName() == ModeName.HAIR_PORE_STATUS
				|| info.getModeName() == ModeName.HAIR_CUTICLE_STATUS) {
			str = str.replace("<$bar-progress$>", String.format(barProgressLayerFormat, info.getModeName(), bottomDirectionName, diagStr));
		} else {
			str = str.replace("<$bar-progress$>", String.format(barProgressLayerFormat, info.getModeName(), topDirectionName, avgValueStr, bottomDirectionName, diagStr));
		}

		return str;
	}
	
	/**
	 * Fills the two sebum bars (U and T zone). The width values go straight into fixed style
	 * placeholders, which are not put back, so only the first sebum page in a report sets them.
	 * Any that are still unset become 0 in checkNotReplaceStyleId. Both zones share the same
	 * average value.
	 */
	private String drawDetailPageSebumBarProgressLayer(HtmlDiagInfo info, String str) {
		HashMap<String, String> strMap = info.getStrMap();
		
		// The U and T average bars both use getAvgValue. Only the diagnosis widths differ:
		// getDiagValue1 for the U zone and getDiagValue2 for the T zone.
		styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
		styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
		styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue1()));
		styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue2()));
		
		String barProgressLayerFormat = "<div class=\"bar-graph3-bg\" id=\"usebum\">\n\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>\n        " +
				"<div class=\"bar-graph3-bg\" id=\"tsebum\">\n\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>\n        " +
				"<div style=\"clear:left;\"></div>";
		
		// Same side rules as the single bar layer: a value over 50 puts the label on the left.
		String topDirectionName = null;
		String bottomDirectionName1 = null;
		String bottomDirectionName2 = null;
		
		if(info.getAvgValue() > 50) {
			topDirectionName = "label-top-left";
		} else {
			topDirectionName = "label-top-right";
		}
		
		if (info.getDiagValue1() > 50) {
			bottomDirectionName1 = "label-bottom-left";
		} else {
			bottomDirectionName1 = "label-bottom-right";
		}
		
		if (info.getDiagValue2() > 50) {
			bottomDirectionName2 = "label-bottom-left";
		} else {
			bottomDirectionName2 = "label-bottom-right";
		}
		
		String avgValueStr = null;
		String avgDiagValueStr1 = null;
		String avgDiagValueStr2 = null;
		
		if(info.getAvgValue() > 50)
			avgValueStr = strMap.get("bar_progress_avg_label") + " &#8600;";
		else
			avgValueStr = "&#8601; " + strMap.get("bar_progress_avg_label");
		
		if(info.getDiagValue1() > 50)
			avgDiagValueStr1 = strMap.get("bar_progress_diag_label_1") + " &#8599;";
		else
			avgDiagValueStr1 = "&#8598; " + strMap.get("bar_progress_diag_label_1");
		
		if(info.getDiagValue2() > 50)
			avgDiagValueStr2 = strMap.get("bar_progress_diag_label_2") + " &#8599;";
		else
			avgDiagValueStr2 = "&#8598; " + strMap.get("bar_progress_diag_label_2");
		
		// The arguments fill the U block first and then the T block. Each block gets the top side
		// and label, then its own bottom side and label.
		str = str.replace("<$bar-progress$>", String.format(barProgressLayerFormat, topDirectionName, avgValueStr, bottomDirectionName1, avgDiagValueStr1,
				topDirectionName, avgValueStr,  bottomDirectionName2, avgDiagValueStr2));

		return str;
	}
	
	/**
	 * Sets the width of the filled star layer from the level. Each star covers 20 percent, so
	 * level 3 gives a "#MODE_X_RATING .star-on {width:60%;}" rule, and the page's rating id marker
	 * is replaced to match.
	 */
	private String drawStar(HtmlDiagInfo info, String str) {
		HashMap<String, String> strMap = info.getStrMap();
		String ratingId = info.getModeName() + "_RATING";
	
		int per = info.getLevel() * 20;	//스타 한개가 갖는 영역 20
		
		// The rating marker is put back after the new rule, so each page adds its own rule. The
		// final leftover marker is cleared in checkNotReplaceStyleId.
		styleStr = styleStr.replace("<$diag-rating-style$>", "#" + ratingId + " .star-on {width:" + per + "%;}\n<$diag-rating-style$>");
		str = str.replace("<$diag-rating-id$>", info.getModeName() + "_RATING");

		return str;
	}
	
	/**
	 * Fills the rating title, level label, description and optional extra value. This is the last
	 * step before a body page is written.
	 */
	private String drawDetailPageResultText(HtmlDiagInfo info, String str) {
		HashMap<String, String> strMap = info.getStrMap();
		String tmpStr = str;
		tmpStr = tmpStr.replace("<$rating-title$>", strMap.get("<$rating-title$>"));
		tmpStr = tmpStr.replace("<$diag-rating-level-label$>", strMap.get("<$diag-rating-level-label$>"));
		
		String modeName = info.getModeName();
		if(modeName.equals(ModeName.SKIN_HYDRATION)) {
			tmpStr = tmpStr.replace("<$diag-rating-desc$>", strMap.get("hydration_only_desc"));
		} else if(modeName.equals(ModeName.SKIN_ELASTICITY)) {
			tmpStr = tmpStr.replace("<$diag-rating-desc$>", strMap.get("elasticity_only_desc"));
		} else {
			tmpStr = tmpStr.replace("<$diag-rating-desc$>", strMap.get("<$diag-rating-desc$>"));
		}
		
		// When no extra value is supplied, the marker is removed. Otherwise the value is wrapped
		// in a result-text block.
		if(strMap.get("<$diag-ext-value$>") == null)
			tmpStr = tmpStr.replace("<$diag-ext-value$>", "");
		else
			tmpStr = tmpStr.replace("<$diag-ext-value$>", String.format("<div class=\"result-text\">%s</div>", strMap.get("<$diag-ext-value$>")));
		
		return tmpStr;
	}
	
	/**
	 * Single diagnosis image at a fixed 640x480, captioned with the diagnosis text. It is used by
	 * hydration and elasticity.
	 */
	private String getOneImageTemplate(HashMap<String, String> strMap, String diagImageBase64) {
		String [] imageTag = new String[1];

		imageTag[0] = INLINE_IMAGE_PREFIX + diagImageBase64;

		return String.format(
				"<div class=\"image-view1\"> \n"
						+ "<img src=\"%s\" width=\"640\" height=\"480\"><br/>[%s]\n<hr class=\"seperater-t\">\n"
						+ "</div>",
				imageTag[0], strMap.get("diagnosis_image_text"));
	}
	
	/**
	 * Side-by-side captured and diagnosis images, with their captions in square brackets.
	 */
	private String getTwoImageTemplate(HashMap<String, String> strMap, String orgImageBase64, String diagImageBase64) {
		String [] imgTag = new String[2];

		imgTag[0] = INLINE_IMAGE_PREFIX + orgImageBase64;
		imgTag[1] = INLINE_IMAGE_PREFIX + diagImageBase64;

		return String.format(
				"<div class=\"image-view2\">  \n"
						+ "     \t <ul>\n"
						+ "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n"
						+ "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n"
						+ "        </ul>\n" + "        <hr class=\"seperater-t\">\n" + "\t</div>",
				imgTag[0], strMap.get("taken_image_text"), imgTag[1], strMap.get("diagnosis_image_text"));
	}

	/**
	 * Captured, diagnosis and comparison images in one row, for keratin and exposure pages that
	 * have a second diagnosis image.
	 */
	private String getThreeImageTemplate(HashMap<String, String> strMap, String orgImageBase64, String diagImageBase64, 
			String compareImageBase64) {
		String [] imgTag = new String[3];

		imgTag[0] = INLINE_IMAGE_PREFIX + orgImageBase64;
		imgTag[1] = INLINE_IMAGE_PREFIX + diagImageBase64;
		imgTag[2] = INLINE_IMAGE_PREFIX + compareImageBase64;

		return String.format(
				"<div class=\"image-view3\">\n"
						+ "    <ul>\n"
						+ "        <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n"
						+ "        <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n"
						+ "        <li id=\"compare-image\"><img src=\"%s\" ><br/>[%s]</li>\n" + "    </ul>\n"
						+ "    <hr class=\"seperater-t\">\n" + "</div>",
				imgTag[0], strMap.get("taken_image_text"), imgTag[1], strMap.get("diagnosis_image_text"), 
				imgTag[2], strMap.get("compare_image_text"));
	}

	/**
	 * Two rows of two images. Hair loss puts the front and temporal captures in the first row and
	 * their diagnosis images in the second row. Any other mode (sebum in practice) captions the
	 * images as U and T zones.
	 */
	private String getFourImageTemplate(String modeName, HashMap<String, String> strMap, String orgImageBase64, String temporalOrgImageBase64, String diagImageBase64,
			String temporalDiagImageBase64) {
		if (modeName.equals(ModeName.HAIR_LOSS)) {
			String str1 = String
						.format("<div class=\"image-view2\">  \n"
								+ "     \t <ul>\n"
								+ "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n"
								+ "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n"
								+ "        </ul>\n"
								+ "        <hr class=\"seperater-t\">\n"
								+ "\t</div>",
								INLINE_IMAGE_PREFIX + orgImageBase64, strMap.get("front_image_text"),
								INLINE_IMAGE_PREFIX + temporalOrgImageBase64, strMap.get("temporal_image_text"));
			// The diagnosis row for hair loss draws a light border around each image.
			String str2 = String
						.format("<div class=\"image-view2\">  \n"
								+ "     \t <ul>\n"
								+ "            <li id=\"taken-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\"><br/>[%s]</li>\n"
								+ "            <li id=\"diagnosis-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\" ><br/>[%s]</li>\n"
								+ "        </ul>\n"
								+ "        <hr class=\"seperater-t\">\n"
								+ "\t</div>",
								INLINE_IMAGE_PREFIX + diagImageBase64, strMap.get("front_diag_image_text"),
								INLINE_IMAGE_PREFIX + temporalDiagImageBase64, strMap.get("temporal_diag_image_text"));

			return str1 + str2;
		} else {
			// The non-hair-loss layout reads the parameters as U zone (orgImageBase64,
			// diagImageBase64) and T zone (temporalOrgImageBase64, temporalDiagImageBase64). Each
			// caption joins the image caption and the zone name with " / ".
			String [] imgTag = new String[4];

			imgTag[0] = INLINE_IMAGE_PREFIX + orgImageBase64;
			imgTag[1] = INLINE_IMAGE_PREFIX + temporalOrgImageBase64;
			imgTag[2] = INLINE_IMAGE_PREFIX + diagImageBase64;
			imgTag[3] = INLINE_IMAGE_PREFIX + temporalDiagImageBase64;

			String str1 = String
						.format("<div class=\"image-view2\">  \n"
								+ "     \t <ul>\n"
								+ "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n"
								+ "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n"
								+ "        </ul>\n"
								+ "        <hr class=\"seperater-t\">\n" + "\t</div>",
								imgTag[0], strMap.get("taken_image_text") + " / " + strMap.get("uzone_text"), 
								imgTag[1], strMap.get("taken_image_text") + " / " + strMap.get("tzone_text"));
	
			String str2 = String
						.format("<div class=\"image-view2\">  \n"
								+ "     \t <ul>\n"
								+ "            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n"
								+ "            <li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n"
								+ "        </ul>\n"
								+ "        <hr class=\"seperater-t\">\n"
								+ "\t</div>", imgTag[2], 
								strMap.get("diagnosis_image_text") + " / " + strMap.get("uzone_text"), 
								imgTag[3], strMap.get("diagnosis_image_text") + " / " + strMap.get("tzone_text"));
	
			return str1 + str2;
		}

	}
	
	/**
	 * Fills the hair cover with profile data and the hair loss, density and polygon graph layers,
	 * then writes it as a body file. If the cover is made first, it becomes page 1 for the detail
	 * page numbering.
	 */
	public void makeHair2CoverPage(HtmlHairCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();
		styleStr = styleStr.replace("<$html-title$>", "Artistry");
		coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));
		// The hair loss type image value goes into the style string, not the cover, so the
		// template refers to it from CSS.
		styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));
		
		drawHairLossLayer(info, strMap);
		drawHairDensityLayer(info, strMap);
		drawHairPolygonGraphLayer(info, strMap);
		
		// coverStr has now been filled in place. The same filled text is written to the new body
		// file.
		Utils.writeFileString(createBodyFile(), coverStr, false);
	}
	
	/**
	 * Same as makeHair2CoverPage, but without the density layer, so any density placeholders in
	 * this cover template are left as they are.
	 */
	public void makeHair3CoverPage(HtmlHairCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();
		styleStr = styleStr.replace("<$html-title$>", "Artistry");
		coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));
		styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));
		
		drawHairLossLayer(info, strMap);
		drawHairPolygonGraphLayer(info, strMap);
		
		Utils.writeFileString(createBodyFile(), coverStr, false);
	}
	
	/**
	 * Fills the skin cover with profile data and the trouble, sebum, sensitivity, pore and polygon
	 * graph layers, then writes it as a body file.
	 */
	public void makeSkinCoverPage(HtmlSkinCoverInfo info) {
		HashMap<String, String> strMap = info.getStrMap();
		styleStr = styleStr.replace("<$html-title$>", "Artistry");
		coverStr = coverStr.replace("<$skin-solutionist$>", strMap.get("<$skin-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + info.getProfileImageBase64());
		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
		coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
		coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
		coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));
		
		drawTroubleLayer(info, strMap);
		drawSebumLayer(info, strMap);
		drawSensitivityLayer(info, strMap);
		drawPoreLayer(info, strMap);
		drawSkinPolygonGraphLayer(info, strMap);
		
		Utils.writeFileString(createBodyFile(), coverStr, false);
	}
	
	/**
	 * Fills the sebum section of the skin cover: labels, two circular gauges (U and T) drawn as
	 * two rotation angles each, and two bar pairs whose label sides depend on the values.
	 */
	private void drawSebumLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		int sebumUvalue = info.getSebumUvalue();
		int sebumTvalue = info.getSebumTvalue();
	
		coverStr = coverStr.replace("<$uzone-label$>", strMap.get("<$uzone-label$>"));
		coverStr = coverStr.replace("<$tzone-label$>", strMap.get("<$tzone-label$>"));
		coverStr = coverStr.replace("<$uzone-result-value$>", strMap.get("<$uzone-result-value$>"));
		coverStr = coverStr.replace("<$tzone-result-value$>", strMap.get("<$tzone-result-value$>"));
		coverStr = coverStr.replace("<$skin-type-label$>", strMap.get("<$skin-type-label$>"));
		coverStr = coverStr.replace("<$skin-type-result-label$>", strMap.get("<$skin-type-result-label$>") );
		coverStr = coverStr.replace("<$sebum-desc$>", strMap.get("<$sebum-desc$>"));
		
		String sebumCircleLabelStr = String.format("<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>", strMap.get("sebum_text"));
		coverStr = coverStr.replace("<$sebum-circle-label$>", sebumCircleLabelStr);

		styleStr = styleStr.replace("<$main-usebum-bar-progress-avg-value$>", strMap.get("<$main-usebum-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$main-usebum-bar-progress-diag-value$>", String.valueOf(sebumUvalue));
		styleStr = styleStr.replace("<$main-tsebum-bar-progress-avg-value$>", strMap.get("<$main-tsebum-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$main-tsebum-bar-progress-diag-value$>", String.valueOf(sebumTvalue));

		// Each gauge is value percent of 360 degrees, split into a first half capped at 180 and
		// the remainder. A value of 50 gives 180 and 0, and 100 gives 180 and 180. Zero is written
		// directly as 0 and 0.
		if(sebumUvalue == 0) {
			styleStr = styleStr.replace("<$usebum-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$usebum-progress-degree2$>", "0");
		} else {
			int uPer = 360;
			uPer = (int) ((sebumUvalue * 0.01) * uPer);

			styleStr = styleStr.replace("<$usebum-progress-degree1$>", String.valueOf(Math.min(uPer, 180)));
			styleStr = styleStr.replace("<$usebum-progress-degree2$>", String.valueOf(Math.max(uPer - 180, 0)));
		}

		if(sebumTvalue == 0) {
			styleStr = styleStr.replace("<$tsebum-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$tsebum-progress-degree2$>", "0");
		} else {
			int tPer = 360;
			tPer = (int) ((sebumTvalue * 0.01) * tPer);

			styleStr = styleStr.replace("<$tsebum-progress-degree1$>", String.valueOf(Math.min(tPer, 180)));
			styleStr = styleStr.replace("<$tsebum-progress-degree2$>", String.valueOf(Math.max(tPer - 180, 0)));
		}

		// The average values arrive as strings in strMap and must parse as integers. Values of 50
		// or less put the label on the right with a leading arrow.
		if(Integer.valueOf(strMap.get("<$main-usebum-bar-progress-avg-value$>")) <= 50) {
			coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-right");
			coverStr = coverStr.replace("<$usebum-avg-progress-value$>", "&#8601; " + strMap.get("<$usebum-avg-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$usebum-avg-progress-value$>", strMap.get("<$usebum-avg-progress-value$>") + " &#8600;");
		}

		if(sebumUvalue <= 50) {
			coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$usebum-diag-progress-value$>", "&#8598; " + strMap.get("<$usebum-diag-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$usebum-diag-progress-value$>", strMap.get("<$usebum-diag-progress-value$>") + " &#8599;");
		}

		if(Integer.valueOf(strMap.get("<$main-tsebum-bar-progress-avg-value$>")) <= 50) {
			coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-right");
			coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", "&#8601; " + strMap.get("<$tsebum-avg-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", strMap.get("<$tsebum-avg-progress-value$>") + " &#8600;");
		}
		
		
		
		if(sebumTvalue <= 50) {
			coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", "&#8598; " + strMap.get("<$tsebum-diag-progress-value$>"));
		} else {
			coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", strMap.get("<$tsebum-diag-progress-value$>") + " &#8599;");
		}
	}
	
	/**
	 * Fills the trouble section of the skin cover and its circular gauge. The gauge uses the same
	 * split as the sebum gauges: a value of 100 gives 180 and 180.
	 */
	private void drawTroubleLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$trouble-label$>", strMap.get("<$trouble-label$>") + " ");
		coverStr = coverStr.replace("<$trouble-result-label$>", strMap.get("<$trouble-result-label$>"));
		
			String descString = strMap.get("trouble_only_desc");
			coverStr = coverStr.replace("<$trouble-desc$>", descString);
		
		String troubleCircleLabelStr = String.format("<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>", strMap.get("trouble_text"));
		coverStr = coverStr.replace("<$trouble-circle-label$>", troubleCircleLabelStr);
		
		int per = info.getTroubleValue();
		
		Log.e(TAG, "trouble:" + per);
		// The variable is reused: it holds the raw value for the zero check and then the degree
		// total.
		if(per == 0) {
			styleStr = styleStr.replace("<$trouble-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$trouble-progress-degree2$>", "0");
		} else {
			per = 360;
			per = (int) ((info.getTroubleValue() * 0.01) * per);
			styleStr = styleStr.replace("<$trouble-progress-degree1$>", String.valueOf(Math.min(per, 180)));
			styleStr = styleStr.replace("<$trouble-progress-degree2$>", String.valueOf(Math.max(per - 180, 0)));
		}
	}
	
	/**
	 * Sensitivity section of the skin cover. It uses the same label, description, circle label and
	 * split gauge steps as the trouble section.
	 */
	private void drawSensitivityLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$sensitivity-label$>", strMap.get("<$sensitivity-label$>") + " ");
		coverStr = coverStr.replace("<$sensitivity-result-label$>", strMap.get("<$sensitivity-result-label$>"));
		
		String descString = strMap.get("<$sensitivity-desc$>");
		coverStr = coverStr.replace("<$sensitivity-desc$>", descString);
		
		String sensitivityCircleLabelStr = String.format("<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>", strMap.get("sensitivity_text"));
		coverStr = coverStr.replace("<$sensitivity-circle-label$>", sensitivityCircleLabelStr);
		
		int per = info.getSensitivityValue();
		
		if(per == 0) {
			styleStr = styleStr.replace("<$sensitivity-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$sensitivity-progress-degree2$>", "0");
		} else {
			per = 360;
			per = (int) ((info.getSensitivityValue() * 0.01) * per);
			styleStr = styleStr.replace("<$sensitivity-progress-degree1$>", String.valueOf(Math.min(per, 180)));
			styleStr = styleStr.replace("<$sensitivity-progress-degree2$>", String.valueOf(Math.max(per - 180, 0)));
		}
	}
	
	/**
	 * Pore section of the skin cover, built the same way as the sensitivity section.
	 */
	private void drawPoreLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$pore-label$>", strMap.get("<$pore-label$>") + " ");
		coverStr = coverStr.replace("<$pore-result-label$>", strMap.get("<$pore-result-label$>"));
		
		String descString = strMap.get("<$pore-desc$>");
		coverStr = coverStr.replace("<$pore-desc$>", descString);
		
		String poreCircleLabelStr = String.format("<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>", strMap.get("pore_text"));
		coverStr = coverStr.replace("<$pore-circle-label$>", poreCircleLabelStr);
		
		int per = info.getPoreValue();
		
		if(per == 0) {
			styleStr = styleStr.replace("<$pore-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$pore-progress-degree2$>", "0");
		} else {
			per = 360;
			per = (int) ((info.getPoreValue() * 0.01) * per);
			styleStr = styleStr.replace("<$pore-progress-degree1$>", String.valueOf(Math.min(per, 180)));
			styleStr = styleStr.replace("<$pore-progress-degree2$>", String.valueOf(Math.max(per - 180, 0)));
		}
	}
	
	/**
	 * Fills the hair loss gauge, class label, type and pointer on the hair cover. A result of 0
	 * shows the "none" text and clears the type and pointer. Any other result draws the gauge and
	 * places the pointer by the progress index.
	 */
	private void drawHairLossLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$hair-loss-label$>", strMap.get("<$hair-loss-label$>"));
		
		int hairLossPer = info.getHairLossResultValue();
		
		if(hairLossPer == 0) {
			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", "0");
			coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format("<p class=\"center-result-one-line\">%s</p>", strMap.get("none")));
			coverStr = coverStr.replace("<$hair-loss-type$>", "");
			coverStr = coverStr.replace("<$hair-loss-pointing-label$>", "<br/></div>");
			
		} else {
			// Pointer positions in percent for progress indexes 0 to 6. Each step is about one
			// seventh of the bar.
			String [] hairLossPerString = {"14.5", "29", "43", "57.1", "71.5", "85.5", "100"};
			
			
			hairLossPer = 360;
			int hairLossProgressIntValue = Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"));
			
			hairLossPer = (int) ((info.getHairLossResultValue() * 0.01) * hairLossPer);
			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", String.valueOf(Math.min(hairLossPer, 180)));
			styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", String.valueOf(Math.max(hairLossPer - 180, 0)));
			coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format("<p class=\"center-result\"><br/><span class=\"center-text\">%s</span><br>Class</p>", strMap.get("hair_loss_class")));
			coverStr = coverStr.replace("<$hair-loss-type$>", " : " + strMap.get("<$hair-loss-type$>"));
			// The progress value from strMap is used as an array index, so it must be between 0
			// and 6. Any other value throws before the pointer label is written.
			styleStr = styleStr.replace("<$hair-loss-progress-value$>", hairLossPerString[hairLossProgressIntValue]);
			coverStr = coverStr.replace("<$hair-loss-pointing-label$>", String.format("▲<br/>%s</div>", strMap.get("<$hair-loss-pointing-label$>")));
		}
		
		coverStr = coverStr.replace("<$hair-loss-desc$>", strMap.get("<$hair-loss-desc$>"));
	}
	
	/**
	 * Fills the density bar pair and the density gauge on the hair2 cover. Label sides follow the
	 * usual 50 threshold.
	 */
	private void drawHairDensityLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		int densityValue = info.getHairDensityValue();
		int densityExtValue = info.getHairDensityExtValue();
		
		Log.e(TAG, "value:" + densityValue);
	
		coverStr = coverStr.replace("<$density-label$>", strMap.get("<$density-label$>"));

		styleStr = styleStr.replace("<$density-bar-progress-avg-value$>", strMap.get("<$density-bar-progress-avg-value$>"));
		styleStr = styleStr.replace("<$density-bar-progress-diag-value$>", String.valueOf(densityValue));
		
		if(Integer.valueOf(strMap.get("<$density-bar-progress-avg-value$>")) <=  50) {
			coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-right"); 
			coverStr = coverStr.replace("<$density-avg-progress-value$>", "&#8601; " + strMap.get("<$density-avg-progress-value$>"));
		}
		else {
			coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-left");
			coverStr = coverStr.replace("<$density-avg-progress-value$>", strMap.get("<$density-avg-progress-value$>") + " &#8600;");
		}
		
		
		if(densityValue <=  50) {
			coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-right");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", "&#8598; " + strMap.get("<$density-diag-progress-value$>"));
		}
		else {
			coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-left");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", strMap.get("<$density-diag-progress-value$>") + " &#8599;");
		}

		// With a density of 0 the gauge is empty, the extra value shows "0", and the diag progress
		// marker is cleared if the earlier replacements left it in place.
		if(densityValue == 0) {
			styleStr = styleStr.replace("<$density-progress-degree1$>", "0");
			styleStr = styleStr.replace("<$density-progress-degree2$>", "0");
			coverStr = coverStr.replace("<$density-ext-value$>", "0");
			coverStr = coverStr.replace("<$density-diag-progress-value$>", "");
			coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
		} else {
			int degree = 360;
			// The gauge is inverted: (101 - value) percent of 360. A density of 1 fills the whole
			// circle (180 and 180), and 51 fills half (180 and 0).
			degree = (int) (((101 - densityValue) * 0.01) * degree);
			styleStr = styleStr.replace("<$density-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
			styleStr = styleStr.replace("<$density-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
			coverStr = coverStr.replace("<$density-ext-value$>", String.valueOf(densityExtValue));
			coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
		}
		
		coverStr = coverStr.replace("<$density-desc$>", strMap.get("<$density-desc$>"));
	}
	
	/**
	 * Fills the graph legend texts and inlines the polygon graph image for the skin cover.
	 */
	private void drawSkinPolygonGraphLayer(HtmlSkinCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));
		
		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());
	}
	
	/**
	 * Hair version of the graph layer, with the same legend keys and image placement.
	 */
	private void drawHairPolygonGraphLayer(HtmlHairCoverInfo info, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));
		
		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + info.getGraphImageBase64());
	}
	
	/**
	 * Supplies defaults for style markers that no page filled, and removes the append markers. It
	 * must run before the style is written, otherwise literal "<$...$>" text would reach the
	 * output.
	 */
	private void checkNotReplaceStyleId() {
		styleStr = styleStr.replace("<$hair-loss-progress-value$>", "0");
		styleStr = styleStr.replace("<$diag-rating-style$>", "");
		styleStr = styleStr.replace("<$hair-loss-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$hair-loss-bar-progress-diag-value$>", "0");
		styleStr = styleStr.replace("<$bar-progress-style$>", "");
		
		styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", "0");
		styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", "0");
		styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", "0");
	}
	
	/**
	 * Assembles the final file. Call it once, after every page has been made: the style is written
	 * first, then the pages in creation order, then the closing tags.
	 */
	public void saveFile() {
		checkNotReplaceStyleId();
		// The false flag starts the output with the style text. The later writes pass true to add
		// to it.
		Utils.writeFileString(saveFilePath, styleStr, false);
		
		// Each temporary page is appended and then deleted. bodyFileList is not cleared, so a
		// second call would try to read files that were already deleted.
		for(int i = 0; i < bodyFileList.size(); i++) {
			String eachPageStr = Utils.readFileAsString(bodyFileList.get(i));
			Utils.writeFileString(saveFilePath, eachPageStr, true);
			File deleteBodyFile = new File(bodyFileList.get(i));
			deleteBodyFile.delete();
		}
	
		closeTag(saveFilePath);
	}
	
	/**
	 * Appends only the closing body and html tags, so the opening tags must come from the style or
	 * cover template.
	 */
	private void closeTag(String path) {
		Utils.writeFileString(path, "</body></html>", true);
	}
	
	/**
	 * Picks the recommendation image path for a skin product name. It reads the stored score,
	 * turns it into a category (for most modes through a SkinDefineData level and the skin type),
	 * and builds the path under the device's product root. It returns "" when the score is 0 and
	 * null when the device has no serial number.
	 */
	private String getSkinRecommendFilePath(String productModeName) {
		int borderScore;
		String category;
		String productFolderName;
		SkinDefineData def = new SkinDefineData();
		
		if(productModeName.equals("hydration")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
			productFolderName = "skin";
			// A zero score means no measurement, so an empty path is returned. The caller's
			// existence check then fails and the slot is cleared.
			if (borderScore == 0)
				return "";
			int level = def.getHydrationLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

			// Levels 1 and 2 map to dry, 3 to normal, 4 and 5 to moisture. Any other level gives
			// an empty category.
			switch (level) {
			case 1:
			case 2:
				category = "dry";
				break;
			case 3:
				category = "normal";
				break;
			case 4:
			case 5:
				category = "moisture";
				break;
			default: {
				category = "";
				break;
			}
			}
			
			productModeName = "hydration";
		} else if (productModeName.equals("elasticity")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			int level = def.getHydrationLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

			switch (level) {
			case 1:
			case 2:
				category = "low";
				break;
			case 3:
				category = "normal";
				break;
			case 4:
			case 5:
				category = "high";
				break;
			default: {
				category = "";
				break;
			}
			}
			
		} else if (productModeName.equals("Sebum")) {
			// Sebum adds the U and T zone scores to form borderScore and compares their gap to
			// choose dry, oily or combination.
			int u = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
			int t = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
			borderScore = u + t;
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			category = "combination";

			if (borderScore != 0) {
				int comp = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T")
										- SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

				// A low total with a small gap counts as dry, a high total with a small gap as
				// oily, and everything else stays combination. For example U 10 and T 15 (total
				// 25, gap 5) gives dry; U 40 and T 50 (total 90, gap 10) gives oily; U 20 and T 80
				// (total 100, gap 60) gives combination; any total from 31 to 69 gives
				// combination.
				if (borderScore <= 30 && borderScore >= 0) {
					if (comp <= 50)
						category = "dry";
				} else if (borderScore >= 70 && borderScore <= 200) {
					if (comp <= 50)
						category = "oily";
				}
			}
			
		} else if (productModeName.equals("Pore")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_PORE");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			// A negative score gives an empty category instead of a level lookup.
			if (borderScore > 0) {
				int level = def.getPoreLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

				// Skin care levels map the same way in each of these branches: 1 and 2 map to
				// intensivecare, 3 to careneeded, 4 and 5 to good.
				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			
		} else if (productModeName.equals("Melanin")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_MELANIN");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			if (borderScore > 0) {
				int level = def.getMelaninLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			
		} else if (productModeName.equals("Radiance")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_RADIANCE");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			if (borderScore > 0) {
				// Radiance is the only skin branch whose level is computed without the skin type.
				int level = def.getRadianceLevel(borderScore);

				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			
		} else if (productModeName.equals("Acne")) {
			// The acne recommendation is driven by the stored trouble score.
			borderScore = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			if (borderScore > 0) {
				int level = def.getAcneLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			
		} else if (productModeName.equals("Wrinkle")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_WRINKLE");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			if (borderScore > 0) {
				int level = def.getWrinkleLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			
		} else if (productModeName.equals("Sensitivity")) {
			borderScore = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
			productFolderName = "skin";
			if (borderScore == 0)
				return "";
			if (borderScore > 0) {
				int level = def.getSensitivityLevel(borderScore, SharedData.getInstance().getSkinTypeValue(mContext));

				switch (level) {
				case 1:
				case 2:
					category = "intensivecare";
					break;
				case 3:
					category = "careneeded";
					break;
				case 4:
				case 5:
					category = "good";
					break;
				default: {
					category = "";
					break;
				}
				}
			} else {
				category = "";
			}
			productModeName = "Sensitivity";
		} else {
			category = "";
			productFolderName = "skin";
		}
		
		// The product folder is keyed by the device's original serial number. Without a current
		// device or serial, no path is built.
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(mContext);
		
		String serialNumber = currentDevice == null ? null : currentDevice.getOrgSerialNumber();
		if(TextUtils.isEmpty(serialNumber))
			return null;
		
		// The folder, category and product name are passed to Utils.getRecommendProductFilePath
		// under the per-serial root.
		return Utils.getRecommendProductFilePath(getProductRootPath(serialNumber), productFolderName, category, productModeName);
	}
	
	/**
	 * Appends the serial number to the recommended product root. An empty serial falls back to a
	 * fixed all-zero folder name. The method is protected, so a subclass can change the root.
	 */
	protected String getProductRootPath(String serialNumber) {
		String productRootPath = ConnectActivity.SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH;

		if (TextUtils.isEmpty(serialNumber)) {
			productRootPath += "/000000000000000";
		} else {
			productRootPath += "/" + serialNumber;
		}

		return productRootPath;
	}
	
	/**
	 * Hair version of the recommendation lookup. It works like the skin version, but the folder
	 * depends on the running type, and levels come from HairConverter (or from the compare index
	 * for hair loss).
	 */
	private String getHairRecommendFilePath(String productModeName) {
		int borderScore = 0;
		String category = null;
		String productFolderName = null;
		
		// Running type 1 selects the hair2 product folder. Any other value selects hair3.
		int runningType = ConnectActivity.getRunningType(mContext);

		if(runningType == 1) //hair2
			productFolderName = "hair2";
		else	//hair3
			productFolderName = "hair3";

		if(productModeName.equals("HairLossStatus")) {
			borderScore = SharedData.getInstance().getHairLossResultValue();

			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				// The hair loss level comes from the stored compare index, not from the score. An
				// index that is missing or not mapped gives level 0 and therefore an empty
				// category.
				int level = getLevelHairLoss();

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("ScalpStatus")) {
			borderScore = SharedData.getInstance().getScalpStatus();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				// Levels 1 and 2 map to intensivecare, 3 to careneeded, 4 and 5 to good. The same
				// mapping is repeated in each hair branch.
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("HairDensity")) {
			borderScore = SharedData.getInstance().getHairDensityValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("KeratinOfScalp")) {
			borderScore = SharedData.getInstance().getKeratinOfScalpResultValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);
					
				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("ExposureOfScalp")) {
			borderScore = SharedData.getInstance().getExposureOfScalpResultValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("HairThickness")) {
			borderScore = SharedData.getInstance().getHairThicknessResultValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("HairPoreStatus")) {
			borderScore = SharedData.getInstance().getHairPoreStatusResultValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else if(productModeName.equals("CuticleStatus")) {
			borderScore = SharedData.getInstance().getCuticleStatusResultValue();
			if(borderScore == 0)
				return "";
			if(borderScore > 0) {
				int level = HairConverter.getLevelFromScore(borderScore);

				switch(level) {
					case 1:
					case 2: category = "intensivecare"; break;
					case 3: category = "careneeded"; break;
					case 4:
					case 5: category = "good"; break;
					default: category = ""; break;
				}
			} else {
				category = "";
			}
		} else {
			category = "";
		}
		
		// Same serial number rule as the skin lookup: no device or an empty serial returns null.
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(mContext);
		String serialNumber = currentDevice == null ? null : currentDevice.getOrgSerialNumber();
		if(TextUtils.isEmpty(serialNumber))
			return null;
		
		return Utils.getRecommendProductFilePath(getProductRootPath(serialNumber), productFolderName, category, productModeName);
	}
	
	/**
	 * Loads an image downscaled toward a target size, re-encodes it as JPEG at quality 100 and
	 * returns its base64 text. The width parameter is the target for the width when isWidth is
	 * true and for the height otherwise. Decode or encode failures surface as exceptions that the
	 * body page methods catch.
	 */
	public static String getRecommendImageBase64(File file, int width, boolean isWidth) throws IOException {
		String result;

		// decode image size only
		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, so the full image is not decoded just to
		// learn its size.
		sizeOptions.inJustDecodeBounds = true;
		Utils.decodeFile(file.toString(), sizeOptions);

		BitmapFactory.Options options = new BitmapFactory.Options();
		if(isWidth == true) {
			// The sample size is the integer ratio of the source dimension to the target. A
			// 1400-pixel-wide image with a target of 350 gives 4, so about one pixel in four is
			// kept along each axis.
			options.inSampleSize = sizeOptions.outWidth / width;
		} else {
			options.inSampleSize = sizeOptions.outHeight / width;
		}
		
		// Sources smaller than the target give a ratio of 0. It is raised to 1, so the image is
		// decoded at full size rather than scaled up.
		if (options.inSampleSize < 1)
			options.inSampleSize = 1;

        // Second pass: decode the pixels with the computed sample size.
        Bitmap bm = Utils.decodeFile(file.toString(), options);

        Log.v("HTML", "width : " + bm.getWidth() + ", height : " + bm.getHeight());
        
		// make byte array
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The image is compressed into memory at maximum JPEG quality before it is encoded.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byteArrayOutputStream.flush();
		// The bitmap is recycled only after its bytes have been copied into the stream, since it
		// is not used again.
		bm.recycle();
		result = HtmlUtil.getImageToBase64(byteArrayOutputStream.toByteArray());
		byteArrayOutputStream.close();
		
		return result;
	}
	
	/**
	 * Turns the second comma-separated field of the stored hair loss compare index into a care
	 * level. An empty index returns 0.
	 */
	private int getLevelHairLoss() {
		String hairLossCompareIndex = SharedData.getInstance().getHairLossCompareIndex();
		if(TextUtils.isEmpty(hairLossCompareIndex))
			return 0;

		String [] splitValue = hairLossCompareIndex.split(",");
		// The index must contain at least two fields, and the second must be an integer, otherwise
		// this line throws.
		int result = Integer.valueOf(splitValue[1]);
		int level = 0;

		// Higher compare results mean a lower level: 6 gives 1, 5 and 4 give 2, 3 and 2 give 3, 1
		// gives 4, 0 gives 5. Any other value stays 0.
		switch(result) {
			case 6: level = 1; break;
			case 5:
			case 4: level = 2; break;
			case 3:
			case 2: level = 3; break;
			case 1: level = 4; break;
			case 0: level = 5; break;
		}
		return level;
	}
	
	/**
	 * Maps a hair loss step to a bar width in percent, in sevenths: 0 gives 14.28, 3 gives 57.14,
	 * 5 gives 85.71. Any other value, including negative values and values of 6 or more, gives
	 * 100.
	 */
	private String getHairLossProgressValue(int hairLossValue) {
		if(hairLossValue == 0)
			return "14.28";
		else if(hairLossValue == 1)
			return "28.57";
		else if(hairLossValue == 2)
			return "42.85";
		else if(hairLossValue == 3)
			return "57.14";
		else if(hairLossValue == 4)
			return "71.42";
		else if(hairLossValue == 5)
			return "85.71";
		else
			return "100";
	}
}
