/*
 * Receives Bluetooth adapter state broadcasts and passes each reported state to the camera
 * activity's UI thread through a BluetoothStateRunnable.
 */
package com.mivavex.mfotogem;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {

  final SimpleCamera camera;

  BluetoothStateReceiver(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Yields -1 when the broadcast carries no EXTRA_STATE.
    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
    camera.runOnUiThread(new BluetoothStateRunnable(this, btState));
  }

}
