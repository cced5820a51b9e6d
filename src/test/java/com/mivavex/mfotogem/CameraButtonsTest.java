/*
 * Drives SimpleCamera's buttons and checks icons, camera parameters, which camera is open, the
 * screens and gallery it starts, and the settings it writes on pause. Settings are stored in
 * preferences before the activity is built, so each test starts from known values.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

public class CameraButtonsTest extends DeviceTestBase {

  private static int icon(ImageButton button) {
    // Reads which drawable resource the background was created from, so icons are compared by
    // resource id.
    return shadowOf(button.getBackground()).getCreatedFromResId();
  }

  /** A finger on the button's middle, through the window and the words laid over the buttons. */
  private static void tap(View button) {
    int[] at = new int[2];
    button.getLocationInWindow(at);
    // Centre in window coordinates is location plus half the size; for example, a 48-pixel-wide
    // button at x 100 gives 124.
    float x = at[0] + button.getWidth() / 2f;
    float y = at[1] + button.getHeight() / 2f;
    // Dispatching from the root view routes the touch by position, as a finger would, whereas
    // performClick would skip any view on top.
    button.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    button.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    // Handlers posted by the touch only run once the looper is idled.
    shadowOf(button.getContext().getMainLooper()).idle();
  }

  private static String flashMode(SimpleCamera camera) {
    return camera.camera.getParameters().getFlashMode();
  }

  @Test
  public void modeFlashAndCameraButtonsSwitchAndSettingsPersist() {
    // Flash 2 is stored before start, and the test then expects the off icon and FLASH_MODE_OFF.
    app.getSharedPreferences("Semi_BLE_Device", Context.MODE_PRIVATE).edit().putInt("flash_mode", 2).commit();
    // camera_mode 1 shows the recording timer and record icon, and camera_kind 1 opens camera id
    // 0, the back camera from setUpDevices.
    saveSettings(TAG_ID, 1, 1);
    ActivityController<SimpleCamera> controller = Robolectric.buildActivity(SimpleCamera.class).setup();
    SimpleCamera camera = controller.get();
    assertEquals(View.VISIBLE, camera.recordingTimerText.getVisibility());
    assertEquals(R.drawable.camera_record, icon(camera.cameraBtn));
    assertEquals(R.drawable.flash_off, icon(camera.flashBtn));
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(camera));
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());

    // One click on the camera button moves to photo mode, which hides the timer and shows the snap
    // icon.
    camera.cameraBtn.performClick();
    assertEquals(View.INVISIBLE, camera.recordingTimerText.getVisibility());
    assertEquals(R.drawable.camera_snap, icon(camera.cameraBtn));

    String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};
    int[] icons = {R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off};
    // Starting from off, each click steps the flash to auto, on and then off, with the icon and
    // camera parameter kept in step.
    for (int i = 0; i < 3; i++) {
      camera.flashBtn.performClick();
      assertEquals(modes[i], flashMode(camera));
      assertEquals(icons[i], icon(camera.flashBtn));
    }

    Camera back = camera.camera;
    // Switching kind must release the old Camera before opening id 1, and the front camera gets a
    // disabled flash button with the disabled icon.
    camera.cameraKindBtn.performClick();
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(back).isReleased());
    assertFalse(camera.flashBtn.isEnabled());
    assertEquals(R.drawable.flash_auto_disable, icon(camera.flashBtn));
    // Coming back to the back camera re-enables flash and sets auto, not the off it had before.
    camera.cameraKindBtn.performClick();
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertTrue(camera.flashBtn.isEnabled());
    assertEquals(Camera.Parameters.FLASH_MODE_AUTO, flashMode(camera));

    // Pausing writes the current state: photo mode 0, flash 0 for the auto just restored, and
    // camera_kind 1 for the back camera.
    controller.pause();
    SharedPreferences prefs = app.getSharedPreferences("Semi_BLE_Device", Context.MODE_PRIVATE);
    assertEquals(0, prefs.getInt("camera_mode", -1));
    assertEquals(0, prefs.getInt("flash_mode", -1));
    assertEquals(1, prefs.getInt("camera_kind", -1));
  }

  @Test
  public void buttonsOpenScreensAndGalleryAndBackAsksBeforeExit() {
    saveSettings(TAG_ID, 0, 0);
    SimpleCamera camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();
    // Discards the intent started at launch, so the next one read belongs to the button.
    shadowOf(camera).getNextStartedActivity();

    // Only the settings button is reached by touch; the others use performClick.
    tap(camera.settingBtn);
    assertEquals(DevReg_Dialog.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    camera.manualBtn.performClick();
    assertEquals(Support.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

    camera.thumbnailBtn.performClick();
    // With no image folder yet, the gallery button starts nothing.
    assertNull(shadowOf(camera).getNextStartedActivity());
    File images = new File(Environment.getExternalStorageDirectory(), "Pictures/mFotoGem/Image_mFotoGem");
    assertTrue(images.mkdirs());
    camera.thumbnailBtn.performClick();
    Intent gallery = shadowOf(camera).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, gallery.getAction());
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), gallery.getData().getPath());
    // The gallery is narrowed to that folder by bucketId, which is the String hash of its
    // lower-cased path.
    assertEquals(String.valueOf(images.getPath().toLowerCase().hashCode()), gallery.getData().getQueryParameter("bucketId"));

    // Back opens a confirm dialog: the negative button keeps the activity and the positive one
    // finishes it.
    camera.onBackPressed();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(app.getString(R.string.back_popup_title), shadowOf(dialog).getTitle().toString());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Idling lets anything the button posted run before isFinishing is read.
    shadowOf(camera.getMainLooper()).idle();
    assertFalse(camera.isFinishing());
    camera.onBackPressed();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(camera.getMainLooper()).idle();
    assertTrue(camera.isFinishing());
  }
}
