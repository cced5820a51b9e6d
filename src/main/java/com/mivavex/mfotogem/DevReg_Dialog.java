/*
 * Activity dialog that registers one BLE shutter device. The scan button steps through state 0
 * (idle), 1 (scanning) and 2 (device registered). Scan results reach DevRegScanRunnable on the UI
 * thread, and a matching advertisement stores its ID both in shared preferences and in
 * AppRange.deviceId. onResume reloads the ID from AppRange and redraws the text and buttons. The
 * forget dialog sets the ID back to an empty string.
 */
package com.mivavex.mfotogem;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DevReg_Dialog extends Activity implements View.OnClickListener {

	public static CountDownTimer scanTimer = null;

	BluetoothAdapter bluetoothAdapter;
	
	Button scanButton;
	Button closeButton;
	TextView informText;
	TextView idText;

	/**
	 * Most recently seen or registered device ID; updateUi treats an empty string as no device
	 * registered.
	 */
	public String lastScannedId = "";
	/**
	 * True only while a scan started from this screen is running; onPause clears it so that later
	 * results no longer register a device.
	 */
	public boolean scanning = false;

	/**
	 * Button state read by onClick: 0 idle, 1 scanning, 2 device registered.
	 */
	public int state = 0;

	/**
	 * Returns lowercase hex with two digits per byte, for example {0x0A, 0xFF} gives "0aff"; null
	 * or empty input gives null.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}

		StringBuffer buf = new StringBuffer(bytes.length * 2);
		String hexByte = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps negative bytes to 0..255, and the leading zero plus the last
			// two characters pads single digits: 0x0A gives "0a", and 0xFF gives "0ff", which
			// becomes "ff".
			hexByte = "0" + Integer.toHexString(bytes[i] & 0xFF);
			buf.append(hexByte.substring(hexByte.length()-2));
		}
		return buf.toString();
	}
	
	/**
	 * Accepts only unnamed devices whose scan record is exactly 62 bytes, with bytes e2 00 at
	 * offsets 5 and 6 and a0 at offset 7 (hex characters 10 to 15). The ID returned is the next 6
	 * bytes (offsets 8 to 13) as 12 hex characters; in any other case the result is null.
	 */
	public String extractMatchingId(BluetoothDevice device, byte[] scanRecord) {
		String result = null;
		int length = scanRecord.length;
		String hexScanRecord = bytesToHex(scanRecord);

		if (device.getAddress() != null) {
			if (device.getName() == null && length == 62) {
				String temp1 = hexScanRecord.substring(10, 14);       // 2바이트 (e200)
				String temp2 = hexScanRecord.substring(14, 16);       // 1바이트 (a0)
				hexScanRecord.substring(16, 28);                      // 6바이트 ID

				if (temp1.equals("e200") && temp2.equals("a0")) {
					result = hexScanRecord.substring(16, 28);
				}
			}
		} else {
			Log.e("DevReg_Dialog", "getaddress is null");
		}

		return result;
	}

	// 반드시 UI 스레드에서 변경해야 한다.
	public void updateUi(String ble_id) {
		// An empty ID offers scanning and resets state to 0; any other ID offers the forget action
		// and sets state to 2.
		if (ble_id.equals("")) {                                   // 연결된 ID가 없음.
			informText.setText(R.string.scan_desc);
			scanButton.setText(R.string.scan_btn);
			state = 0;
		} else {
			informText.setText(R.string.forget_desc);
			scanButton.setText(R.string.forget_btn);
			state = 2;
		}

		// A 12-character ID, which is the hex form of 6 bytes, is replaced by the connected
		// string; any other value is shown as it is.
		if (ble_id.length() == 12) {                                 // ID 길이 체크
			if (ble_id.length() == 12) {
				idText.setText(R.string.connected);
			} else {
				idText.setText(ble_id);
			}
		} else {
			idText.setText(ble_id);
		}
	}

	// Device scan callback.
	BluetoothAdapter.LeScanCallback scanCallback = new DevRegScanCallback(this);

	/**
	 * The confirmation cannot be cancelled; only the positive button runs ForgetConfirmListener,
	 * and the negative button just closes the dialog.
	 */
	public void showForgetDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.delete_popup_title).setMessage(R.string.delete_popup_content)
				.setCancelable(false).setPositiveButton(R.string.yes, new ForgetConfirmListener(this)).setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * ble_id를 SharedPreferences에 저장한다.
	 */
	public void saveDeviceId(String ble_id) {
		// The ID is stored under the key "id" in a private preferences file; commit writes
		// synchronously, so the value is on disk before AppRange is updated.
		SharedPreferences prefs = getSharedPreferences("Semi_BLE_Device", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString("id", ble_id);
		edit.commit();

		// Set common deviceId in AppRange context.
		((AppRange) getApplicationContext()).deviceId = ble_id;
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Applies the platform Theme_Panel style on top of the resolved theme, and force overrides
		// any attributes the two share.
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_scan:
				// From idle, start scanning; from scanning, stop; when a device is registered, ask
				// for confirmation before forgetting it.
				if (state == 0) {
					state = 1;
					scanning = true;
					bluetoothAdapter.startLeScan(scanCallback);
					scanButton.setText(R.string.scanning_btn);
				} else if (state == 1) {
					state = 0;
					scanning = false;
					bluetoothAdapter.stopLeScan(scanCallback);
					scanButton.setText(R.string.scan_btn);
				} else if (state == 2) {
					scanning = false;
					showForgetDialog();
				}
				break;
			case R.id.btn_close:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DevReg_Dialog", "onCreate()");

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		setContentView(R.layout.devreg_dialog);

		// Buttons
		scanButton = (Button) findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		informText = (TextView) findViewById(R.id.txt_inform);
		idText = (TextView) findViewById(R.id.txt_id);
	}

	@Override
	public void onDestroy() {
		Log.i("DevReg_Dialog", "onDestroy()");
		// Stops any scan still running, so the callback is not kept after the activity is
		// destroyed.
		bluetoothAdapter.stopLeScan(scanCallback);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("DevReg_Dialog", "onPause()");

		scanning = false;
	}

	@Override
	public void onResume() {
		Log.i("DevReg_Dialog", "onResume()");
		super.onResume();

		// The ID is read from AppRange rather than from preferences, so the screen shows the value
		// the app currently holds.
		lastScannedId = ((AppRange) getApplicationContext()).deviceId;

		updateUi(lastScannedId);
	}

}
