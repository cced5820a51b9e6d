/*
 * Maps the sensor's orientation in degrees to one of four codes stored in
 * SimpleCamera.orientation, which PictureSaveCallback later turns into an EXIF orientation tag.
 * The same degree bands give different codes when the display rotation is ROTATION_90 than for any
 * other rotation.
 */
package com.mivavex.mfotogem;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

class DeviceOrientationListener extends OrientationEventListener {

  final SimpleCamera camera;

  DeviceOrientationListener(SimpleCamera camera, Context context, int rate) {
    super(context, rate);
    this.camera = camera;
  }

  @Override
  public void onOrientationChanged(int degrees) {
    WindowManager windowManager = (WindowManager) camera.getSystemService(Context.WINDOW_SERVICE);
    int devRotation = windowManager.getDefaultDisplay().getOrientation();

    if (devRotation == Surface.ROTATION_90) {      // 1
	  // With ROTATION_90, 250 gives 2, 180 gives 4 and 90 gives 1, while 315..359, 0..44 and the
	  // unknown value -1 give 3; exactly 45 matches no inner band and leaves the code unchanged.
	  if(degrees < 315 && degrees >= 45) {
	      if(degrees < 315 && degrees >= 225) {
	    	  if(camera.orientation != 2)camera.orientation = 2;
	      }
	      else if(degrees < 225 && degrees >= 135) {
	    	  if(camera.orientation != 4)camera.orientation = 4;
	      }
	      else if(degrees < 135 && degrees > 45) {
	    	  if(camera.orientation != 1)camera.orientation = 1;
	      }
      } else {
    	  if(camera.orientation != 3)camera.orientation = 3;
      }
    } else {
      // For other rotations, 250 gives 3, 180 gives 2, 90 gives 4, and values near 0 give 1.
      if(degrees < 315 && degrees >= 45) {
	      if(degrees < 315 && degrees >= 225) {
	    	  if(camera.orientation != 3)camera.orientation = 3;
	      }
	      else if(degrees < 225 && degrees >= 135) {
	    	  if(camera.orientation != 2)camera.orientation = 2;
	      }
	      else if(degrees < 135 && degrees > 45) {
	    	  if(camera.orientation != 4)camera.orientation = 4;
	      }
	  } else {
		  if(camera.orientation != 1)camera.orientation = 1;
	  }
    }

  }

}
