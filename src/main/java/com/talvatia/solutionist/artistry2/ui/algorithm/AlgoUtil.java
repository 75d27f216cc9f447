/*
 * Supplies integer parameters keyed by the name constants below. getAlgo first picks a built-in
 * default for the key. If existAlgoFile finds both the algorithm directory and algo_wrinkle.dat,
 * getAlgo reads and parses that file through getAlgorithmAcc and returns the file's value for the
 * key instead. Any read, parse or lookup failure is logged and falls back to the default.
 */
package com.talvatia.solutionist.artistry2.ui.algorithm;

import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlgoUtil {
    /**
     * Each constant's value is the JSON key looked up in the algorithm file, and each constant
     * also selects a built-in default in getAlgo.
     */
    public static final String SEBUM_R = "SEBUM_R";

    public static final String PORE_H = "PORE_H";
    public static final String PORE_L = "PORE_L";
    public static final String PORE_S = "PORE_S";
    public static final String PORE_W = "PORE_W";

    public static final String MELA_L = "MELA_L";
    public static final String MELA_B1 = "MELA_B1";
    public static final String MELA_A1 = "MELA_A1";
    public static final String MELA_B2 = "MELA_B2";
    public static final String MELA_R1 = "MELA_R1";
    public static final String MELA_R2 = "MELA_R2";
    public static final String MELA_W = "MELA_W";

    public static final String ACNE_W = "ACNE_W";
    public static final String ACNE_R = "ACNE_R";
    public static final String ACNE_S = "ACNE_S";

    public static final String WRINKLE_H = "WRINKLE_H";
    public static final String WRINKLE_L = "WRINKLE_L";
    public static final String WRINKLE_T0 = "WRINKLE_T0";
    public static final String WRINKLE_T1 = "WRINKLE_T1";
    public static final String WRINKLE_T2 = "WRINKLE_T2";
    public static final String WRINKLE_T3 = "WRINKLE_T3";
    public static final String WRINKLE_W1 = "WRINKLE_W1";
    public static final String WRINKLE_W2 = "WRINKLE_W2";
    public static final String WRINKLE_W3 = "WRINKLE_W3";
    public static final String WRINKLE_C0 = "WRINKLE_C0";
    public static final String WRINKLE_C1 = "WRINKLE_C1";
    public static final String WRINKLE_C2 = "WRINKLE_C2";

    public static final String HEMO_L0 = "HEMO_L0";
    public static final String HEMO_A0 = "HEMO_A0";
    public static final String HEMO_W0 = "HEMO_W0";
    public static final String HEMO_A20 = "HEMO_A20";

    public static final String KERATIN_TH1 = "KERATIN_TH1";
    public static final String KERATIN_TH2 = "KERATIN_TH2";
    public static final String KERATIN_TH3 = "KERATIN_TH3";

    public static final String KERATIN_G = "KERATIN_G";
    public static final String KERATIN_W = "KERATIN_W";
    public static final String KERATIN_HL = "KERATIN_HL";
    public static final String KERATIN_HG = "KERATIN_HG";

    /**
     * These hair constants have values that differ from their names and end in 1, so in the file
     * they stay distinct from the HEMO_L0, HEMO_A0, HEMO_W0 and HEMO_A20 skin keys.
     */
    public static final String HAIR_HEMO_L = "HEMO_L1";
    public static final String HAIR_HEMO_A = "HEMO_A1";
    public static final String HAIR_HEMO_W = "HEMO_W1";
    public static final String HAIR_HEMO_HL = "HEMO_HL1";
    public static final String HAIR_HEMO_HG = "HEMO_HG1";
    public static final String HAIR_HEMO_A2 = "HEMO_A21";

    public static boolean existAlgoFile() {
        // Both the directory and the file must exist. ALGO_DIR is joined to the file name with no
        // separator, so it must end with one.
        if (!new File(Define.ALGO_DIR).exists()) {
            return false;
        } else {
            if (!new File(Define.ALGO_DIR + "algo_wrinkle.dat").exists()) {
                return false;
            } else {
                return true;
            }
        }
    }

    // Built-in default for the key; the algorithm file overrides it when present.
    public static int getAlgo(String algoKey) {
        // Keys matching no branch keep 0 as their default.
        int algoDefaultValue = 0;
        // Keys are compared with ==, which checks reference identity. A caller must pass one of
        // the constants above, or an equal literal, which Java interns to the same object. An
        // equal string built at runtime matches no branch and gets default 0, though the file
        // lookup below still finds it by content.
        if (algoKey == SEBUM_R) {
            algoDefaultValue = 105;
        } else if (algoKey == PORE_H) {
            algoDefaultValue = 91;
        } else if (algoKey == PORE_L) {
            algoDefaultValue = 85;
        } else if (algoKey == PORE_S) {
            algoDefaultValue = 3;
        } else if (algoKey == PORE_W) {
            algoDefaultValue = 9;
        } else if (algoKey == MELA_L) {
            algoDefaultValue = 82;
        } else if (algoKey == MELA_B1) {
            algoDefaultValue = 150;
        } else if (algoKey == MELA_A1) {
            algoDefaultValue = 19;
        } else if (algoKey == MELA_B2) {
            algoDefaultValue = 78;
        } else if (algoKey == MELA_R1) {
            algoDefaultValue = 1;
        } else if (algoKey == MELA_R2) {
            algoDefaultValue = 7;
        } else if (algoKey == MELA_W) {
            algoDefaultValue = 3;
        } else if (algoKey == ACNE_W) {
            algoDefaultValue = 100;
        } else if (algoKey == ACNE_R) {
            algoDefaultValue = 180;
        } else if (algoKey == ACNE_S) {
            algoDefaultValue = 30;
        } else if (algoKey == WRINKLE_H) {
            algoDefaultValue = 1;
        } else if (algoKey == WRINKLE_L) {
            algoDefaultValue = 1;
        } else if (algoKey == WRINKLE_T0) {
            algoDefaultValue = 5;
        } else if (algoKey == WRINKLE_T1) {
            algoDefaultValue = 20;
        } else if (algoKey == WRINKLE_T2) {
            algoDefaultValue = 20;
        } else if (algoKey == WRINKLE_T3) {
            algoDefaultValue = 20;
        } else if (algoKey == WRINKLE_W1) {
            algoDefaultValue = 13;
        } else if (algoKey == WRINKLE_W2) {
            algoDefaultValue = 90;
        } else if (algoKey == WRINKLE_W3) {
            algoDefaultValue = 20;
        } else if (algoKey == WRINKLE_C0) {
            algoDefaultValue = 90;
        } else if (algoKey == WRINKLE_C1) {
            algoDefaultValue = 30;
        } else if (algoKey == WRINKLE_C2) {
            algoDefaultValue = 300;
        } else if (algoKey == HEMO_L0) {
            algoDefaultValue = 70;
        } else if (algoKey == HEMO_A0) {
            algoDefaultValue = 14;
        } else if (algoKey == HEMO_W0) {
            algoDefaultValue = 15;
        } else if (algoKey == HEMO_A20) {
            algoDefaultValue = 25;
        } else if (algoKey == KERATIN_TH1) {
            algoDefaultValue = 0;
        } else if (algoKey == KERATIN_TH2) {
            algoDefaultValue = 20;
        } else if (algoKey == KERATIN_TH3) {
            algoDefaultValue = 0;
        } else if (algoKey == KERATIN_G) {
            algoDefaultValue = 200;
        } else if (algoKey == KERATIN_W) {
            algoDefaultValue = 20;
        } else if (algoKey == KERATIN_HL) {
            algoDefaultValue = 60;
        } else if (algoKey == KERATIN_HG || algoKey == HAIR_HEMO_L) {
            algoDefaultValue = 70;
        } else if (algoKey == HAIR_HEMO_A) {
            algoDefaultValue = 10;
        } else if (algoKey == HAIR_HEMO_A2) {
            algoDefaultValue = 25;
        } else if (algoKey == HAIR_HEMO_W) {
            algoDefaultValue = 18;
        } else if (algoKey == HAIR_HEMO_HL) {
            algoDefaultValue = 60;
        } else if (algoKey == HAIR_HEMO_HG) {
            algoDefaultValue = 70;
        }

        // Example: getAlgo(PORE_H) returns 91 when there is no file, and returns 88 when the file
        // holds PORE_H as 88.
        if (!existAlgoFile()) {
            return algoDefaultValue;
        }
        try {
            // The file is opened and parsed again on every call, with no caching. A key absent
            // from the file makes getInt throw; that is logged and answered with the default.
            return getAlgorithmAcc().getInt(algoKey);
        } catch (Exception ex) {
            Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return algoDefaultValue;
    }

    /**
     * Reads the whole algorithm file as text in the platform default charset and parses it as one
     * JSON object; read and parse errors propagate to the caller.
     */
    public static JSONObject getAlgorithmAcc() throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Define.ALGO_DIR + "algo_wrinkle.dat");
        } catch (FileNotFoundException ex) {
            // A missing file is only logged here; fis stays null and is still passed to the read
            // below.
            Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            return new JSONObject(new String(Utils.getBytesFromInputStream(fis)));
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }
}
