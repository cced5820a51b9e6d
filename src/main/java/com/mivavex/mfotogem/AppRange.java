/*
 * Holds process-wide state in public fields that other classes read and write; onCreate resets
 * pendingMode to 0 and deviceId to null.
 */
package com.mivavex.mfotogem;

import android.app.Application;

public class AppRange extends Application {

	String logTag = "AppRange";

	public int pendingMode;
	public int cameraMode;
	public int flashMode;
	public int cameraKind;
	public String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		pendingMode = 0;
		deviceId = null;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
