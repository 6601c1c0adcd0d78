/*
 * Mutable bean with a getter and a setter per field and no checks. Every field starts null until
 * it is set.
 */
package com.xm.ark.adcore.installReminder.data;

/**
 * A downloaded ad app waiting to be installed, and the fields its install events report.
 */
public class InstallAppData {
    /**
     * The field that toString prints first.
     */
    private String packageName;
    private String filePath;
    private String adSource;
    private String adType;
    private String adPlacement;
    private String adResourceId;
    /**
     * A free-form String; nothing here limits it to a fixed set of states.
     */
    private String installState;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public String getAdResourceId() {
        return adResourceId;
    }

    public void setAdResourceId(String adResourceId) {
        this.adResourceId = adResourceId;
    }

    public String getInstallState() {
        return installState;
    }

    public void setInstallState(String installState) {
        this.installState = installState;
    }

    @Override
    public String toString() {
        // Prints only packageName, filePath, adSource and installState, leaving out adType,
        // adPlacement and adResourceId. A null field prints as "null".
        return "InstallAppData{" + packageName + ", " + filePath + ", " + adSource + ", " + installState + "}";
    }
}
