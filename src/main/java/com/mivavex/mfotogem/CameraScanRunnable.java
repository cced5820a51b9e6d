/*
 * Runs on the UI thread for one scan result; when SimpleCamera.matchesDevice accepts the device
 * and its advertisement bytes, it triggers the shutter through onShutterPressed.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothDevice;

class CameraScanRunnable implements Runnable {

  final CameraScanCallback callback;

  private final byte[] scanRecord;
  private final BluetoothDevice device;

  CameraScanRunnable(CameraScanCallback callback, BluetoothDevice device, byte[] scanRecord) {
    this.callback = callback;
    this.device = device;
    this.scanRecord = scanRecord;
  }

  @Override
  public void run() {
    if (callback.camera.matchesDevice(device, scanRecord)) {
      callback.camera.onShutterPressed();
    }
  }

}
