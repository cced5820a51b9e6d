/*
 * Handles one scan result on the registration screen. It extracts a device ID from the
 * advertisement, and when a scan is active and no device is registered yet, it stops scanning,
 * saves the ID and switches the dialog to its registered state.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class DevRegScanRunnable implements Runnable {

  final DevRegScanCallback callback;

  private final byte[] scanRecord;
  private final BluetoothDevice device;

  DevRegScanRunnable(DevRegScanCallback callback, BluetoothDevice device, byte[] scanRecord) {
    this.callback = callback;
    this.device = device;
    this.scanRecord = scanRecord;
  }

  @Override
  public void run() {
    String id = callback.dialog.extractMatchingId(device, scanRecord);
    if (id != null) {
      Log.e("DevReg_Dialog", "DeviceScanCheck=true : id=" + id + ", name=" + device.getName());
      callback.dialog.lastScannedId = id;

      // Registration needs scanning to be true and the app's deviceId to be empty; when either
      // fails, the ID is only kept in lastScannedId.
      if (callback.dialog.scanning && !callback.dialog.lastScannedId.equals("") && (((AppRange) callback.dialog.getApplicationContext()).deviceId.equals(""))) {
        callback.dialog.bluetoothAdapter.stopLeScan(callback.dialog.scanCallback);
        callback.dialog.saveDeviceId(callback.dialog.lastScannedId);

        callback.dialog.updateUi(callback.dialog.lastScannedId);
        callback.dialog.state = 2;
      }
    } else {
      Log.e("DevReg_Dialog", "DeviceScanCheck=false : id=" + id + ", name=" + device.getName());
    }
  }

}
