/*
 * Autofocus callback that ignores the focus result and asks the SimpleCamera's camera to take a
 * picture, with the image delivered to its pictureCallback.
 */
package com.mivavex.mfotogem;

import android.hardware.Camera;
import android.util.Log;

class AutoFocusListener implements Camera.AutoFocusCallback {

  final SimpleCamera camera;

  AutoFocusListener(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onAutoFocus(boolean success, Camera cam) {
    Log.e("SimpleCamera", "AutoFocusCallback called.");
    // If takePicture throws, the exception is only logged and no picture is taken.
    try {
      camera.camera.takePicture(null, null, camera.pictureCallback);
    } catch (Exception e) {
      Log.e("SimpleCamera", e.toString());
    }
  }

}
