/*
 * Positive-button handler for the forget dialog; it clears the registered ID to an empty string,
 * saves it and returns the dialog to idle.
 */
package com.mivavex.mfotogem;

import android.content.DialogInterface;

class ForgetConfirmListener implements DialogInterface.OnClickListener {

  final DevReg_Dialog dialog;

  ForgetConfirmListener(DevReg_Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    dialog.lastScannedId = "";
    dialog.saveDeviceId(dialog.lastScannedId);

    dialog.updateUi(dialog.lastScannedId);
    dialog.state = 0;
  }

}
