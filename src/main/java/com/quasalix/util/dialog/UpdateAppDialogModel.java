/*
 * Holds the update dialog's data: version text, description text, and whether the update is
 * mandatory, which hides the cancel button. The defaults are null texts and not mandatory.
 */
package com.quasalix.util.dialog;

public class UpdateAppDialogModel {
    private String appVersionInfo;
    private String appDesc;
    private boolean isMustUpdate;

    public String getAppVersionInfo() {
        return appVersionInfo;
    }

    public void setAppVersionInfo(String appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public boolean isMustUpdate() {
        return isMustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        isMustUpdate = mustUpdate;
    }
}
