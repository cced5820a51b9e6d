/*
 * Dialog button listener that finishes the SimpleCamera activity and ignores the which value it
 * receives.
 */
package com.mivavex.mfotogem;

import android.content.DialogInterface;

class CameraExitListener implements DialogInterface.OnClickListener {

  final SimpleCamera camera;

  CameraExitListener(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    camera.finish();
  }

}
