/*
 * Timer task that formats a time value as HH:MM:SS into SimpleCamera.recordingTime, then posts a
 * TimerTextRunnable so the text view is updated on the UI thread.
 */
package com.mivavex.mfotogem;

import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {

  final SimpleCamera camera;

  ElapsedTimeTask(SimpleCamera camera) {
    super();
    this.camera = camera;
  }

  @Override
  public void run() {
    camera.recordStartTime = System.currentTimeMillis();
    camera.startTime = camera.recordStartTime - camera.elapsedTime;

    // Worked example: a value of 3,725,000 ms gives 3725 s, 62 min and 1 h, shown as 01:02:05;
    // hours are capped at 99 so they fit in two digits.
    camera.seconds = (int) (camera.startTime / 1000);
    camera.minutes = camera.seconds / 60;
    camera.hours = camera.minutes / 60;
    camera.seconds = camera.seconds % 60;

    if (camera.minutes > 59) {
      camera.minutes = camera.minutes % 60;
    }

    if (camera.hours > 99) {
      camera.hours = 99;
    }

    camera.recordingTime = String.format("%02d:%02d:%02d", camera.hours, camera.minutes, camera.seconds);

    camera.recordingTimerText.post(new TimerTextRunnable(camera));
  }
}
