/*
 * Countdown that clears SimpleCamera.capturing only once the full interval has run out; its ticks
 * do nothing.
 */
package com.mivavex.mfotogem;

import android.os.CountDownTimer;

class ShutterCooldownTimer extends CountDownTimer {

  final SimpleCamera camera;

  ShutterCooldownTimer(SimpleCamera camera, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.camera = camera;
  }

  @Override
  public void onFinish() {
    camera.capturing = false;
  }

  @Override
  public void onTick(long millisUntilFinished) {
  }

}
