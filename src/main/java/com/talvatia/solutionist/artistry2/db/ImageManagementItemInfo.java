package com.talvatia.solutionist.artistry2.db;

/**
 * One imageManagement row, with its date as epoch milliseconds. ExportDBHelper reads it from the
 * live table, with the image path made absolute. ImportDBHelper reads it from an import file, with
 * id -1 and the path relative to the customer folder.
 */
public class ImageManagementItemInfo {
    private int id;
    private int userId;
    private String filePath;
    private long time;
    private String modeName;
    private int diagType;

    public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
        this.id = id;
        this.userId = userId;
        this.filePath = filePath;
        this.time = time;
        this.modeName = modeName;
        this.diagType = diagType;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTime() {
        return time;
    }

    public String getModeName() {
        return modeName;
    }

    public int getDiagType() {
        return diagType;
    }
}
