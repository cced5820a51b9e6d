/*
 * BLE scan callback for the registration dialog; it posts each result to the UI thread as a
 * DevRegScanRunnable, which checks the ID and updates the UI.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class DevRegScanCallback implements BluetoothAdapter.LeScanCallback {

  final DevReg_Dialog dialog;

  DevRegScanCallback(DevReg_Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
    dialog.runOnUiThread(new DevRegScanRunnable(this, device, scanRecord));
  }

}
