/*
 * Exercises DevReg_Dialog in both of its states: scanning for a tag when none is saved, and
 * forgetting a saved one. Each test opens it with the intent SimpleCamera itself started, then
 * checks its texts, the id saved in preferences, and whether its scan callback stays registered
 * with the shadow adapter.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DevRegTest extends DeviceTestBase {

  /** Opens DevReg_Dialog as SimpleCamera does, with the camera screen paused behind it. */
  private ActivityController<DevReg_Dialog> openFromCamera(boolean tagSaved) {
    ActivityController<SimpleCamera> controller = Robolectric.buildActivity(SimpleCamera.class).setup();
    SimpleCamera camera = controller.get();
    // Which intent belongs to the dialog depends on the saved tag: with one, the settings button
    // is pressed to start it; without one, the first started intent is dropped and the next is
    // taken.
    if (tagSaved) {
      camera.settingBtn.performClick();
    } else {
      shadowOf(camera).getNextStartedActivity();
    }
    Intent intent = shadowOf(camera).getNextStartedActivity();
    // A paused camera screen stops scanning, as BluetoothTest shows, which matters because
    // advertise plays to every registered callback.
    controller.pause();
    return Robolectric.buildActivity(DevReg_Dialog.class, intent).setup();
  }

  private String text(DevReg_Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  private String savedId() {
    return app.getSharedPreferences("Semi_BLE_Device", Context.MODE_PRIVATE).getString("id", null);
  }

  @Test
  public void scanSavesFirstTagAndPressAgainStopsScan() {
    DevReg_Dialog dialog = openFromCamera(false).get();
    // With no tag saved, the inform text is the scan description.
    assertEquals(app.getString(R.string.scan_desc), text(dialog, R.id.txt_inform));

    // The first press starts scanning, and the second stops it and unregisters the callback.
    dialog.scanButton.performClick();
    assertEquals(app.getString(R.string.scanning_btn), text(dialog, R.id.btn_scan));
    dialog.scanButton.performClick();
    assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(dialog.scanCallback));
    assertEquals(app.getString(R.string.scan_btn), text(dialog, R.id.btn_scan));

    dialog.scanButton.performClick();
    // The first tag advertised is saved, the scan stops by itself, and the button turns into
    // forget.
    advertise(tag(), advertisement(TAG_ID));
    assertEquals(TAG_ID, savedId());
    assertEquals(app.getString(R.string.connected), text(dialog, R.id.txt_id));
    assertEquals(app.getString(R.string.forget_btn), text(dialog, R.id.btn_scan));
    assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(dialog.scanCallback));

    dialog.closeButton.performClick();
    assertTrue(dialog.isFinishing());
  }

  @Test
  public void forgetAsksThenClearsSavedTagAndCloseStopsScan() {
    saveSettings(TAG_ID, 0, 0);
    ActivityController<DevReg_Dialog> controller = openFromCamera(true);
    DevReg_Dialog dialog = controller.get();
    assertEquals(app.getString(R.string.forget_desc), text(dialog, R.id.txt_inform));

    // With a tag saved, the same button asks before forgetting; confirming clears the id in
    // preferences and in AppRange's deviceId to the empty string rather than null.
    dialog.scanButton.performClick();
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(app.getString(R.string.delete_popup_title), shadowOf(confirm).getTitle().toString());
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(app.getMainLooper()).idle();
    assertEquals("", savedId());
    assertEquals("", ((AppRange) app).deviceId);
    assertEquals(app.getString(R.string.scan_desc), text(dialog, R.id.txt_inform));

    // A scan left running in the dialog must be unregistered once it is closed and destroyed.
    dialog.scanButton.performClick();
    dialog.closeButton.performClick();
    controller.destroy();
    assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(dialog.scanCallback));
  }
}
