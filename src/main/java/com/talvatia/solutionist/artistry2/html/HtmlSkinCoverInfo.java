/*
 * Carries the inputs for a skin cover: a string map, two Base64 image strings and five integer
 * results, set once in the constructor and exposed only through getters.
 */
package com.talvatia.solutionist.artistry2.html;

import java.util.HashMap;

public class HtmlSkinCoverInfo {

    private HashMap<String, String> strMap;
    private String profileImageBase64;
    private String graphImageBase64;
    private int sebumUvalue;
    private int sebumTvalue;
    private int sensitivityValue;
    private int poreValue;
    private int troubleValue;

    /**
     * Parameter order differs from field order: troubleValue comes first, then the two sebum
     * values, sensitivity and pore. All five are ints, so a misplaced argument compiles silently;
     * the map is kept as the caller's own reference.
     */
    public HtmlSkinCoverInfo(HashMap<String, String> strMap, String profileImageBase64, String graphImageBase64, int troubleValue, int sebumUvalue, int sebumTvalue, int sensitivityValue, int poreValue) {
        this.strMap = strMap;
        this.profileImageBase64 = profileImageBase64;
        this.graphImageBase64 = graphImageBase64;
        this.troubleValue = troubleValue;
        this.sebumUvalue = sebumUvalue;
        this.sebumTvalue = sebumTvalue;
        this.sensitivityValue = sensitivityValue;
        this.poreValue = poreValue;
    }

    public HashMap<String, String> getStrMap() {
        return strMap;
    }

    public String getProfileImageBase64() {
        return profileImageBase64;
    }

    public String getGraphImageBase64() {
        return graphImageBase64;
    }

    public int getSebumUvalue() {
        return sebumUvalue;
    }

    public int getSebumTvalue() {
        return sebumTvalue;
    }

    public int getSensitivityValue() {
        return sensitivityValue;
    }

    public int getPoreValue() {
        return poreValue;
    }

    public int getTroubleValue() {
        return troubleValue;
    }
}
