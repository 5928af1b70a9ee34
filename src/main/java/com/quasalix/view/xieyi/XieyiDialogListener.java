/*
 * Receives the consent dialog's cancel and confirm button taps.
 */
package com.quasalix.view.xieyi;

public interface XieyiDialogListener {

    void  onCancel();

    void  onSucess();
}
