/*
 * Keeps one team doctor's details as text, along with three open/closed flags that a list uses to
 * expand each text section. Every field is filled through setters. The flags start false, so all
 * three sections begin closed. Nothing ties a flag to whether its text is present.
 */
package com.dradetor.mobile.library.data;

/**
 * One doctor of the memo's team list. educationShown, experienceShown and specialityShown tell
 * which text is open.
 */
public class TeamItem {
    /**
     * Can be set but has no getter, so no other class can read it through this type.
     */
    private String docID;
    /**
     * Kept separate from docID; the photo to show is chosen by this field.
     */
    private String pictureID;
    private String deptName;
    private String title;
    private String docName;
    /**
     * The three texts are null until set, so a reader must handle null.
     */
    private String education;
    private String experience;
    private String speciality;
    /**
     * Each flag is independent: setting one leaves the others as they are, so two or three
     * sections can be open at once.
     */
    private boolean educationShown;
    private boolean experienceShown;
    private boolean specialityShown;

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public boolean isEducationShown() {
        return educationShown;
    }

    public void setEducationShown(boolean educationShown) {
        this.educationShown = educationShown;
    }

    public boolean isExperienceShown() {
        return experienceShown;
    }

    public void setExperienceShown(boolean experienceShown) {
        this.experienceShown = experienceShown;
    }

    public boolean isSpecialityShown() {
        return specialityShown;
    }

    public void setSpecialityShown(boolean specialityShown) {
        this.specialityShown = specialityShown;
    }
}
