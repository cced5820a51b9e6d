/*
 * Sets the camera button's background to the recording animation drawable and starts it; the cast
 * requires ani_recording to inflate as an AnimationDrawable.
 */
package com.mivavex.mfotogem;

import android.graphics.drawable.AnimationDrawable;

class RecordingAnimationRunnable implements Runnable {

  final SimpleCamera camera;

  RecordingAnimationRunnable(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void run() {
    camera.cameraBtn.setBackgroundResource(R.drawable.ani_recording);
    camera.recordingAnimation = (AnimationDrawable) camera.cameraBtn.getBackground();
    camera.recordingAnimation.start();
  }

}
