/*
 * Decodes a device serial string into company, product, model, model type, production date and
 * sequence number. It also carries certification state, firmware version, update URL, access-point
 * name and sub-vendor. Instances come from a raw serial plus values, or from a JSON object of the
 * shape toJSONObject writes, and the Key names tie those two paths together. The serial is read by
 * position: characters 0–1 company, 2 product, 3 model, 4–8 date and 9–13 sequence number. An
 * empty serial or one equal to "INVALID_INDEX" is replaced by fifteen zeros and the device is
 * flagged unknown.
 */
package com.talvatia.solutionist.artistry2.base;

import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.Date;

import org.json.JSONObject;

public class DeviceInfo {

    private String mCompany = null;
    private String mProduct = null;
    private String mModel = null;
    private Date mProductDate = null;
    /**
     * Stays -1 unless characters 9–13 are five digits.
     */
    private int mSerial = -1;
    private String mCheckStr = null;
    /**
     * -1 matches CertificationState.Unknown.
     */
    private int mCertificationState = -1;
    /**
     * Same fifteen-zero placeholder that parseSericalInfo substitutes for an unusable serial.
     */
    private String mOrgSerialNumber = "000000000000000";
    private int mVersion = -1;
    private boolean mIsNeedUpdate = false;
    private String mDownloadURL = null;
    private boolean mIsUnknownDevice = false;
    /**
     * Overwritten by parseModel whenever a model character is decoded.
     */
    private ModelType mModelType = ModelType.FULL;
    private boolean mIsUseSkin = false;
    private boolean mIsUseHair2 = false;
    private boolean mIsUseHair3 = false;
    private String mApName = null;
    private String mSubVendor = null;

    public DeviceInfo(String serialNumber, String apName) {
        // Certification state -1 (Unknown) and version 0 are the defaults for this short form.
        this(serialNumber, -1, 0, apName);
    }

    public DeviceInfo(String serialNumber, int state, int version, String apName) {
        // An empty serial or one under 15 characters leaves every field at its default, including
        // the version and the AP name.
        if (!TextUtils.isEmpty(serialNumber) && serialNumber.length() >= 15) {
            parseSericalInfo(serialNumber);
            setCertificationState(state);
            setVersion(version);
            mApName = apName;
        }
    }

