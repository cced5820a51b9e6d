/*
 * Sets up the same fake hardware before every test: the LE feature and an enabled adapter, a back
 * and a front camera, and a playable shutter sound. It also gives helpers to store the app's
 * settings and to play a tag advertisement to whatever LE callbacks are registered. Subclasses use
 * app and adapter after the @Before method has set them, and call saveSettings before building
 * SimpleCamera so that it starts from those values.
 */
package com.mivavex.mfotogem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Robolectric's shadows as the devices: BLE adapter, a back and a front camera, the shutter sound, the tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h640dp-mdpi")
public abstract class DeviceTestBase {

  /**
   * Twelve hex digits, read two at a time into the six id bytes of the advertisement.
   */
  static final String TAG_ID = "0a1b2c3d4e5f";

  Application app;
  BluetoothAdapter adapter;

  @Before
  public void setUpDevices() {
    app = RuntimeEnvironment.getApplication();
    // Declares the LE feature so that code checking for it finds it.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // The adapter starts enabled; tests that need it off set that themselves.
    shadowOf(adapter).setEnabled(true);
    addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/shutter_sound");
    // Registers a 500 ms media entry for the raw shutter sound, so a MediaPlayer pointed at it can
    // be prepared in the shadow.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  private static void addCamera(int id, int facing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    ShadowCamera.addCameraInfo(id, info);
  }

  void saveSettings(String id, int cameraMode, int cameraKind) {
    // commit writes synchronously, so the next activity built reads these values.
    app.getSharedPreferences("Semi_BLE_Device", Context.MODE_PRIVATE).edit()
        .putString("id", id).putInt("camera_mode", cameraMode).putInt("camera_kind", cameraKind).commit();
  }

  /** The tag's advertisement: 62 bytes, "e200" company, "a0" sensitivity, then the 6-byte id. */
  static byte[] advertisement(String id) {
    // Bytes left unset stay zero; offsets 5 and 7 hold the markers described above, and offsets 8
    // to 13 hold the id.
    byte[] record = new byte[62];
    record[5] = (byte) 0xe2;
    record[7] = (byte) 0xa0;
    for (int i = 0; i < 6; i++) {
      // Pair i of the id becomes byte 8+i; for TAG_ID, i=0 parses "0a" to 10 and i=5 parses "5f"
      // to 95.
      record[8 + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
    }
    return record;
  }

  /** Plays the advertisement to every LE scan callback that is registered now. */
  void advertise(BluetoothDevice device, byte[] record) {
    for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
      // Every callback gets the same RSSI of -60.
      callback.onLeScan(device, -60, record);
    }
    // Idling runs whatever the callbacks posted to the main thread before the caller asserts.
    shadowOf(app.getMainLooper()).idle();
  }

  /** A file where the app's folder under Pictures goes, so that its folders can't be made. */
  static void blockMediaFolder() throws IOException {
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // mkdirs makes Pictures first, so createNewFile can put a plain file in it.
    pictures.mkdirs();
    new File(pictures, "mFotoGem").createNewFile();
  }

  static BluetoothDevice tag() {
    // A device with a fixed address and no name; PhotoTest shows that a named device is ignored.
    return ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
  }
}
