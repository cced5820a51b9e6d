/*
 * Checks that SimpleCamera's BLE scan follows the adapter's state broadcasts and the scan timer,
 * and that refusing the enable request ends the activity. Each test saves a registered tag first,
 * builds the activity through setup, then drives it with broadcasts, main-looper time and activity
 * results.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class BluetoothTest extends DeviceTestBase {

  private void sendState(int state) {
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    // Receivers run on the main looper, so idling it delivers the broadcast before the next
    // assertion.
    shadowOf(app.getMainLooper()).idle();
  }

  private boolean scanning(SimpleCamera camera) {
    // Scanning means this activity's own callback is registered with the shadow adapter, not just
    // any callback.
    return shadowOf(adapter).getLeScanCallbacks().contains(camera.bleScanCallback);
  }

  @Test
  public void bluetoothOnStartsScanOffStopsItAndScanTimerRestartsItUntilPause() {
    saveSettings(TAG_ID, 0, 0);
    ActivityController<SimpleCamera> controller = Robolectric.buildActivity(SimpleCamera.class).setup();
    SimpleCamera camera = controller.get();
    assertTrue(scanning(camera));

    sendState(BluetoothAdapter.STATE_OFF);
    assertFalse(scanning(camera));
    // Six seconds of looper time lets the scan timer run, and it restarts the scan even though the
    // adapter was last reported off.
    shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertTrue(scanning(camera));

    // Off and then on shows that the on broadcast alone restarts the scan, with no looper time
    // passing.
    sendState(BluetoothAdapter.STATE_OFF);
    sendState(BluetoothAdapter.STATE_ON);
    assertTrue(scanning(camera));

    controller.pause();
    // After pause, the same six seconds must not bring the scan back.
    shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertFalse(scanning(camera));
  }

  @Test
  public void refusedEnableRequestClosesApp() {
    shadowOf(adapter).setEnabled(false);
    saveSettings(TAG_ID, 0, 0);
    SimpleCamera camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();
    ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

    // Cancelling the enable request is the refusal that must finish the activity.
    shadowOf(camera).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    assertTrue(camera.isFinishing());
  }
}
