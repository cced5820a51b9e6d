/*
 * Runnable that reacts to a Bluetooth adapter state fixed at construction; only the on state does
 * work, starting a BLE scan with the camera's scan callback.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothAdapter;

class BluetoothStateRunnable implements Runnable {

  final BluetoothStateReceiver holder;

  private final int btState;

  BluetoothStateRunnable(BluetoothStateReceiver holder, int btState) {
    this.holder = holder;
    this.btState = btState;
  }

  @Override
  public void run() {
    switch (btState) {
    case BluetoothAdapter.STATE_OFF:
      break;
    case BluetoothAdapter.STATE_TURNING_OFF:
      break;
    // The scan is not started when the adapter reports it is already discovering.
    case BluetoothAdapter.STATE_ON:
      if (!holder.camera.bluetoothAdapter.isDiscovering()) {
        holder.camera.bluetoothAdapter.startLeScan(holder.camera.bleScanCallback);
      }
      break;
    case BluetoothAdapter.STATE_TURNING_ON:
      break;
    }
  }

}
