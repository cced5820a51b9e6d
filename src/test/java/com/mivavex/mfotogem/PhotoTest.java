/*
 * Tests the photo path from a tag advertisement to a saved JPEG file and a toast. A shadow Camera
 * feeds a small real JPEG to the jpeg callback and counts shots, and AsyncTasks run on the calling
 * thread, so the file and toast exist by the time advertise returns. Covers both camera kinds with
 * their EXIF orientations, a picture folder that can't be made, other devices, and the cooldown
 * between presses.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PhotoTest.PictureCamera.class)
public class PhotoTest extends DeviceTestBase {

  /** The camera hands its jpeg callback a real picture. */
  @Implements(Camera.class)
  public static class PictureCamera extends ShadowCamera {
    /**
     * These are static because Robolectric makes the shadow instances; setUpPicture sets them
     * again before each test.
     */
    static byte[] picture;
    static int taken;
    @RealObject Camera real;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
      taken++;
      // The callback runs at once, inside takePicture, with the real Camera as its camera
      // argument.
      jpeg.onPictureTaken(picture, real);
    }
  }

  SimpleCamera camera;

  @Before
  public void setUpPicture() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An 8 by 6 black image; its height of 6 is what assertSavedPicture checks later.
    ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", out);
    PictureCamera.picture = out.toByteArray();
    PictureCamera.taken = 0;
    // Running AsyncTasks inline makes saving finish before advertise returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @After
  public void resetExecutor() {
    // Null restores the default executor for the tests that follow.
    ShadowPausedAsyncTask.overrideExecutor(null);
  }

  private void start(int cameraKind) {
    // Photo mode 0, with the given camera kind.
    saveSettings(TAG_ID, 0, cameraKind);
    camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();
  }

  private File[] pictures() {
    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "mFotoGem/Image_mFotoGem");
    File[] files = folder.listFiles();
    // listFiles gives null when the folder doesn't exist, which counts as no pictures.
    return files == null ? new File[0] : files;
  }

  private void assertSavedPicture(int exifOrientation) throws Exception {
    File[] files = pictures();
    assertEquals(1, files.length);
    // The name is IMG_, eight digits, an underscore, six digits and .jpg.
    assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    assertEquals(6, ImageIO.read(files[0]).getHeight());
    assertEquals(exifOrientation, new ExifInterface(files[0].getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    // The toast shows the saved file's name.
    assertEquals(files[0].getName(), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void tagPressTakesPhotoWithFrontCamera() throws Exception {
    start(0);
    advertise(tag(), advertisement(TAG_ID));
    // Kind 0 is the front camera, and its picture is saved with normal orientation.
    assertSavedPicture(ExifInterface.ORIENTATION_NORMAL);
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-mdpi")
  public void tagPressFocusesThenTakesPhotoWithBackCameraOnTallScreen() throws Exception {
    // Gives the back camera a 1280x720 picture and preview size before the activity opens it, on a
    // screen taller than it is wide.
    Camera back = Camera.open(0);
    Camera.Parameters params = back.getParameters();
    params.set("picture-size-values", "1280x720");
    shadowOf(params).initSupportedPreviewSizes();
    shadowOf(params).addSupportedPreviewSize(1280, 720);
    back.setParameters(params);
    back.release();
    start(1);

    advertise(tag(), advertisement(TAG_ID));
    // On the back camera the press only starts autofocus, and no file exists until the focus
    // callback reports success.
    assertEquals(0, pictures().length);
    shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
    shadowOf(camera.getMainLooper()).idle();
    // The back camera's picture is saved rotated 90 degrees.
    assertSavedPicture(ExifInterface.ORIENTATION_ROTATE_90);
  }

  @Test
  public void photoFailsWithToastWhenPictureFolderCannotBeMade() throws Exception {
    blockMediaFolder();
    start(0);
    advertise(tag(), advertisement(TAG_ID));
    // The shot is still taken; only the save fails.
    assertEquals(1, PictureCamera.taken);
    assertEquals("Failed to save image!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void otherDevicesAndPressesDuringCooldownTakeNothing() throws Exception {
    start(0);
    // An id that differs only in its last byte, and the right id from a named device, both take
    // nothing.
    advertise(tag(), advertisement("0a1b2c3d4e00"));
    BluetoothDevice named = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
    shadowOf(named).setName("Headset");
    advertise(named, advertisement(TAG_ID));
    assertEquals(0, PictureCamera.taken);

    advertise(tag(), advertisement(TAG_ID));
    // A second press right after the first falls in the cooldown, while a press after one second
    // of looper time shoots again.
    advertise(tag(), advertisement(TAG_ID));
    assertEquals(1, PictureCamera.taken);
    shadowOf(camera.getMainLooper()).idleFor(Duration.ofSeconds(1));
    advertise(tag(), advertisement(TAG_ID));
    assertEquals(2, PictureCamera.taken);
  }
}
