package com.talvatia.solutionist.artistry2.db;

import com.talvatia.solutionist.artistry2.ui.Define;

/**
 * One userInfo row read from an import file, with its dates already turned into
 * "yyyy-MM-dd HH:mm:ss" text (null when the source had none). The import replaces the image path
 * and group id before adding the customer to the live database under a new id.
 */
public class CustomerInfo {
    private int id;
    private String imagePath;
    private String firstName;
    private String lastName;
    private String name;
    private int age;
    private int gender;
    private String email;
    private String regTime;
    private String memo;
    private String skinDiagTime;
    private String hairDiagTime;
    private String hair3DiagTime;
    private int groupId;
    private int skinType;

    /**
     * dirPath is not kept. Customer folders are named after the user id now, so getDirPath builds
     * the folder from the new id instead.
     */
    public CustomerInfo(int id, String imagePath, String firstName, String lastName, String name, int age, int gender,
                        String email, String regTime, String memo, String skinDiagTime, String hairDiagTime,
                        String hair3DiagTime, int groupId, String dirPath, int skinType) {
        this.id = id;
        this.imagePath = imagePath;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.email = email;
        this.regTime = regTime;
        this.memo = memo;
        this.skinDiagTime = skinDiagTime;
        this.hairDiagTime = hairDiagTime;
        this.hair3DiagTime = hair3DiagTime;
        this.groupId = groupId;
        this.skinType = skinType;
    }

    /**
     * The user_id in the import file.
     */
    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getSkinDiagTime() {
        return skinDiagTime;
    }

    /**
     * The last hair2 diagnosis date, from last_hair_diagnosis_date.
     */
    public String getHairDiagTime() {
        return hairDiagTime;
    }

    /**
     * The last hair3 diagnosis date, from last_hair3_diagnosis_date.
     */
    public String getHair3DiagTime() {
        return hair3DiagTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSkinType() {
        return skinType;
    }

    /**
     * The customer's image folder for the given new user id, USER_IMAGE_DIR followed by the id
     * with no separator at the end, the folder DatabaseAdapter creates for it.
     */
    public String getDirPath(int newId) {
        return Define.USER_IMAGE_DIR + newId;
    }
}
