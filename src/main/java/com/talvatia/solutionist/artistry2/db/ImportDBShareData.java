package com.talvatia.solutionist.artistry2.db;

import java.util.HashMap;

/**
 * Carries the maps that tie rows of an import file to the rows and folders made for them in the
 * live database, from one import step to the next. Each map starts out null; ImportDBHelper.open
 * and DatabaseAdapter fill them in.
 */
public class ImportDBShareData {
    /**
     * Source user_id to the new user_id.
     */
    private HashMap<Integer, Integer> idMap;
    /**
     * New user_id to the customer folder path.
     */
    private HashMap<Integer, String> dirMap;
    /**
     * Source diagnosis_id to the new user_id of its customer.
     */
    private HashMap<Integer, Integer> diagIdMap;
    /**
     * Source diagnosis_id to its image folder name, "yyyyMMdd_HHmmss".
     */
    private HashMap<Integer, String> diagDirMap;

    public HashMap<Integer, Integer> getIdMap() {
        return idMap;
    }

    public void setIdMap(HashMap<Integer, Integer> idMap) {
        this.idMap = idMap;
    }

    public HashMap<Integer, String> getDirMap() {
        return dirMap;
    }

    public void setDirMap(HashMap<Integer, String> dirMap) {
        this.dirMap = dirMap;
    }

    public HashMap<Integer, Integer> getDiagIdMap() {
        return diagIdMap;
    }

    public void setDiagIdMap(HashMap<Integer, Integer> diagIdMap) {
        this.diagIdMap = diagIdMap;
    }

    public HashMap<Integer, String> getDiagDirMap() {
        return diagDirMap;
    }

    public void setDiagDirMap(HashMap<Integer, String> diagDirMap) {
        this.diagDirMap = diagDirMap;
    }
}
