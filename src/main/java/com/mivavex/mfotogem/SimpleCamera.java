/*
 * Runs a full-screen camera activity that takes photos and records video with the legacy Camera
 * and MediaRecorder APIs, while it scans in the background for a registered Bluetooth LE device.
 * onResume loads the saved mode, flash and camera-facing settings into the application object,
 * starts the LE scan and its restart timer, opens the camera and builds the preview, and onPause
 * undoes all of this and saves those settings. A shutter press passes a cooldown flag and reaches
 * doCameraAction, which either takes a picture or starts or stops MediaRecorder. After a picture
 * is taken, SaveImageTask writes the JPEG with extra EXIF tags and the camera is reopened. Static
 * fields such as cameraId, deviceRatio and displayRotation carry state that the static helpers
 * setBestSizes, openCamera and setCameraDisplayOrientation read or write.
 */
package com.mivavex.mfotogem;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleCamera extends Activity implements View.OnClickListener {
	private static final String TAG = "SimpleCamera";
	
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Written by setCameraDisplayOrientation as the display rotation in degrees: 0, 90, 180 or
	 * 270.
	 */
	public static int displayRotation;
	
	/**
	 * Assigned in onCreate once the layout is set, so it stays null if onCreate finishes early.
	 */
	public static Activity activity = null;
	File imageFile;
	
	/**
	 * Holds the latest ShutterCooldownTimer; startCountdown replaces it on each accepted shutter
	 * press.
	 */
	public static CountDownTimer countDownTimer = null;
	CountDownTimer scanTimer = null;
	
	/**
	 * Read by setRecorderOrientation, which acts only on the values 1 to 4.
	 */
	public  int  orientation;
	public static FrameLayout previewLayout;
	/**
	 * Rebuilt by startPreview each time the camera is reopened; stopCamera and pictureCallback
	 * detach its surface callback before they release the camera.
	 */
	public static CameraPreview cameraPreview = null;

	Uri shutterSoundUri;
	Ringtone shutterSound;

	int focusAction = 0;
	int focusStep = 0;
	int pressCount = 0;
	/**
	 * Cleared to 0 by resetTimer; startRecordTimer subtracts it from the current time.
	 */
	long recordStartTime = 0;
	/**
	 * Gates onShutterPressed: it is set on an accepted press and cleared by
	 * ShutterCooldownTimer.onFinish or stopCamera, so presses during the cooldown are ignored.
	 */
	boolean capturing = false;
	/**
	 * Chooses between starting and stopping a recording on the next video-mode shutter press.
	 */
	private boolean recording = false;
	
	
	/**
	 * Index of the camera last tried by openCamera; prepareVideoRecorder passes it to
	 * getCamcorderQuality.
	 */
	public static int cameraId;
	/**
	 * Screen width divided by screen height, set in onCreate; setBestSizes compares sizes against
	 * it and SaveImageTask uses it to pick an orientation tag.
	 */
	public static double deviceRatio;			
	
	/**
	 * Stays null until mLeScanCallback sees an advertisement that matches the registered id.
	 */
	public static BluetoothDevice bluetoothDevice = null;
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Null while released; startCamera and the camera-kind button assign a new instance.
	 */
	Camera camera = null;
	
	OrientationEventListener orientationListener;
	
	TextView recordingTimerText;
	ImageButton cameraBtn;
	ImageButton flashBtn;
	ImageButton cameraKindBtn;
	ImageButton settingBtn;
	ImageButton manualBtn;
	ImageButton thumbnailBtn;
	
	AnimationDrawable recordingAnimation;							 
	int seconds, minutes, hours;
	
	String recordingTime;
	
	private MediaRecorder mRecorder;
	private File videoFile;
	
	Long startTime = 0L; 
	/**
	 * Counted in whole seconds by ElapsedTimeTask, one per tick.
	 */
	Long elapsedTime = 0L;
	Timer timer;
	/**
	 * Both the first delay and the period of the recording timer, in milliseconds; ElapsedTimeTask
	 * also turns it into the one-second step it adds per tick.
	 */
	private static final int TIMER_UPDATE_RATE = 1000;
	
	/**
	 * Passed to every startLeScan and stopLeScan call in this class; a scan can only be stopped
	 * with the same callback instance that started it.
	 */
	BluetoothAdapter.LeScanCallback bleScanCallback = new CameraScanCallback(this);

	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Returns at once while the registered id is empty, so matchesDevice only runs once a
		// device has been registered.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(((AppRange)getApplicationContext()).deviceId.equals("")) {
				return;
			}
			if (matchesDevice(device, scanRecord)) {
				bluetoothDevice = device;
			}
		}
	};

	/**
	 * Handles only ACTION_STATE_CHANGED, although registerBluetoothReceiver also adds the
	 * discovery and found actions to the filter. On STATE_ON it starts the LE scan and issues an
	 * enable request with request code 2, which onActivityResult answers.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
				case BluetoothAdapter.STATE_ON:
					Log.d(TAG, "ACTION_STATE_CHANGED - STATE_ON");
					if (!bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.startLeScan(bleScanCallback);
					}
					Log.e(TAG, "onResume - BT Turning ON");
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.d(TAG, "BTA.ACTION_STATE_CHANGED - STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.d(TAG, "BTA.ACTION_STATE_CHANGED - STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_OFF:
					Log.d(TAG, "BTA.ACTION_STATE_CHANGED - STATE_OFF");
					// The STATE_OFF case stops the scan and then falls through into default, which
					// does nothing more.
					if (bluetoothAdapter != null) {
						bluetoothAdapter.stopLeScan(bleScanCallback);
					}
				default:
					break;
				}
			}
		};
	};
	
	/**
	 * Produces two lowercase hex digits per byte, masking with 0xFF so negative bytes are not
	 * sign-extended. For example, byte -1 gives "0ff", which is trimmed to "ff", and byte 5 gives
	 * "05". Null or empty input returns null.
	 */
	public static String toHexString(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		// two zero-padded hex digits per byte
		StringBuffer buffer = new StringBuffer(2 * b.length);
		for (int i = 0; i < b.length; i++) {
			String s = "0" + Integer.toHexString(b[i] & 0xFF);
			buffer.append(s.substring(s.length() - 2));
		}
		return buffer.toString();
	}
	
	/**
	 * Accepts a device only when its address is non-null, its name is null and its scan record is
	 * exactly 62 bytes. Fixed fields are then cut from the hex form of the record: two bytes must
	 * equal one constant, the next byte another, and the six bytes after that must equal the
	 * registered device id kept in the application object.
	 */
	public Boolean matchesDevice(BluetoothDevice device, byte[] scanRecord) {
		int packetSize = scanRecord.length;
        String packetString = SimpleCamera.toHexString(scanRecord);
        String company;
        String sensitivity;
        String deviceId;
        
        if(device.getAddress()!=null){
        	if(device.getName() == null && packetSize == 62){
		        // A 62-byte record becomes 124 hex characters. Characters 10 to 14 are bytes 5 and
		        // 6, characters 14 to 16 are byte 7, and characters 16 to 28 are bytes 8 to 13.
		        company = packetString.substring(10,14);
		        sensitivity = packetString.substring(14,16);
		        deviceId = packetString.substring(16,28);
		        if(company.equals("e200") && sensitivity.equals("a0") && deviceId.equals(((AppRange)getApplicationContext()).deviceId)){
		        	return true;
		       	}else{
		        	return false;
		        }
        	}else{
        		return false;
        	}
        }else{
        	Log.e(TAG, "getaddress is null");
        	return false;
        }
	}

	/**
	 * Creates the listener once and reuses it, and enables it only if the sensor can report
	 * orientation, so repeated calls just re-enable the same listener.
	 */
	public void enableOrientationListener() {
		if (orientationListener == null) {
			orientationListener = new DeviceOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
	}

	public void disableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}
	
	/**
	 * Turns the sensor mount angle from CameraInfo and the current screen rotation into a preview
	 * rotation. For a back camera mounted at 90 with the screen at 0, this gives (90 - 0 + 360) %
	 * 360 = 90.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int mCameraId, Camera camera2) {
		Camera.CameraInfo info = new Camera.CameraInfo();
     	Camera.getCameraInfo(mCameraId, info);
     	int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
     	displayRotation = 0;
     	switch (rotation) {
        case Surface.ROTATION_0: displayRotation = 0; break;
        case Surface.ROTATION_90: displayRotation = 90; break;
        case Surface.ROTATION_180: displayRotation = 180; break;
        case Surface.ROTATION_270: displayRotation = 270; break;
     	}

     	int result;
     	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
     		result = (info.orientation + displayRotation) % 360;
     		// For a front camera mounted at 270 with the screen at 90, (270 + 90) % 360 = 0, then
     		// (360 - 0) % 360 = 0; the second step undoes the mirroring of the front-camera
     		// preview.
     		result = (360 - result) % 360;  // compensate the mirror
     	}else{  // back-facing
     		result = (info.orientation - displayRotation + 360) % 360;
     	}
 		camera2.setDisplayOrientation(result);
 		}
	
	/**
	 * Picks, separately for picture and preview sizes, the widest supported size whose
	 * height/width ratio exactly equals deviceRatio, then applies both in one setParameters call.
	 * Because deviceRatio is screen width over height, a portrait screen pairs with landscape
	 * camera sizes.
	 */
	public static void setBestSizes(Camera camera){
           double pictureRatio = 0;
           int pictureSize = 0;
         							
           Camera.Parameters cameraParameters = camera.getParameters();
           Camera.Size bestPictureSize = null;
           List<Camera.Size> localSizes = cameraParameters.getSupportedPictureSizes();
           for(Camera.Size s : localSizes) {
        	   pictureRatio = (double)s.height / (double)s.width;
        	   Log.i(TAG, "picture resolution: " + s.width + " " + s.height + ", pictureRatio=" + pictureRatio);
        	   // The test is exact double equality. A 1080x1920 screen gives 0.5625, which
        	   // 1920x1080 matches (1080/1920 = 0.5625), while 1280x768 does not (768/1280 = 0.6).
        	   if(deviceRatio == pictureRatio){
        		   Log.e(TAG, "deviceRatio == pictureRatio" + " : " + s.width + " " + s.height + ", pictureRatio=" + pictureRatio);
        		   if(s.width > pictureSize){
        			   pictureSize = s.width;
        			   bestPictureSize = s;
        		   }
        	   }
           }
           Log.e(TAG, "Chosen resolution: " + bestPictureSize.width + " " + bestPictureSize.height );
           cameraParameters.setPictureSize(bestPictureSize.width ,bestPictureSize.height);
        
           double previewRatio = 0;
           int previewRatioSize = 0;
           Camera.Size bestPreviewRatio = null;		
           List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
           for(Camera.Size s : previewSizes){
               previewRatio = (double)s.height / (double)s.width;

               Log.i(TAG, "preview size: " + s.width + " " + s.height + ", previewRatio=" + previewRatio);
               if(deviceRatio == previewRatio) {
   		    	   Log.e(TAG, "deviceRatio == previewRatio" + " : " + s.width + " " + s.height + ", previewRatio=" + previewRatio);
   		    	   if (s.width > previewRatioSize){
   		    		   previewRatioSize = s.width;
   		    		   bestPreviewRatio = s;
   		    	   }
               }
           }
           Log.e(TAG, "Chosen preview: " + bestPreviewRatio.width + " " + bestPreviewRatio.height );
           cameraParameters.setPreviewSize(bestPreviewRatio.width,bestPreviewRatio.height);
          
           // The sizes take effect only if setParameters succeeds; on failure the message is
           // logged and the camera keeps its previous sizes.
           try {
	           	camera.setParameters(cameraParameters);
	           	Log.e(TAG, "set picture size success");
           	} catch (Exception e) {
           		Log.e(TAG, "set picture size : " + e.getMessage());
           	}
	}
	
	private boolean hasCamera(Context context){
		if(context.getPackageManager().hasSystemFeature(
	               PackageManager.FEATURE_CAMERA)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Maps 0 to the front camera, 1 to the back camera and any other value to the front. It then
	 * walks every camera and tries to open each one facing that way. The result is null if no
	 * camera matches or every open fails, and setBestSizes runs on each camera right after it
	 * opens.
	 */
	private static Camera openCamera(int i){
		int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		switch(i){
		case 0:
			facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			break;
		case 1:
			facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			break;
		default:
			facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			break;
		}
		
		Camera camera2 = null;
		int numberOfCameras = Camera.getNumberOfCameras();
    	for (int i2 = 0; i2 < numberOfCameras; i2++) {
    		Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    		Camera.getCameraInfo(i2, mCameraInfo);
    		if (mCameraInfo.facing == facing) {
    			try{
	      			// cameraId is written before Camera.open, so it holds the index of the last
	      			// matching camera tried, even if that open threw.
	      			cameraId = i2;
	      			camera2 = Camera.open(i2);
	     			setBestSizes(camera2);
    			}catch (RuntimeException e){
    				Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
    			}
    		}
    	}
    	return camera2;
	}

	
	/**
	 * Builds a MediaRecorder over the open camera and returns false, with the recorder already
	 * released, if no output file can be made or prepare throws. The calls follow the order that
	 * MediaRecorder's state machine requires: camera, sources, profile, output file, preview
	 * surface, orientation hint, then prepare.
	 */
	private boolean prepareVideoRecorder(){

		mRecorder = new MediaRecorder();

		// Step 1: Unlock and set camera to MediaRecorder
		camera.unlock();
		mRecorder.setCamera(camera);
		// Step 2: Set sources
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);


		// Step 3: Set the video profile
		Log.e(TAG, "MODEL=" + Build.MODEL);
		// One device model takes the best profile this camera supports, via getCamcorderQuality.
		// Every other model uses 720p when cameraKind is 0 and the highest profile otherwise.
		if(Build.MODEL.equals("Nexus 7")){
		   int recQuality = getCamcorderQuality(cameraId);
		   mRecorder.setProfile(CamcorderProfile.get(recQuality));
		}else{
			if(((AppRange)getApplicationContext()).cameraKind == 0){
				mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
			}else{
				mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		   }
		}

		// Step 4: Set output file
		videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
		// Failing here releases the recorder, which also relocks the camera so picture mode keeps
		// working.
		if (videoFile == null) {
			releaseRecorder();
			return false;
		}
		mRecorder.setOutputFile(videoFile.toString());
		// This call only builds another File for the log line; the recorder writes to videoFile.
		Log.d(TAG, "" + getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());

		// Step 5: Set the preview output
		mRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
		// The orientation hint has to be set before prepare to be written into the file.
		setRecorderOrientation();

		// Step 6: Prepare configured MediaRecorder
		try {
			mRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseRecorder();
			return false;
		} catch (IOException e) {
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseRecorder();
			return false;
		}
		return true;
	}
	
	/**
	 * Hands the JPEG bytes to SaveImageTask, then fully tears down and reopens the camera: preview
	 * stopped, callbacks detached, camera released, camera and preview rebuilt for the current
	 * cameraKind, flash settings reapplied and the orientation listener restarted.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e(TAG, "Camera has taken a picture!");
			
			SaveImageTask task = new SaveImageTask();
			task.execute(data);
			
			camera.startPreview();
			
			// The orientation listener is turned off while the camera is released and turned on
			// again once the new camera and preview exist.
			disableOrientationListener();
			camera.stopPreview();
			camera.setPreviewCallback(null);
			cameraPreview.getHolder().removeCallback(cameraPreview);
			camera.release();
			camera = null;
			startCamera(((AppRange)getApplicationContext()).cameraKind);
	        setFlashMode(((AppRange)getApplicationContext()).cameraMode,((AppRange)getApplicationContext()).flashMode);
			enableOrientationListener();
			cameraPreview.surfaceCreated((android.view.SurfaceHolder) null);
		}
	};		
	
	/**
	 * Runs only when no capture is in progress. It writes an "orientation" parameter and takes a
	 * picture only if focusing succeeded; a failed takePicture is logged and otherwise ignored.
	 */
	Camera.AutoFocusCallback mFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if(!capturing){
				Camera.Parameters parameters = camera.getParameters();
				parameters.set("orientation", "portrait");
				camera.setParameters(parameters);
				
				if(success){
					try {
						camera.takePicture(null, null, pictureCallback);
					}catch (Exception e) {
							Log.e(TAG, "takePicture() in Action+Focus failed !");
					}
				}
			}
		}
	};		
	
	// Timestamped output file for an image or a video
	static File getOutputMediaFile(int type){
		// Images and videos go to separate folders under the public Pictures directory; any type
		// other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO returns null.
		File folder=null;
		if(type == MEDIA_TYPE_IMAGE){folder=new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			"mFotoGem/Image_mFotoGem");
		}else if(type == MEDIA_TYPE_VIDEO){
			folder = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			"mFotoGem/Video_mFotoGem");
		}else{return null;}

		if (!folder.exists()){
			// Callers treat null as a failure: prepareVideoRecorder returns false and
			// SaveImageTask reports "Failed to save image!".
			if (!folder.mkdirs()){
				Log.d("mFotoGem", "failed to create directory");
				return null;
			}
		}
			
		File mediaFile = null;

		// File names have one-second resolution, so two saves within the same second get the same
		// path.
		String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if(type==MEDIA_TYPE_IMAGE){
			mediaFile = new File(folder.getPath() + File.separator + "IMG_"+ ts + ".jpg");
		}

		else if(type==MEDIA_TYPE_VIDEO){
			mediaFile = new File(folder.getPath() + File.separator + "VID_"+ ts + ".mp4");
		}else{
			return null;
		}
		return mediaFile;
	}
	
	/**
	 * Ignores the press while capturing is set. Otherwise it sets the flag, starts a cooldown that
	 * clears it, and dispatches action 1 or 2 in video mode (by the recording flag) or action 0 in
	 * photo mode.
	 */
	public void onShutterPressed() {
		shutterSound.isPlaying();

		if (!capturing) {
			
			capturing = true;
			if(((AppRange)getApplicationContext()).cameraMode == 1){

				// The lockout lasts 1000 ms in video mode and 400 ms in photo mode, so a second
				// tap inside that window is dropped.
				startCountdown(1000);
				if (!recording){
					
					doCameraAction(1);
				}else if(recording){
					
					if (recording==true) {
						doCameraAction(2);
					}
				}
				
			}else{
				startCountdown(400);
				doCameraAction(0);
			}
		}
	}
	
	/**
	 * shutdownApp pairs this with unregisterReceiver; onCreate registers it only when a Bluetooth
	 * adapter exists.
	 */
	private void registerBluetoothReceiver() {
		// filter receives broadcast intents for specified events
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Cancels any running scan timer first, so only one restart chain is active at a time.
	 */
	private void startScanTimer() {
		if (scanTimer != null) scanTimer.cancel();
		scanTimer = new Timer_LeScan(5000L, 2000L);
		scanTimer.start();
	}

	/**
	 * Its only job is to clear capturing when the countdown ends; the 100 ms ticks do nothing.
	 */
	public class ShutterCooldownTimer extends CountDownTimer {
		
		private ShutterCooldownTimer(long millisInFut, long countDownInterval){
			super(millisInFut, countDownInterval);
		}
		@Override
		public void onFinish(){ // After timer is done set capturing to false
			capturing = false;
		}
		@Override
		public void onTick(long millisUntilFinished){
		}
	}
	
	public void startCountdown(int duration) { // capturing is cleared when the countdown finishes
		countDownTimer = new ShutterCooldownTimer(duration, 100);
		countDownTimer.start();
	}
	
	/**
	 * Applies flash only on the back camera (cameraKind 1) and only if the camera reports
	 * supported flash modes. mode_param 0 is photo mode and 1 is video mode.
	 */
	public void setFlashMode(int mode_param, int flash_param) {
		if (((AppRange)getApplicationContext()).cameraKind == 1) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();

			if (flashModes != null) {
				// In photo mode 0, 1 and 2 map to auto, on and off; in video mode 1 maps to torch
				// so the light stays on while recording. Any other value changes nothing but still
				// calls setParameters.
				if(mode_param == 0){
					switch (flash_param) {
					case 0:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;

					case 1:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						break;

					case 2:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
					}
				}else if(mode_param == 1){
					switch (flash_param) {
					case 0:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;

					case 1:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						break;

					case 2:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;	
					}
				}
				
				try{
					camera.setParameters(parameters);
				}catch (Exception e) {
					Log.d(TAG, "set flash mode : " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Removes the old preview view before adding a new CameraPreview bound to the current camera,
	 * so the layout never holds two previews.
	 */
	public void startPreview(){
		if(cameraPreview!=null){// remove the previous preview view first
			previewLayout.removeView(cameraPreview);
		}
		cameraPreview = new CameraPreview(this, this ,camera);
		
		
		previewLayout.addView(cameraPreview);
	}
	
	/**
	 * Opens the camera first, because startPreview binds the new preview to the camera field.
	 */
	public void startCamera(int mode){
		
		camera = openCamera(mode);
		// previewLayout must be looked up before startPreview, which adds and removes views on it.
		previewLayout = (FrameLayout)findViewById(R.id.camera_preview);
		
		startPreview();

		Log.e(TAG, "Start_Camera()");
	}
	
	/**
	 * Syncs the button images and enabled states with cameraMode, cameraKind and flashMode from
	 * the application object. It runs at the end of onResume, after the settings are loaded.
	 */
	public void updateButtons(){
		cameraBtn.setEnabled(true);
		if (((AppRange)getApplicationContext()).cameraMode == 1){// Video mode on load
			cameraBtn.setBackgroundResource(R.drawable.camera_record);
			recordingTimerText.setVisibility(TextView.VISIBLE);
		}else{ // Picture mode on load

			cameraBtn.setBackgroundResource(R.drawable.camera_snap);
			recordingTimerText.setVisibility(TextView.INVISIBLE);
		}

		// on load up
		cameraKindBtn.setEnabled(true);
		cameraKindBtn.setBackgroundResource(R.drawable.camera_front);


		if (((AppRange)getApplicationContext()).cameraKind == 1){			//if in back cam mode
			flashBtn.setEnabled(true); // set flash true if in rear mode
			// Flash setting updates
			if (((AppRange)getApplicationContext()).flashMode == 0){
				flashBtn.setBackgroundResource(R.drawable.flash_auto);
			}else if(((AppRange)getApplicationContext()).flashMode == 1){
				flashBtn.setBackgroundResource(R.drawable.flash_on);
			}else if(((AppRange)getApplicationContext()).flashMode == 2){
				flashBtn.setBackgroundResource(R.drawable.flash_off);
			}else{
				flashBtn.setBackgroundResource(R.drawable.flash_auto);
			}
			
		}else{
			flashBtn.setEnabled(false);// if front cam, flash disable
			flashBtn.setBackgroundResource(R.drawable.flash_auto_disable);   
		}
	
	}
	
	// 0: take a picture, 1: start recording, 2: stop recording
	public void doCameraAction(int action){
		
		// Action 0 takes a picture, 1 starts a recording and 2 stops one; any other value does
		// nothing.
		switch(action){
			case 0:	//Camera action
				// The 5 px padding lets the white background show around the preview as a border.
				previewLayout.setPadding(5, 5, 5, 5); // creates a white border
				previewLayout.setBackgroundColor(Color.WHITE);

				if (((AppRange)getApplicationContext()).cameraKind == 1){ // back cam mode
					// The back camera runs autofocus through an AutoFocusListener, while the front
					// camera captures at once and only logs a failure.
					camera.autoFocus(new AutoFocusListener(this));
				}else{ // front cam mode
					try{
						Log.e(TAG, "takePicture() in Camera_Action " + "called");
						camera.takePicture(null, null, pictureCallback);
					}catch (Exception e) {
						Log.e(TAG, "takePicture() in Camera_Action "+ "failed !");
						Log.e(TAG, e.toString());
					}
				}
				break;
				
			case 1:	//Start_Recording
				// The flag, timer, disabled button and animation are set before prepare. The else
				// branch below resets the flag, recorder and buttons if prepare fails.
				recording = true;
				startRecordTimer();
				cameraBtn.setEnabled(false);
				cameraBtn.post(new RecordingAnimationRunnable(this));
				// With flash on auto, video recording turns on the torch via setFlashMode(1, 1),
				// and the stop branch goes back to auto with setFlashMode(1, 0).
				if(((AppRange)getApplicationContext()).flashMode == 0){
					setFlashMode(1, 1);
				}
				
				if (prepareVideoRecorder()) {
					try{
						mRecorder.start();
						Log.e(TAG, "MediaRecoder started.");
					}catch (RuntimeException e) {
						Log.e(TAG, "MediaRecoder start failed !");
					}
					cameraBtn.setBackgroundResource(R.drawable.camera_recording);
					cameraKindBtn.setEnabled(false);
					cameraKindBtn.setBackgroundResource(R.drawable.camera_kind_disable);
				} else {
					releaseRecorder();
					recording = false;
					cameraKindBtn.setEnabled(true);
					cameraBtn.setBackgroundResource(R.drawable.camera_record);
					cameraBtn.setEnabled(true);
					cameraBtn.setBackgroundResource(R.drawable.camera_record);
				}
				break;
				
			case 2:// Stop_Recording
				if(((AppRange)getApplicationContext()).flashMode == 0){
					setFlashMode(1, 0);
				}
				
				try{
					// MediaRecorder.stop throws RuntimeException when no valid data was recorded.
					// The catch deletes that file, and no media scan is sent for it.
					mRecorder.stop();
					Log.e(TAG, "MediaRecoder stopped.");
					Uri uri = Uri.fromFile(videoFile);
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(uri);
					sendBroadcast(mediaScanIntent);
				} catch (RuntimeException stopException) {
					videoFile.delete();
				}

				// The recorder is released before the camera is locked and the buttons return to
				// their idle state.
				releaseRecorder();
				camera.lock();
				
				recording = false;
				resetTimer();
				recordingAnimation.stop();
				cameraBtn.setBackgroundResource(R.drawable.camera_record);
				cameraKindBtn.setEnabled(true);
				cameraKindBtn.setBackgroundResource(R.drawable.camera_front);
				cameraBtn.setEnabled(true);
				
				break;
		}
	}
	
	
	//Pictures are saved with this code. picture and metadata
	private class SaveImageTask extends AsyncTask<byte[], String, String> {
		/**
		 * Runs on a background thread. It writes the JPEG bytes, reopens the file to add EXIF
		 * tags, and broadcasts a media-scan request. It returns the file name for the toast, or
		 * null on any I/O failure or when no output file can be made.
		 */
		@Override
		protected String doInBackground(byte[]... data) {
			FileOutputStream outStream = null;
			// Write to SD Card
			try {
   	
				File outFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
				if (outFile == null) return null;
				String fileName = outFile.getName();
				String outStringPath = outFile.toString();
				
				outStream = new FileOutputStream(outFile);
				outStream.write(data[0]);
				outStream.flush();
				outStream.close();
								
				// ExifInterface edits the file that was just written; saveAttributes below
				// rewrites it with the new tags.
				ExifInterface exif = new ExifInterface(outStringPath);// save Metadata tags values

        
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				// Sets the orientation only when the camera left it undefined; the value depends
				// on deviceRatio against 0.605 and, below it, on cameraKind.
				if(ori == ExifInterface.ORIENTATION_UNDEFINED){
					if(deviceRatio < 0.605){
						if(((AppRange)getApplicationContext()).cameraKind == 0){
							exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
						}else{
							exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
						}
					}else{
						exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
					}
				}
        
				// Uses the DateTime tag if the camera wrote one, otherwise the current time in
				// EXIF's "yyyy:MM:dd HH:mm:ss" form.
				String timeStamp = exif.getAttribute(ExifInterface.TAG_DATETIME);
				if (timeStamp == null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
					Date curDate = new Date( System.currentTimeMillis() );
					timeStamp = sdf.format(curDate);
				}
				// Custom tags record the registered device id, an empty RSSI and the timestamp;
				// the Make tag gets the device model.
				exif.setAttribute("BK_DEVICE_ID", ((AppRange)getApplicationContext()).deviceId);
        		exif.setAttribute("BK_DEV_RSSI",  "");
				exif.setAttribute("BK_TIME_STAMP",timeStamp);
				exif.setAttribute(ExifInterface.TAG_MAKE, Build.MODEL);
				exif.saveAttributes();
				
				Uri uri = Uri.fromFile(outFile);
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);
				
				return fileName;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
				return null;
		}
		/**
		 * Runs on the UI thread: a non-null result shows the saved file name, and null shows a
		 * failure message.
		 */
		protected void onPostExecute(String str) {
			if(str != null)
				Toast.makeText(SimpleCamera.this, str, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(SimpleCamera.this, "Failed to save image!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the first profile that this camera supports, from 1080p downward, and falls back to
	 * QUALITY_LOW. For example, a camera with 720p but not 1080p gets QUALITY_720P.
	 */
	public int getCamcorderQuality(int cameraId){
		int quality = -1;
		if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)){ //FULL_HD
			quality = CamcorderProfile.QUALITY_1080P;
		}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)){	//HD
			quality = CamcorderProfile.QUALITY_720P;
		}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)){ //VGA
			quality = CamcorderProfile.QUALITY_480P;
		}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)){ //CIF 352*288(mp4)
			quality = CamcorderProfile.QUALITY_CIF;
		}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)){ //QVGA
			quality = CamcorderProfile.QUALITY_QVGA;
		}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QCIF)){ //QCIF
			quality = CamcorderProfile.QUALITY_QCIF;
		}else{
			quality = CamcorderProfile.QUALITY_LOW;
		}
		Log.e(TAG, "cid=" + cameraId + ", quality=" + quality);
		return quality;
	}
	
	/**
	 * Stores the three settings under the same keys that onResume reads back. commit writes them
	 * synchronously, so they are saved by the time onPause returns.
	 */
	public void savePreferences(){
		SharedPreferences ptSettings =
	            getSharedPreferences("Semi_BLE_Device", MODE_PRIVATE);
	    SharedPreferences.Editor ptEditor = ptSettings.edit();
	    ptEditor.putInt("camera_mode", ((AppRange)getApplicationContext()).cameraMode);
	    ptEditor.putInt("flash_mode", ((AppRange)getApplicationContext()).flashMode);
	    ptEditor.putInt("camera_kind", ((AppRange)getApplicationContext()).cameraKind);
	    ptEditor.commit();
	}
	
	
	// When back button pressed AlertDialog comes up with the question to exit app
	@Override
	public void onBackPressed() {

		// Finishes the activity only after confirmation; the dialog cannot be cancelled, and "no"
		// just dismisses it.
		new AlertDialog.Builder(this)
		.setTitle(R.string.back_popup_title)
		.setMessage(R.string.back_popup_content)
		.setCancelable(false).setPositiveButton(R.string.yes, 
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		}).setNegativeButton(R.string.no, null).show();
	}
	
	/**
	 * Stops the LE scan and unregisters the receiver. The catch covers the case where the receiver
	 * was never registered because onCreate finished early without an adapter.
	 */
	public void shutdownApp(){

		if(bluetoothAdapter!=null){
			bluetoothAdapter.stopLeScan(bleScanCallback);
		}
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
		Log.e(TAG, "App_End completed.");
	}
	
	@Override
	public void onClick(View view){ 

		// Each branch updates the shared settings in the application object before it changes the
		// camera, so setFlashMode and later onPause see the new values.
		switch(view.getId()){
			case R.id.flash_btn:
				// Flash cycles 0 to 1 to 2 and back to 0, that is auto, on, off, auto.
				if(((AppRange)getApplicationContext()).flashMode == 0){
					((AppRange)getApplicationContext()).flashMode = 1;
					flashBtn.setBackgroundResource(R.drawable.flash_on);
				}else if(((AppRange)getApplicationContext()).flashMode == 1){
					((AppRange)getApplicationContext()).flashMode = 2;
					flashBtn.setBackgroundResource(R.drawable.flash_off);
				}else if(((AppRange)getApplicationContext()).flashMode == 2){
					((AppRange)getApplicationContext()).flashMode = 0;
					flashBtn.setBackgroundResource(R.drawable.flash_auto);
				}

				Log.e(TAG, "flash button clicked : camera_mode=" + 
						((AppRange)getApplicationContext()).cameraMode + 
						", flash_mode=" + ((AppRange)getApplicationContext()).flashMode);
				
				setFlashMode(((AppRange)getApplicationContext()).cameraMode, 
						((AppRange)getApplicationContext()).flashMode);
				break;
			case R.id.camera_kind_btn: // When cam kind pressed
				// Toggles between front (0) and back (1). Switching to the back camera resets
				// flash to auto, and switching to the front disables the flash button.
				if (((AppRange)getApplicationContext()).cameraKind == 0){
					((AppRange)getApplicationContext()).cameraKind = 1;
					cameraKindBtn.setBackgroundResource(R.drawable.camera_rear);
					flashBtn.setEnabled(true);
					((AppRange)getApplicationContext()).flashMode = 0;
					flashBtn.setBackgroundResource(R.drawable.flash_auto);
				}else if(((AppRange)getApplicationContext()).cameraKind == 1){
					((AppRange)getApplicationContext()).cameraKind = 0;
					cameraKindBtn.setBackgroundResource(R.drawable.camera_front);
					flashBtn.setEnabled(false);
					flashBtn.setBackgroundResource(R.drawable.flash_auto_disable);
				}
				
				// The current camera is released before openCamera, since a camera already held
				// open cannot be opened a second time.
				stopCamera();

				camera = openCamera(((AppRange)getApplicationContext()).cameraKind);
				
				Log.e(TAG, "camera kind button clicked : camera_mode=" + 
						((AppRange)getApplicationContext()).cameraMode + 
						", flash_mode=" + ((AppRange)getApplicationContext()).flashMode);
				setFlashMode(((AppRange)getApplicationContext()).cameraMode, 
						((AppRange)getApplicationContext()).flashMode);
				startPreview();
				break;
			case R.id.setting_btn:
				Log.e(TAG, "setting button clicked");
				Intent i_LoadSetting = new Intent(this, DevReg_Dialog.class);
				startActivity(i_LoadSetting);
				break;
			case R.id.manual_btn:
				Log.e(TAG, "manual button clicked");
				Intent i_LoadManual = new Intent(this, Support.class);
				startActivity(i_LoadManual);
				break;
			case R.id.thumbnail_btn:
                Log.e(TAG, "thumbnail button clicked");
                Intent intent = new Intent (android.content.Intent.ACTION_VIEW);
            	Uri galleryUri;
            	String galleryPath;
            	if(((AppRange)getApplicationContext()).cameraMode == 0){
                   	galleryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                   	galleryPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/mFotoGem/Image_mFotoGem";
            	}else{
                   	   galleryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                   	   galleryPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/mFotoGem/Video_mFotoGem";
                }
                // The bucket id is the hash code of the lowercased folder path, the same way
                // MediaStore forms BUCKET_ID, and it is sent as a query parameter.
                Uri gUri = galleryUri.buildUpon().appendQueryParameter("bucketId",
                String.valueOf(galleryPath.toLowerCase().hashCode())).build();
                intent.setData(gUri);
                File imgFile = new  File(galleryPath);
                 // The viewer is launched only if the folder exists and File.length reports a
                 // non-zero size for it.
                 if(imgFile.exists() && imgFile.length() != 0L){  
                	 startActivity(intent);	                	
                 }
                 break;
                 
			case R.id.camera_btn:
				Log.e(TAG, "camera button clicked");
	
				// Toggles between photo (0) and video (1) mode, updating the button image and the
				// visibility of the timer text.
				if((((AppRange)getApplicationContext()).cameraMode) == 0){ // Last running pic mode when cam btn pressed
					((AppRange)getApplicationContext()).cameraMode = 1;
					cameraBtn.setBackgroundResource(R.drawable.camera_record);
					recordingTimerText.setVisibility(TextView.VISIBLE);
				}else if((((AppRange)getApplicationContext()).cameraMode) == 1){// Last running vid mode when cam btn pressed
					// Leaving video mode first turns the flash off, so a torch left on is cleared
					// before the photo-mode flash setting is reapplied below.
					setFlashMode(0, 2); 

					((AppRange)getApplicationContext()).cameraMode = 0;
					cameraBtn.setBackgroundResource(R.drawable.camera_snap);
					recordingTimerText.setVisibility(TextView.INVISIBLE);
					recordingTimerText.setText("00:00:00");
				}
				Log.e(TAG, "flash button clicked : camera_mode=" + 
						((AppRange)getApplicationContext()).cameraMode + 
						", flash_mode=" + ((AppRange)getApplicationContext()).flashMode);
				setFlashMode(((AppRange)getApplicationContext()).cameraMode, 
						((AppRange)getApplicationContext()).flashMode);

				break;

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(TAG, "landscape");
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.e(TAG, "portrait");
		}
	}
	
	@Override
 	public void onCreate(Bundle savedInstanceState) {
		// Closes when Bluetooth LE or an adapter is missing. Otherwise it registers the receiver,
		// wires every button to onClick, loads the shutter sound and registered id, computes
		// deviceRatio, and opens the intro screen.
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate()");
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
		}
		
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			finish();
		}else{

			// Registering only inside this branch means shutdownApp may find no receiver, which
			// its catch handles.
			registerBluetoothReceiver();

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.simplecamera);

			activity = this;

			cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
			cameraBtn.setOnClickListener(this);
		
			flashBtn = (ImageButton) findViewById(R.id.flash_btn);
			flashBtn.setOnClickListener(this);
			flashBtn.setEnabled(false); // make sure btn is off
			flashBtn.setBackgroundResource(R.drawable.flash_auto_disable);// set to initial BG image
		
			cameraKindBtn = (ImageButton) findViewById(R.id.camera_kind_btn);
			cameraKindBtn.setOnClickListener(this);
		
			settingBtn = (ImageButton) findViewById(R.id.setting_btn);
			settingBtn.setOnClickListener(this);
		
			manualBtn = (ImageButton) findViewById(R.id.manual_btn);
			manualBtn.setOnClickListener(this);
		
			recordingTimerText = (TextView) findViewById(R.id.recording_timer);
			recordingTimerText.setVisibility(TextView.INVISIBLE);

			thumbnailBtn = (ImageButton) findViewById(R.id.thumbnail_btn);
			thumbnailBtn.setOnClickListener(this);
			
			shutterSoundUri = Uri.parse("android.resource://"+ getPackageName()+ "/raw/shutter_sound");
			shutterSound = RingtoneManager.getRingtone(getApplicationContext(), shutterSoundUri);

			// Log whether the device has a camera
			if(hasCamera(this)){
				Log.e(TAG, "this device has a camera");
			}else{
				Log.e(TAG, "no camera on this device");
			}

			// Read saved settings
			SharedPreferences ptSettings1 = getSharedPreferences("Semi_BLE_Device", MODE_PRIVATE);
			((AppRange)getApplicationContext()).deviceId = ptSettings1.getString("id", "");
			// An empty stored id opens the registration dialog, so the scan callbacks have
			// something to match.
			if((((AppRange)getApplicationContext()).deviceId).equals("")){
				Intent i_LoadSetting = new Intent(this, DevReg_Dialog.class);
				startActivity(i_LoadSetting);
			}

			// Get the screen resolution and set the ratio.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int deviceWidth, deviceHeight;
			deviceWidth = metrics.widthPixels;
			deviceHeight = metrics.heightPixels;
			// Width over height: a 1080x1920 portrait screen gives 0.5625, the value setBestSizes
			// then looks for.
			deviceRatio = (double)deviceWidth / (double)deviceHeight;
			Log.e(TAG, "deviceWidth=" + deviceWidth + " , deviceHeight=" + deviceHeight + ", deviceRatio=" + deviceRatio);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


			// The intro screen opens on top every time onCreate runs.
			Intent intent = new Intent(SimpleCamera.this, IntroTag.class);
			startActivity(intent);
			}
		}
	
	
	@Override
	public void onDestroy() {
		// Releases Bluetooth resources before calling super.onDestroy.
		shutdownApp();
		super.onDestroy();

		Log.e(TAG, "onDestroy()");
	}
	
	@Override
	public void onPause() {
		// Undoes onResume: it stops the scan and its timer, turns off orientation updates,
		// releases the recorder and camera, and saves the settings.
		super.onPause();
		Log.e(TAG, "onPause()");
		
		if(bluetoothAdapter != null){
			bluetoothAdapter.stopLeScan(bleScanCallback);
		}
		if (scanTimer != null) scanTimer.cancel();
		
		disableOrientationListener();
		stopCamera();
		savePreferences();
		
	}
	
	/**
	 * Clears the capture and recording state, stops the recording timer, and releases the recorder
	 * before the camera.
	 */
	public void stopCamera(){
		capturing = false;
		recording = false;
		resetTimer();
		// releaseRecorder calls camera.lock(), so it must run while the camera is still open.
		releaseRecorder();
		if(camera != null){
			camera.stopPreview();
			camera.setPreviewCallback(null);
			cameraPreview.getHolder().removeCallback(cameraPreview);
			camera.release();
			camera = null;
		}
		
		Log.e(TAG, "Stop_Camera()");
	}
	
	@Override
	public void onResume() {
		// Starts the LE scan, then either requests Bluetooth enabling (answered in
		// onActivityResult) or starts the periodic scan timer.
		super.onResume();
		Log.e(TAG, "onResume()");
		
		if (!bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.startLeScan(bleScanCallback);
		}
		if (!bluetoothAdapter.isEnabled()) {
			Log.e(TAG, "onResume - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		} else {
			Log.e(TAG, "BT enabled");
			startScanTimer();
		}
		
		// The settings are loaded before startCamera because cameraKind picks the camera facing;
		// each setting defaults to 0 on first run.
		SharedPreferences ptSettings = getSharedPreferences("Semi_BLE_Device", MODE_PRIVATE);
		((AppRange)getApplicationContext()).deviceId = ptSettings.getString("id", "");
		((AppRange)getApplicationContext()).cameraMode = ptSettings.getInt("camera_mode", 0);
		((AppRange)getApplicationContext()).flashMode = ptSettings.getInt("flash_mode", 0);
		((AppRange)getApplicationContext()).cameraKind = ptSettings.getInt("camera_kind", 0);
		
		enableOrientationListener();

		startCamera(((AppRange)getApplicationContext()).cameraKind);
		
		// camera is null when no camera faces the chosen way or every open failed, and flash setup
		// is skipped then.
		if(camera != null){
		    setFlashMode(((AppRange)getApplicationContext()).cameraMode, 
		            ((AppRange)getApplicationContext()).flashMode);			
		}else{
			Log.e(TAG, "mCamera is null !!!");
		}
		
		updateButtons();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the Bluetooth enable request: a refusal closes the activity, and
        // acceptance starts the scan timer.
        switch (requestCode) {
        case 2:
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "BT not enabled");
                finish();
            }
            else
                startScanTimer();
            break;

        default:
            Log.e(TAG, "wrong request code");
            break;
        }
    }
	

	/**
	 * Constructed with 5000 ms total and 2000 ms ticks; the ticks do nothing.
	 */
	public class Timer_LeScan extends CountDownTimer {

		public Timer_LeScan(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
		}

		@Override
        public void onFinish() {
            // Each finish starts the LE scan again and a new 5-second timer, so scans restart
            // every 5 seconds until onPause cancels the timer.
            bluetoothAdapter.startLeScan(bleScanCallback);
            startScanTimer();
		}

		@Override
        public void onTick(long millisUntilFinished) {
		}
	}
	

	// orientation is updated by the orientation listener
	public void setRecorderOrientation(){
		// Case 1 hints 90 for the back camera and 270 for the front, and case 2 the reverse. Case
		// 3 hints 0 and case 4 hints 180; any other value sets no hint.
		switch(orientation){
		case 1:
			if(((AppRange)getApplicationContext()).cameraKind == 1){
				mRecorder.setOrientationHint(90);
			}else{
				mRecorder.setOrientationHint(270);
			}
			break;
		case 2:
			if(((AppRange)getApplicationContext()).cameraKind == 1){
				mRecorder.setOrientationHint(270);
			}else{
				mRecorder.setOrientationHint(90);
			}
			break;
		case 3:
			mRecorder.setOrientationHint(0);
			break;
		case 4:
			mRecorder.setOrientationHint(180);
			break;
		}
	}
	
	/**
	 * Does nothing when no recorder exists, so repeated calls are harmless. Otherwise it resets
	 * and releases the recorder and locks the camera back for this process.
	 */
	public void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			camera.lock();
		}
	}
	
	public void startRecordTimer(){
		// Only one timer runs at a time; a call while a timer exists does nothing.
		if (timer == null) {
			elapsedTime = System.currentTimeMillis() - recordStartTime;
			timer = new Timer();
			timer.schedule(new com.mivavex.mfotogem.ElapsedTimeTask(this), TIMER_UPDATE_RATE, TIMER_UPDATE_RATE);
		}
	}
	
	public void stopRecordTimer() {
		// cancel and purge stop the task, and nulling the field lets startRecordTimer create a new
		// timer later.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	public void resetTimer() {
		// The timer is stopped before the counters are zeroed, so a pending tick does not run
		// against the reset values.
		stopRecordTimer();
		recordStartTime = 0L;
		elapsedTime = 0L;
		startTime = 0L;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
			Log.e(TAG, "onStart()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
			Log.e(TAG, "onStop()");
	}

	
	/**
	 * Runs on the timer thread and posts the display update to the UI thread. It reads and
	 * advances the outer elapsedTime; the stored simpleCamera reference is not used.
	 */
	class ElapsedTimeTask extends TimerTask  {
	    
		SimpleCamera simpleCamera;
		
		ElapsedTimeTask(SimpleCamera simpleCamera){
			super();
			this.simpleCamera = simpleCamera;
		}
		
		@Override
		public void run(){
	     runOnUiThread(new Runnable() {
				// These field initializers run when the Runnable is constructed, before
				// elapsedTime is advanced below. With elapsedTime 61 they give hours "0", minutes
				// "1" and seconds "0", shown as "00:01:00".
				final String strHour = Integer.toString((int) (elapsedTime/3600));
				final String strMin = Integer.toString((int) ((elapsedTime%3600)/60));
				final String strSec = Integer.toString((int) (elapsedTime%60)-1);
				public void run(){
					// A part with a single character gets a leading zero, and a part that is
					// already two characters long is shown unchanged.
					recordingTimerText.setText((strHour.length() == 2 ? strHour : "0" + strHour) + ":" + (strMin.length() == 2 ? strMin : "0" + strMin) + ":" + (strSec.length() == 2 ? strSec : "0" + strSec));
				}
		    });
		    // (long)(1000 * 0.001) is 1, so each tick adds exactly one second.
		    elapsedTime += (long)(TIMER_UPDATE_RATE * 0.001);
	    }
	}

}
