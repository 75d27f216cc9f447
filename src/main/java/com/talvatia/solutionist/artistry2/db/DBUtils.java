package com.talvatia.solutionist.artistry2.db;

/**
 * Names the java.util.logging logger that ImportDBHelper and ExportDBHelper report JSON parse
 * errors to.
 */
public class DBUtils {
}
