/*
 * Receives taps on the update dialog's update and cancel buttons.
 */
package com.quasalix.util.dialog;

public interface UpdateAppDialogListener {
    public void onUpdateBtnClick();
    public void onUpdateBtonCancelClick();
}
