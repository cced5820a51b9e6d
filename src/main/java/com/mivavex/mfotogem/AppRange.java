package com.mivavex.mfotogem;

import android.app.Application;

public class AppRange extends Application {

	String logTag = "AppRange";

	public int pendingMode;
	public int retryCount;
	public int spareCount;
	public int orientationInverted;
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
