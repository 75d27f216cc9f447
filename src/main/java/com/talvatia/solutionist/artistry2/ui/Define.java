/*
 * Central constants for the app: broadcast action names, analysis category keys, JSON and database
 * key names, product group and mode codes, locale and region codes, and file paths. A static
 * initializer picks the storage root MAIN_ROOT once, when the class loads, by trying to write a
 * probe file under shared external storage. Every path constant after it is built by string
 * concatenation from that root, so all of them stay fixed for the life of the process.
 * ProductGroup and ProductMode turn integer codes into lowercase name strings, and ProductMode
 * dispatches on the group first.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.os.Environment;
import android.util.Log;

import com.talvatia.solutionist.artistry2.MyApplication;
import com.talvatia.solutionist.artistry2.R;

import java.io.File;

public class Define {
	/**
	 * Literal string values here and below are compile-time constants, so other classes get them
	 * inlined. Reading one does not load Define or run its static initializer, and changing a
	 * value means recompiling the classes that use it.
	 */
	public static final String ACTION_COGNITO_FILE_RESULT = "ACTION_COGNITO_FILE_RESULT";
	public static final String ACTION_COGNITO_FILE_FAILED = "ACTION_COGNITO_FILE_FAILED";
	public static final String ACTION_COGNITO_PROGRESS_CHANGED = "ACTION_COGNITO_PROGRESS_CHANGED";
	public static final String EXTRA_SHOW_INSUITABLE_DLG = "extra_show_insuitable_dlg";

	public static final String GENDER_MALE = "gender_male";
	public static final String GENDER_FEMALE = "gender_female";

	public static final String SKIN_TYPE = "skin";
	public static final String HAIR_TYPE = "hair";
	public static final String HAIR2_TYPE = "hair2";
	public static final String HAIR3_TYPE = "hair3";

	public static final String CONDITION_DRY = "dry";
	public static final String CONDITION_NORMAL = "normal";
	public static final String CONDITION_COMBINATION = "combination";
	public static final String CONDITION_OILY = "oily";

	public static final String CONDITION_GOOD = "good";
	public static final String CONDITION_HIGH = "high";
	public static final String CONDITION_LOW = "low";
	public static final String CONDITION_CARENEEDED = "careneeded";

	public static final String CONDITION_MOIST = "moisture";
	public static final String CONDITION_INTENSIVE = "intensivecare";

	public static final String ROOT_DIR = "/ASA2.0/";
	/**
	 * Not final, so the static block below can assign it; it holds only the storage root, without
	 * ROOT_DIR. Assigning it later has no effect on the path strings, which are computed once from
	 * its value during class initialization.
	 */
	public static File MAIN_ROOT;
	static {
		// Use shared external storage if it is writable, otherwise fall back to the app's media directory
		try {
			// File plus String concatenates the path text; getExternalStorageDirectory() carries
			// no trailing separator, so the leading slash of ROOT_DIR supplies it.
			File root = new File(Environment.getExternalStorageDirectory() + ROOT_DIR);
			// The mkdirs() result is ignored, so a directory that cannot be made throws nothing
			// here; the failure surfaces at createNewFile() instead.
			root.mkdirs();
			File file = new File(root, "test.txt");
			// createNewFile() throws when the file cannot be created, for example when the
			// directory is missing or not writable, which sends control to the fallback. If
			// test.txt already exists it returns false without throwing, and the check below still
			// deletes it.
			file.createNewFile();
			if (file.exists()) {
				file.delete();
			}

			// Reached only when the probe write did not throw, so the shared storage root is kept.
			MAIN_ROOT = Environment.getExternalStorageDirectory();
		} catch (Exception e) {
			// The fallback needs MyApplication.getAppContext() to return a context by the time
			// Define is first initialized. An exception thrown inside this catch block is not
			// caught and makes Define fail with ExceptionInInitializerError.
			MAIN_ROOT = MyApplication.getAppContext().getExternalMediaDirs()[0];
		}

		Log.v("AADD", "MAIN_ROOT : " + MAIN_ROOT);
	}

	/**
	 * These initializers run in textual order after the static block, so MAIN_ROOT is already set;
	 * moving them above the block would build strings starting with "null/ASA2.0/". For example,
	 * with MAIN_ROOT /sdcard, TEMP_DIR is /sdcard/ASA2.0/temp/. Unlike the literal constants,
	 * reading any of these triggers class initialization.
	 */
	public static final String TEMP_DIR = MAIN_ROOT + ROOT_DIR + "temp/";
	public static final String ALGO_DIR = MAIN_ROOT + ROOT_DIR + "algo/";
	public static final String USER_THUMBNAIL_DIR = MAIN_ROOT + ROOT_DIR + "CustomerProfile/";
	public static final String USER_IMAGE_DIR = MAIN_ROOT + ROOT_DIR + "Customer/";
	public static final String VIEW_TAKEN_FOLDER = MAIN_ROOT + ROOT_DIR + "VIEW/";
	public static final String EMAIL_FOLDER = MAIN_ROOT + ROOT_DIR + "email/";
	public static final String PRODUCT_FOLDER = MAIN_ROOT + ROOT_DIR + "Product/";
	public static final String HTML_FOLDER = MAIN_ROOT + ROOT_DIR + "html/";
	public static final String ALGO_FILE_NAME = "algo_wrinkle.dat";
	public static final String WHITECAL_FILE_NAME = "whitecal.jpg";

	public static final String DETAIL_PAGE_FILENAME = "detail_page.txt";
	public static final String DETAIL_PAGE_ANZ_FILENAME = "detail_page_ANZ.txt";
	public static final String DETAIL_TWO_PAGE_FILENAME = "detail_page_two_part.txt";

	public static final String HAIR_COVER_FILENAME = "hair_cover.txt";
	public static final String HAIR_STYLE_FILENAME = "hair_style.txt";

	public static final String HAIR3_COVER_FILENAME = "hair3_cover.txt";
	public static final String SKIN_COVER_FILENAME = "skin_cover.txt";
	public static final String SKIN_STYLE_FILENAME = "skin_style.txt";
	public static final String IMAGE_LIST_FILENAME = "image_list_page.txt";

	public static final String COGNITO_ID_TOKEN = "COGNITO_ID_TOKEN";

	/**
	 * Built from TEMP_DIR, which is declared earlier and so already assigned; with TEMP_DIR
	 * /sdcard/ASA2.0/temp/ this becomes /sdcard/ASA2.0/temp/ResultGraph.jpg.
	 */
	public static final String RESULT_GRAPH_CAPTURE_FILE = TEMP_DIR + "ResultGraph.jpg";
	public static final String HYDRATION_GRAPH_CAPTURE_FILE = TEMP_DIR + "HydrationGraph.jpg";
	public static final String ELASTICITY_GRAPH_CAPTURE_FILE = TEMP_DIR + "ElasticityGraph.jpg";

	public static final String AUSTRALIA_RECOMMAND_URL = "https://shop-au.example/Categories/Shop/Beauty/Skincare-By-Concern/c/skincarebyconcern";
	public static final String NEWZEALAND_RECOMMAND_URL = "https://shop-nz.example/Categories/Shop/Beauty/Skincare-By-Concern/c/skincarebyconcern";
	public static final String SINGAPORE_RECOMMAND_URL = "https://shop-sg.example/en/Categories/Beauty/Skin-Care/c/skincare?cid=em:sg:en:na:app:asa20sg";
	public static final String INDONESIA_RECOMMAND_URL = "https://shop-id.example/id/Categories/Beauty/Skin-Care/c/skincare";
	public static final String MALAYSIA_RECOMMAND_URL = "https://shop-my.example/en/Categories/Beauty/Skin-Care/c/skincare?cid=em:my:en:na:app:asa20my";
	public static final String VITNAM_RECOMMAND_URL = "https://shop-vn.example/c1/prodlst.jsp?cat1=1013&cat2=1016#1024";
	public static final String THAI_RECOMMAND_URL = "https://shop-th.example/shopping/contentPage?productId=182";

	public static final int LED_INTERVAL = 150;

	public static final boolean USE_COGNITO = false;
	public static final String IMAGE_MANAGEMENT_FOLDER_NAME = "ImageManagement";

    /**
     * Indexed by the SkinType codes: element 0 is the resource for SkinType.ASIAN and element 1
     * the resource for SkinType.EUROPEAN, so this order must stay in step with those values.
     */
    public static final Integer[] SkinTypeResource = { R.string.Asian, R.string.European };


	/**
	 * An inner class used only as a constant holder; its members are static compile-time
	 * constants, so they are read as Define.SkinType.ASIAN without any Define instance.
	 */
	public class SkinType {
		public static final int ASIAN = 0;
		public static final int EUROPEAN = 1;
	}

	/**
	 * ACNE holds "Trouble", not "Acne", so look the value up through the constant rather than by
	 * its spelling.
	 */
	public class ModeName {
		public static final String QUESTION = "Question";

		public static final String HYDRATION = "Hydration";
		public static final String MELANIN = "Melanin";
		public static final String PORE = "Pore";
		public static final String RADIANCE = "Radiance";
		public static final String ELASTICITY = "Elasticity";
		public static final String WRINKLE = "Wrinkle";
		public static final String SENSITIVITY = "Sensitivity";
		public static final String ACNE = "Trouble";

		public static final String HAIR_LOSS_FRONT = "HairLossFront";
		public static final String HAIR_LOSS_TEMPORAL = "HairLossTemporal";
		public static final String HAIR_THICKNESS = "HairThickness";
		public static final String HAIR_LOSS = "HairLoss";
		public static final String HAIR_CUTICLE = "Cuticle";
		public static final String SCALP_STATUS = "ScalpStatus";
		public static final String HAIR_DENSITY = "HairDensity";
		public static final String KERATIN_OF_SCALP = "KeratinOfScalp";
		public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
		public static final String HAIR_PORE_STATUS = "HairPoreStatus";

		public static final String SEBUM_T = "Sebum_T";
		public static final String SEBUM_U = "Sebum_U";
	}

	/**
	 * Each *_DIAG key equals its base key plus "_diag", the same suffix that getDiagFile appends
	 * to file names.
	 */
	public class EXPORT_DB_IMAGE_KEY {
		public static final String MELANIN = "melanin";
		public static final String PORE = "pore";
		public static final String RADIANCE = "radiance";
		public static final String WRINKLE = "wrinkle";
		public static final String HEMOGLOBIN = "hemoglobin";
		public static final String ACNE = "acne";
		public static final String SEBUM_T = "sebum_t";
		public static final String SEBUM_U = "sebum_u";

		public static final String MELANIN_DIAG = "melanin_diag";
		public static final String PORE_DIAG = "pore_diag";
		public static final String RADIANCE_DIAG = "radiance_diag";
		public static final String WRINKLE_DIAG = "wrinkle_diag";
		public static final String HEMOGLOBIN_DIAG = "hemoglobin_diag";
		public static final String ACNE_DIAG = "acne_diag";
		public static final String SEBUM_T_DIAG = "sebum_t_diag";
		public static final String SEBUM_U_DIAG = "sebum_u_diag";

		public static final String HAIR_LOSS_FRONT = "hair_loss_front";
		public static final String HAIR_LOSS_TEMPORAL = "hair_loss_temporal";
		public static final String HAIR_THICKNESS = "hair_thickness";
		public static final String HAIR_SCALP_STATUS = "hair_scalp_status";
		public static final String HAIR_DENSITY = "hair_density";
		public static final String HAIR_PORE_STATUS = "hair_pore_status";

		public static final String HAIR_THICKNESS_DIAG = "hair_thickness_diag";
		public static final String HAIR_DENSITY_DIAG = "hair_density_diag";

		public static final String HAIR_KERATIN_OF_SCALP = "hair_keratin_of_scalp";
		public static final String HAIR_EXPOSURE_OF_SCALP = "hair_exposure_of_scalp";
		public static final String HAIR_CUTICLE_STATUS = "hair_cuticle_status";

		public static final String HAIR_KERATIN_OF_SCALP_DIAG = "hair_keratin_of_scalp_diag";;
		public static final String HAIR_EXPOSURE_OF_SCALP_DIAG = "hair_exposure_of_scalp_diag";;
	}

	/**
	 * Keys are used verbatim, and JSON object lookups are case-sensitive, so "ImagePath" and
	 * "imagepath" are different keys.
	 */
	public class JsonKey {
		public static final String NAME = "Name";
		public static final String ID = "Id";

		public static final String DATETIME = "DateTime";
		public static final String DISPLAY_NAME = "DisplayName";

		public static final String INDEX = "Index";
		public static final String IS_DIAGIMAGE = "IsDiagImage";

		public static final String IMAGE_PATH = "ImagePath";
		public static final String IMAGE_PATH2 = "ImagePath2";
		public static final String DIAG_IMAGE_PATH = "DiagImagePath";

		public static final String RESULT = "Result";
		public static final String RESULT_EXT = "Result_Ext";
		public static final String RESULT_EXT2 = "Result_Ext2";
		public static final String ExValue = "ExValue";
	}

	/**
	 * Group codes run from 0 to 2; toString returns the same strings as SKIN_TYPE, HAIR2_TYPE and
	 * HAIR3_TYPE.
	 */
	public static class ProductGroup {
		public static final int SKIN = 0;
		public static final int HAIR2 = 1;
		public static final int HAIR3 = 2;

		/**
		 * Returns the group codes in ascending order as a new array on each call, so callers may
		 * change it.
		 */
		public static int[] toArray() {
			return new int[] {
				SKIN,
				HAIR2,
				HAIR3
			};
		}

		/**
		 * Returns null for any code outside 0 to 2, for example toString(3), so callers must check
		 * for null before using the result.
		 */
		public static String toString(int group) {
			switch(group) {
				case SKIN:
					return "skin";
				case HAIR2:
					return "hair2";
				case HAIR3:
					return "hair3";
			}

			return null;
		}
	}

	/**
	 * Mode codes restart at 0 in each group, so a mode number means something only together with
	 * its group. For example, mode 1 is ELASTICITY for SKIN, SCALP_STATUS for HAIR2 and
	 * HAIR_PORE_STATUS for HAIR3.
	 */
	public static class ProductMode {
		/**
		 * Delegates to the group's nested class; an unknown group returns null rather than an
		 * empty array.
		 */
		public static int[] toArray(int group) {
			switch(group) {
				case ProductGroup.SKIN:
					return Skin.toArray();
				case ProductGroup.HAIR2:
					return Hair2.toArray();
				case ProductGroup.HAIR3:
					return Hair3.toArray();
			}

			return null;
		}

		/**
		 * Two-step lookup: the group selects the nested class, whose toString maps the mode. For
		 * example, toString(ProductGroup.HAIR2, 1) calls Hair2.toString(1) and returns
		 * "scalpstatus". Null comes back for an unknown group or for a mode the group does not
		 * define.
		 */
		public static String toString(int group, int mode) {
			switch(group) {
				case ProductGroup.SKIN:
					return Skin.toString(mode);
				case ProductGroup.HAIR2:
					return Hair2.toString(mode);
				case ProductGroup.HAIR3:
					return Hair3.toString(mode);
			}

			return null;
		}

		public static class Skin {
			public static final int HYDRATION = 0;
			public static final int ELASTICITY = 1;
			public static final int SEBUM = 2;
			public static final int PORE = 3;
			public static final int MELANIN = 4;
			public static final int RADIANCE = 5;
			public static final int ACNE = 6;
			public static final int WRINKLE = 7;
			public static final int SENSITIVITY = 8;

			public static int[] toArray() {
				return new int[] {
					HYDRATION,
					ELASTICITY,
					SEBUM,
					PORE,
					MELANIN,
					RADIANCE,
					ACNE,
					WRINKLE,
					SENSITIVITY
				};
			}

			/**
			 * Each name is the lowercase form of a literal, for example "Hydration".toLowerCase()
			 * gives "hydration". toLowerCase() uses the default locale, but no literal here
			 * contains an uppercase I, so the result is the same in every locale. Modes outside 0
			 * to 8 return null.
			 */
			public static String toString(int mode) {
				switch(mode) {
					case HYDRATION:
                        return "Hydration".toLowerCase();
					case ELASTICITY:
                        return "Elasticity".toLowerCase();
					case SEBUM:
						return "sebum";
					case PORE:
                        return "Pore".toLowerCase();
					case MELANIN:
                        return "Melanin".toLowerCase();
					case RADIANCE:
                        return "Radiance".toLowerCase();
					case ACNE:
						return "acne";
					case WRINKLE:
                        return "Wrinkle".toLowerCase();
					case SENSITIVITY:
                        return "Sensitivity".toLowerCase();
				}
				return null;
			}
		}

		/**
		 * HAIR_LOSS_STATUS shares code 0 and the name "hairlossstatus" with Hair3.
		 * HAIR_PORE_STATUS and HAIR_THICKNESS, however, have codes 6 and 5 here but codes 1 and 2
		 * in Hair3.
		 */
		public static class Hair2 {
            public static final int HAIR_LOSS_STATUS = 0;
			public static final int SCALP_STATUS = 1;
			public static final int HAIR_DENSITY = 2;
			public static final int KERATIN_OF_SCALP = 3;
			public static final int EXPOSURE_OF_SCALP = 4;
			public static final int HAIR_THICKNESS = 5;
			public static final int HAIR_PORE_STATUS = 6;

			public static int[] toArray() {
				return new int[] {
					HAIR_LOSS_STATUS,
					SCALP_STATUS,
					HAIR_DENSITY,
					KERATIN_OF_SCALP,
					EXPOSURE_OF_SCALP,
					HAIR_THICKNESS,
					HAIR_PORE_STATUS
				};
			}

			public static String toString(int mode) {
				switch(mode) {
					case HAIR_LOSS_STATUS:
                        return "hairlossstatus";
					case SCALP_STATUS:
						return "ScalpStatus".toLowerCase();
					case HAIR_DENSITY:
						return "HairDensity".toLowerCase();
					case KERATIN_OF_SCALP:
						return "KeratinOfScalp".toLowerCase();
					case EXPOSURE_OF_SCALP:
						return "ExposureOfScalp".toLowerCase();
					case HAIR_THICKNESS:
						return "HairThickness".toLowerCase();
					case HAIR_PORE_STATUS:
						return "HairPoreStatus".toLowerCase();
				}
				return null;
			}
		}

		public static class Hair3 {
            public static final int HAIR_LOSS_STATUS = 0;
            public static final int HAIR_PORE_STATUS = 1;
            public static final int HAIR_THICKNESS = 2;
            public static final int CUTICLE_STATUS = 3;

            public static int[] toArray() {
				return new int[] {
					HAIR_LOSS_STATUS,
                    HAIR_PORE_STATUS,
                    HAIR_THICKNESS,
                    CUTICLE_STATUS
				};
			}

			/**
			 * Returns null for codes other than 0 to 3; for example, toString(2) gives
			 * "hairthickness".
			 */
			public static String toString(int mode) {
				switch(mode) {
					case HAIR_LOSS_STATUS:
                        return "hairlossstatus";
                    case HAIR_PORE_STATUS:
                        return "HairPoreStatus".toLowerCase();
                    case HAIR_THICKNESS:
                        return "HairThickness".toLowerCase();
					case CUTICLE_STATUS:
                        return "cuticlestatus";
				}

				return null;
			}
		}
	}

	/**
	 * The mixed case differs from the ProductMode names: SEBUM is "Sebum" while
	 * Skin.toString(SEBUM) is "sebum", so equals() between them is false unless case is ignored.
	 */
	public class RecommendProductModeName {
		public static final String MOISTURE = "moisture";
		public static final String ELASTICITY = "elasticity";
		public static final String SEBUM = "Sebum";
		public static final String PORE = "Pore";
		public static final String MELANIN = "Melanin";
		public static final String RADIANCE = "Radiance";
		public static final String ACNE = "Acne";
		public static final String WRINKLE = "Wrinkle";
		public static final String SENSITIVITY = "Sensitivity";
		public static final String HYDRATION = "hydration";

		public static final String HAIR_LOSS = "HairLossStatus";
		public static final String HAIR_DENSITY = "HairDensity";
		public static final String HAIR_THICKNESS = "HairThickness";
		public static final String SCALP_STATUS = "ScalpStatus";
		public static final String KERATIN_OF_SCALP = "KeratinOfScalp";
		public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
		public static final String CUTICLE_STATUS = "CuticleStatus";
		public static final String HAIR_PORE_STATUS = "HairPoreStatus";
	}

	public class LanguageCode {
		public static final String CHINESE_SIMPLE = "zh_HK";
		public static final String ENGLISH_ANZ = "en_AU";
		public static final String ENGLISH = "en";
		public static final String THAILAND = "th";
		public static final String VIETNAM = "vi";
		public static final String KOREA = "ko";
		public static final String INDONESIA = "in";
		public static final String CHINESE_SIMPLE_SEA = "zu";
		public static final String ENGLISH_SEA = "za";
		public static final String MALAY = "ms";
	}

	public class SubVendorCode {
		public static final String AUSTRALIA = "Australia";
		public static final String PHILIPPINES = "Philippines";
		public static final String SINGAPORE = "Singapore";
		public static final String NEWZEALAND = "NewZealand";
		public static final String CHINESE_SIMPLE = "China";
		public static final String VIETNAM = "Vietnam";
		public static final String THAILAND = "Thai";
		public static final String KOREA = "Korea";
		public static final String MALAYSIA = "Malaysia";
		public static final String INDONESIA = "Indonesia";
    }

	public class CompanyName {
		public static final String ARTISTRY = "Artistry";
	}

	/**
	 * Appends the short name and ".jpg" to TEMP_DIR, which already ends with a slash.
	 * getOrgFile("pore") gives TEMP_DIR plus "pore.jpg", and a null short name yields "null.jpg"
	 * through string concatenation.
	 */
	public static final String getOrgFile(String shortName) {
		return Define.TEMP_DIR + shortName + ".jpg";
	}

	/**
	 * Same directory and name as getOrgFile, with "_diag" before the extension, so "pore" becomes
	 * pore_diag.jpg.
	 */
	public static final String getDiagFile(String shortName) {
		return Define.TEMP_DIR + shortName + "_diag.jpg";
	}

	/**
	 * Same as getOrgFile with "_3d" inserted, so "pore" becomes pore_3d.jpg.
	 */
	public static final String get3DFile(String shortName) {
		return Define.TEMP_DIR + shortName + "_3d.jpg";
	}
}
