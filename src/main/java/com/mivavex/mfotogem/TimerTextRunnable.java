/*
 * Copies SimpleCamera.recordingTime into the timer text view; it is posted to that view so it runs
 * on the UI thread.
 */
package com.mivavex.mfotogem;

class TimerTextRunnable implements Runnable {

  final SimpleCamera camera;

  TimerTextRunnable(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void run() {
    camera.recordingTimerText.setText(camera.recordingTime);
  }

}
