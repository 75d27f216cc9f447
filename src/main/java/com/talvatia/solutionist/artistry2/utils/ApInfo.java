package com.talvatia.solutionist.artistry2.utils;

/**
 * An access point from the camera's scan list. The encryption is one of "none", "wep", "psk"
 * or "psk2", and the signal quality is the number before "/70", as text.
 */
public class ApInfo {

    private String mSsid = null;
    private String mEncryption = null;
    private String mSignalQuality = null;

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getEncryption() {
        return mEncryption;
    }

    public void setEncryption(String encryption) {
        mEncryption = encryption;
    }

    public String getSignalQuality() {
        return mSignalQuality;
    }

    public void setSignalQuality(String signalQuality) {
        mSignalQuality = signalQuality;
    }

    @Override
    public String toString() {
        return "ssid : " + mSsid + ", encryption : " + mEncryption + ", signalQuality : " + mSignalQuality;
    }
}
