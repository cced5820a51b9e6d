/*
 * CountDownTimer that restarts the camera's BLE scan on every tick unless the adapter reports it
 * is already discovering; finishing does nothing.
 */
package com.mivavex.mfotogem;

import android.os.CountDownTimer;

class ScanRestartTimer extends CountDownTimer {

  final SimpleCamera camera;

  ScanRestartTimer(SimpleCamera camera, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.camera = camera;
  }

  @Override
  public void onFinish() {
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if (!camera.bluetoothAdapter.isDiscovering()) {
      camera.bluetoothAdapter.startLeScan(camera.bleScanCallback);
    }
  }

}
