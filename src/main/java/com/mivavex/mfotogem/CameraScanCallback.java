/*
 * BLE scan callback for the camera screen; it wraps each scan result in a CameraScanRunnable and
 * runs it on the UI thread.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class CameraScanCallback implements BluetoothAdapter.LeScanCallback {

  final SimpleCamera camera;

  CameraScanCallback(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
    camera.runOnUiThread(new CameraScanRunnable(this, device, scanRecord));
  }

}
