/*
 * SurfaceView that shows the live camera preview. The constructor registers the view as its
 * holder's callback, and surfaceCreated binds the hardware camera to the surface and starts the
 * preview. surfaceChanged reapplies the display orientation through SimpleCamera each time the
 * surface's size or format changes. The camera object is passed in from outside, and nothing here
 * stops or releases it.
 */
package com.mivavex.mfotogem;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  final SimpleCamera camera;

  private SurfaceHolder holder;
  private Camera hardwareCamera;

  private SimpleCamera cameraActivity;

  public CameraPreview(SimpleCamera camera, Context context, Camera cam) {
    super(context);
    this.camera = camera;
    Log.e("CameraPreview", "CameraPreview() called");
    cameraActivity = (SimpleCamera) (SimpleCamera.activity);

    hardwareCamera = cam;

    // Install a SurfaceHolder.Callback so we get notified when the
    // underlying surface is created and destroyed.
    holder = getHolder();
    holder.addCallback(this);
    // Android versions before 3.0 require the push-buffers type for camera preview; later versions
    // ignore this call.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    Log.d("CameraPreview", "w=" + w + " h=" + h);
    SimpleCamera.setCameraDisplayOrientation(camera, SimpleCamera.cameraId, hardwareCamera);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.e("CameraPreview", "surfaceCreated() called");
    try {
      hardwareCamera.setPreviewDisplay(holder);
      // Orientation 0 is only a starting value; surfaceChanged replaces it through
      // setCameraDisplayOrientation.
      hardwareCamera.setDisplayOrientation(0);
      Log.e("CameraPreview", "startPreview() in surfaceCreated() will be called");
      hardwareCamera.startPreview();
    } catch (IOException ex) {
      Log.d("CameraPreview", "Error setting camera preview: " + ex.getMessage());
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.e("CameraPreview", "surfaceDestroyed() called");
  }

}
