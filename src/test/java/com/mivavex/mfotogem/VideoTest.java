/*
 * Tests video recording driven by tag presses. The first press starts a MediaRecorder writing a
 * timestamped mp4 under the app's video folder, turns on the torch, animates the camera button and
 * locks the buttons; the second press releases the recorder and restores them. The recorder is
 * read from SimpleCamera's private field by reflection.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;

public class VideoTest extends DeviceTestBase {

  @Before
  public void addProfile() {
    // A high-quality profile for camera 0, at 640x480 and 30 fps, so the recorder can be set up
    // from it.
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
        0, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
  }

  @Test
  public void tagPressesStartAndStopRecordingWithRunningTime() throws Exception {
    // Video mode on the back camera.
    saveSettings(TAG_ID, 1, 1);
    SimpleCamera camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();

    advertise(tag(), advertisement(TAG_ID));
    Field field = SimpleCamera.class.getDeclaredField("mRecorder");
    field.setAccessible(true);
    MediaRecorder recorder = (MediaRecorder) field.get(camera);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
    // The output is VID_, eight digits, an underscore, six digits and .mp4, inside
    // Pictures/mFotoGem/Video_mFotoGem.
    assertTrue(shadowOf(recorder).getOutputPath().matches(".*/Pictures/mFotoGem/Video_mFotoGem/VID_\\d{8}_\\d{6}\\.mp4"));
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.camera.getParameters().getFlashMode());
    AnimationDrawable animation = (AnimationDrawable) camera.cameraBtn.getBackground();
    assertTrue(animation.isRunning());
    // While recording, the camera and camera-kind buttons can't be pressed.
    assertTrue(!camera.cameraBtn.isEnabled() && !camera.cameraKindBtn.isEnabled());

    // Looper time moves 1.1 s and the thread also sleeps 1.8 s before a last idle; with both
    // passed, the timer text must read one second.
    shadowOf(camera.getMainLooper()).idleFor(Duration.ofMillis(1100));
    Thread.sleep(1800);
    shadowOf(camera.getMainLooper()).idle();
    assertEquals("00:00:01", camera.recordingTimerText.getText().toString());

    advertise(tag(), advertisement(TAG_ID));
    // The second press releases the recorder, stops the animation and re-enables both buttons.
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    assertTrue(!animation.isRunning());
    assertTrue(camera.cameraBtn.isEnabled() && camera.cameraKindBtn.isEnabled());
    // After recording, the flash comes back as auto rather than torch.
    assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.camera.getParameters().getFlashMode());
  }

  @Test
  public void recordingDoesNotStartWhenVideoFolderCannotBeMade() throws Exception {
    blockMediaFolder();
    saveSettings(TAG_ID, 1, 1);
    SimpleCamera camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();
    advertise(tag(), advertisement(TAG_ID));
    // With the folder blocked, the buttons stay enabled, which shows that recording never began.
    assertTrue(camera.cameraBtn.isEnabled() && camera.cameraKindBtn.isEnabled());
  }
}