    public DeviceInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }

        try {
            String serialNumber = null;
            // A missing Serial key makes getString throw. The catch below swallows it and leaves
            // all fields at their defaults.
            serialNumber = obj.getString(Key.SERAIL);

            if (serialNumber == null) {
                return;
            }

            // This path has no length check. A serial under 14 characters throws inside
            // parseSericalInfo, and certification, version and the later keys are then never read.
            parseSericalInfo(serialNumber);

            // Each optional key is read only if present, so an absent key keeps its field default.
            if (obj.has(Key.CERTIFICATION)) {
                setCertificationState(obj.getInt(Key.CERTIFICATION));
            }
            if (obj.has(Key.VERSION)) {
                setVersion(obj.getInt(Key.VERSION));
            }

            if (obj.has(Key.NEED_UPDATE)) {
                setNeedUpdate(obj.getBoolean(Key.NEED_UPDATE));
            }

            if (obj.has(Key.DOWNURL)) {
                setDownloadURL(obj.getString(Key.DOWNURL));
            }

            if (obj.has(Key.AP_NAME)) {
                mApName = obj.getString(Key.AP_NAME);
            }

            if (obj.has(Key.SUB_VENDOR)) {
                mSubVendor = obj.getString(Key.SUB_VENDOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseSericalInfo(String serialNumber) {
        // An empty serial or "INVALID_INDEX" becomes the zero placeholder. The device can still be
        // marked unknown later if the company code is "00".
        if (!TextUtils.isEmpty(serialNumber) && !serialNumber.equals("INVALID_INDEX")) {
            setUnknownDevice(false);
        }
        else {
            setUnknownDevice(true);
            serialNumber = "000000000000000";
        }
        setOrgSerialNumber(serialNumber);
        // Only characters 0–13 are decoded. The 15th character is stored in the original serial
        // but not interpreted.
        mCompany = parseCompany(serialNumber.substring(0, 2));
        mProduct = parseProductName(serialNumber.substring(2, 3));
        mModel = parseModel(serialNumber.substring(3, 4));
        mProductDate = parseProductDate(serialNumber.substring(4, 9));
        mSerial = parseSerialNumber(serialNumber.substring(9, 14));

        Log.v("PARSE", "mCompany : " + mCompany + ", str : " + serialNumber.substring(0, 2));
        Log.v("PARSE", "mProduct : " + mCompany + ", str : " + serialNumber.substring(2, 3));
        Log.v("PARSE", "mModel : " + mCompany + ", str : " + serialNumber.substring(3, 4));
        Log.v("PARSE", "mProductDate : " + mCompany + ", str : " + serialNumber.substring(4, 9));
        Log.v("PARSE", "mSerial : " + mCompany + ", str : " + serialNumber.substring(9, 14));
    }

    public String getApName() {
        return mApName;
    }

    public void setSubVendor(String vendor) {
        mSubVendor = vendor;
    }

    /**
     * Falls back to "Korea" when no sub-vendor is set. toJSONObject writes the raw field, so this
     * fallback is not saved.
     */
    public String getSubVendor() {
        if(!TextUtils.isEmpty(mSubVendor)) return mSubVendor;

        else return "Korea";
    }

    private String parseCompany(String str) {
        if (TextUtils.isEmpty(str) || str.length() < 2) {
            return null;
        }

        // Codes are compared case-insensitively. "00" marks the device unknown, and any
        // unrecognized code yields an empty string rather than null.
        if ("a1".equalsIgnoreCase(str)) {
            return "Company A(International)";
        } else if ("b1".equalsIgnoreCase(str)) {
            return "Company B1";
        } else if ("c1".equalsIgnoreCase(str)) {
            return "Company C1";
        } else if ("d1".equalsIgnoreCase(str)) {
            return "Company D1";
        } else if ("e1".equalsIgnoreCase(str)) {
            return "Company E1";
        } else if ("f1".equalsIgnoreCase(str)) {
            return "Company F1";
        } else if ("g1".equalsIgnoreCase(str)) {
            return "Company G1";
        } else if ("h1".equalsIgnoreCase(str)) {
            return "Company H1";
        } else if ("i1".equalsIgnoreCase(str)) {
            return "Company I1";
        } else if ("a2".equalsIgnoreCase(str)) {
            return "Company A(Domestic)";
        } else if ("b2".equalsIgnoreCase(str)) {
            return "Company B2";
        } else if ("c2".equalsIgnoreCase(str)) {
            return "Company C2";
        } else if ("d2".equalsIgnoreCase(str)) {
            return "Company D2";
        } else if ("e2".equalsIgnoreCase(str)) {
            return "Company E2";
        } else if ("f2".equalsIgnoreCase(str)) {
            return "Company F2";
        }else if ("g2".equalsIgnoreCase(str)) {
            return "Company G2";
        } else if ("k1".equalsIgnoreCase(str)) {
            return "Company K1";
        } else if ("00".equalsIgnoreCase(str)) {
            setUnknownDevice(true);
            return "UNKNOWN";
        }


        return "";
    }

    private String parseProductName(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        // Single letters matched case-sensitively. A lowercase or unlisted letter gives "UNKNOWN".
        if ("A".equals(str)) {
            return "APM";
        } else if ("B".equals(str)) {
            return "ASNII";
        } else if ("C".equals(str)) {
            return "APSII";
        } else if ("D".equals(str)) {
            return "ASL";
        } else if ("E".equals(str)) {
            return "ASI";
        } else if ("F".equals(str)) {
            return "API";
        } else if ("G".equals(str)) {
            return "ASW";
        } else if ("H".equals(str)) {
            return "ASG";
        } else if ("I".equals(str)) {
            return "AMC";
        } else if ("J".equals(str)) {
            return "ARH";
        } else if ("K".equals(str)) {
            return "ACM";
        } else if ("L".equals(str)) {
            return "ASM";
        } else if ("M".equals(str)) {
            return "APMPro";
        } else if ("N".equals(str)) {
            return "AWM";
        } else if ("O".equals(str)) {
            return "API-DIRECT";
        } else if ("P".equals(str)) {
            return "AIE";
        } else if ("Q".equals(str)) {
            return "ASL5M";
        } else if ("R".equals(str)) {
            return "AVS";
        } else if ("S".equals(str)) {
            return "API5M";
        } else if ("T".equals(str)) {
            return "ASC";
        }

        return "UNKNOWN";
    }

    private String parseModel(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        mModelType = ModelType.FULL;
        if ("A".equals(str)) {
            mModelType = ModelType.SKIN;
            return "100";
        } else if ("B".equals(str)) {
            mModelType = ModelType.HAIR2;
            return "200";
        } else if ("C".equals(str)) {
            mModelType = ModelType.HAIR;
            return "200F";
        } else if ("D".equals(str)) {
            return "201";
        } else if ("E".equals(str)) {
            mModelType = ModelType.HAIR2;
            return "202";
        } else if ("F".equals(str)) {
            mModelType = ModelType.HAIR3;
            return "203";
        } else if ("G".equals(str)) {
            return "204";
        } else if ("H".equals(str)) {
            mModelType = ModelType.HAIR;
            return "223";
        } else if ("I".equals(str)) {
            mModelType = ModelType.HAIR2;
            return "224";
        } else if ("J".equals(str)) {
            mModelType = ModelType.HAIR3;
            return "234";
        } else if ("K".equals(str)) {
            return "300";
        } else if ("L".equals(str)) {
            return "300F";
        }

        // An unrecognized letter returns "UNKNOWN" with type FULL.
        mModelType = ModelType.FULL;
        return "UNKNOWN";
    }

    public ModelType getModelType() {
        return mModelType;
    }

    // Five letters: decade, year, month, tens of the day, units of the day
    private Date parseProductDate(String str) {
        if (TextUtils.isEmpty(str) || str.length() < 5) {
            return null;
        }

        // Starts from the current date and time. An unmatched month letter keeps the current
        // month, and the time of day is never cleared.
        Date date = new Date();
        String mc = str.substring(0, 1);
        int year;
        if ("A".equals(mc)) {
            year = 2000 + 10;
        } else if ("B".equals(mc)) {
            year = 2000 + 20;
        } else if ("C".equals(mc)) {
            year = 2000 + 30;
        } else if ("D".equals(mc)) {
            year = 2000 + 40;
        } else if ("E".equals(mc)) {
            year = 2000 + 50;
        } else if ("F".equals(mc)) {
            year = 2000 + 60;
        } else if ("G".equals(mc)) {
            year = 2000 + 70;
        } else if ("H".equals(mc)) {
            year = 2000 + 80;
        } else if ("I".equals(mc)) {
            year = 2000 + 90;
        } else {
            // Letters outside A–I, such as '0' in the placeholder serial, give base year 2000.
            // Decade letter B adds 20 and year letter E then adds 5, giving 2025.
            year = 2000;
        }

        mc = str.substring(1, 2);
        if ("A".equals(mc)) {
            year += 1;
        } else if ("B".equals(mc)) {
            year += 2;
        } else if ("C".equals(mc)) {
            year += 3;
        } else if ("D".equals(mc)) {
            year += 4;
        } else if ("E".equals(mc)) {
            year += 5;
        } else if ("F".equals(mc)) {
            year += 6;
        } else if ("G".equals(mc)) {
            year += 7;
        } else if ("H".equals(mc)) {
            year += 8;
        } else if ("I".equals(mc)) {
            year += 9;
        }

        // Date.setYear takes years counted from 1900.
        date.setYear(year - 1900);

        mc = str.substring(2, 3);
        // Month letters A–L map to Date's zero-based months 0–11.
        if ("A".equals(mc)) {
            date.setMonth(0);
        } else if ("B".equals(mc)) {
            date.setMonth(1);
        } else if ("C".equals(mc)) {
            date.setMonth(2);
        } else if ("D".equals(mc)) {
            date.setMonth(3);
        } else if ("E".equals(mc)) {
            date.setMonth(4);
        } else if ("F".equals(mc)) {
            date.setMonth(5);
        } else if ("G".equals(mc)) {
            date.setMonth(6);
        } else if ("H".equals(mc)) {
            date.setMonth(7);
        } else if ("I".equals(mc)) {
            date.setMonth(8);
        } else if ("J".equals(mc)) {
            date.setMonth(9);
        } else if ("K".equals(mc)) {
            date.setMonth(10);
        } else if ("L".equals(mc)) {
            date.setMonth(11);
        }

        // The day is the tens letter (A=10, B=20, C=30) plus the units letter (A–I = 1–9), and
        // unmatched letters add 0. Tens B with units C gives 23. The all-zero serial gives day 0,
        // which lenient Date rolls back to the last day of the previous month.
        int day = 0;
        mc = str.substring(3, 4);
        if ("A".equals(mc)) {
            day += 10;
        } else if ("B".equals(mc)) {
            day += 20;
        } else if ("C".equals(mc)) {
            day += 30;
        }

        mc = str.substring(4, 5);
        if ("A".equals(mc)) {
            day += 1;
        } else if ("B".equals(mc)) {
            day += 2;
        } else if ("C".equals(mc)) {
            day += 3;
        } else if ("D".equals(mc)) {
            day += 4;
        } else if ("E".equals(mc)) {
            day += 5;
        } else if ("F".equals(mc)) {
            day += 6;
        } else if ("G".equals(mc)) {
            day += 7;
        } else if ("H".equals(mc)) {
            day += 8;
        } else if ("I".equals(mc)) {
            day += 9;
        }
        date.setDate(day);

        return date;
    }

    private int parseSerialNumber(String str) {
        // Requires exactly the five-digit slice to be all digits. For example, "00042" gives 42,
        // and anything else gives -1.
        if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str) || str.length() < 5) {
            return -1;
        }

        return Integer.parseInt(str);
    }

    public boolean checkValidSerialNumber(String serialNumber) {
        boolean isValid = false;

        // Any non-empty string counts as valid; length and format are not checked.
        if (TextUtils.isEmpty(serialNumber))
            isValid = false;
        else
            isValid = true;


        return isValid;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null download URL, AP name or
            // sub-vendor is left out of the output. Reading the result back keeps those fields at
            // their defaults.
            obj.put(Key.SERAIL, getOrgSerialNumber());
            obj.put(Key.CERTIFICATION, getCertificationState());
            obj.put(Key.VERSION, getVersion());
            obj.put(Key.NEED_UPDATE, isNeedUpdate());
            obj.put(Key.DOWNURL, getDownloadURL());
            obj.put(Key.AP_NAME, mApName);
            obj.put(Key.SUB_VENDOR, mSubVendor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getModel() {
        return mModel;
    }

    public Date getProductDate() {
        return mProductDate;
    }

    public int getSerial() {
        return mSerial;
    }

    public String getCheckStr() {
        return mCheckStr;
    }

    /**
     * Set only by parseModel, from the model character of the serial.
     */
    public enum ModelType {
        SKIN, HAIR, HAIR2, HAIR3, FULL
    }

    public int getCertificationState() {
        return mCertificationState;
    }

    public void setCertificationState(int mCertificationState) {
        this.mCertificationState = mCertificationState;
    }

    public String getOrgSerialNumber() {
        return mOrgSerialNumber;
    }

    public void setOrgSerialNumber(String mOrgSerialNumber) {
        this.mOrgSerialNumber = mOrgSerialNumber;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public boolean isUnknownDevice() {
        return mIsUnknownDevice;
    }

    public void setUnknownDevice(boolean mIsUnknownDevice) {
        this.mIsUnknownDevice = mIsUnknownDevice;
    }

    public boolean isNeedUpdate() {
        return mIsNeedUpdate;
    }

    public void setNeedUpdate(boolean mIsNeedUpdate) {
        this.mIsNeedUpdate = mIsNeedUpdate;
    }

    /**
     * Values stored by setCertificationState. Unknown (-1) is also the field default.
     */
    public class CertificationState {
        public static final int Unknown = -1;
        public static final int CertificationFailed = 0;
        public static final int CertificationComplete = 1;
    }

    public String getDownloadURL() {
        return mDownloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.mDownloadURL = downloadURL;
    }

    /**
     * JSON field names shared by the JSON constructor and toJSONObject. Renaming one breaks
     * reading of objects already written with the old name.
     */
    public class Key {
        public static final String SERAIL = "Serial";
        public static final String CERTIFICATION = "Cer";
        public static final String VERSION = "Ver";
        public static final String NEED_UPDATE = "Update";
        public static final String DOWNURL = "DownURL";
        public static final String AP_NAME = "AP_NAME";
        public static final String SUB_VENDOR = "SUB_VENDOR";
    }

}
