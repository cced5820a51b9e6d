/*
 * Runnable whose run does nothing; it only keeps a reference to its BluetoothStateReceiver.
 */
package com.mivavex.mfotogem;

class EmptyRunnable implements Runnable {

  final BluetoothStateReceiver holder;

  EmptyRunnable(BluetoothStateReceiver holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
  }

}
