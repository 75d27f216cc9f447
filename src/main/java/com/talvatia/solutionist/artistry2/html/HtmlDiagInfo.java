/*
 * Holds one diagnosis result: a mode name, a string map, an average value, two diagnosis values, a
 * level and two lists of image strings, all set through the constructor. Only the average and the
 * two diagnosis values can be changed afterwards, through their setters; every other field stays
 * as constructed.
 */
package com.talvatia.solutionist.artistry2.html;

import java.util.ArrayList;
import java.util.HashMap;

public class HtmlDiagInfo {

    private String modeName;
    private HashMap<String, String> strMap;
    private int avgValue;
    private int diagValue1;
    private int diagValue2;
    private int level;
    private ArrayList<String> orgImageList;
    private ArrayList<String> diagImageList;

    /**
     * The map and both lists are kept as the very references passed in, and the getters hand those
     * same references back, so a caller that edits them edits this object's state.
     */
    public HtmlDiagInfo(String modeName, HashMap<String, String> strMap, int avgValue, int diagValue1, int diagValue2, int level, ArrayList<String> orgImageList, ArrayList<String> diagImageList) {
        this.modeName = modeName;
        this.strMap = strMap;
        this.avgValue = avgValue;
        this.diagValue1 = diagValue1;
        this.diagValue2 = diagValue2;
        this.orgImageList = orgImageList;
        this.diagImageList = diagImageList;
        this.level = level;
    }

    public String getModeName() {
        return modeName;
    }

    public HashMap<String, String> getStrMap() {
        return strMap;
    }

    public int getAvgValue() {
        return avgValue;
    }

    public int getDiagValue1() {
        return diagValue1;
    }

    public ArrayList<String> getOrgImageList() {
        return orgImageList;
    }

    public ArrayList<String> getDiagImageList() {
        return diagImageList;
    }

    public int getLevel() {
        return level;
    }

    public int getDiagValue2() {
        return diagValue2;
    }

    public void setAvgValue(int avgValue) {
        this.avgValue = avgValue;
    }

    public void setDiagValue1(int diagValue1) {
        this.diagValue1 = diagValue1;
    }

    public void setDiagValue2(int diagValue2) {
        this.diagValue2 = diagValue2;
    }
}
