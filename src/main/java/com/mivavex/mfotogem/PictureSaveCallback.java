/*
 * Handles the JPEG bytes from takePicture. It plays the shutter sound, writes the bytes to a new
 * media file and rewrites the file's EXIF orientation from SimpleCamera.orientation and
 * AppRange.cameraKind. It then asks the media scanner to index the file and restarts the preview,
 * which stops after each capture. If the write fails, the method returns early and skips EXIF,
 * scanning and the preview restart.
 */
package com.mivavex.mfotogem;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {

  final SimpleCamera camera;

  PictureSaveCallback(SimpleCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera cam) {
    try {
      camera.shutterSound.play();
    } catch (Exception e) {
      Log.e("SimpleCamera", e.toString());
    }

    // The new file replaces camera.imageFile, so that field always refers to the latest picture.
    camera.imageFile = SimpleCamera.getOutputMediaFile(SimpleCamera.MEDIA_TYPE_IMAGE);

    try {
      FileOutputStream fos = new FileOutputStream(camera.imageFile);
      fos.write(data);
      fos.flush();
      fos.close();
    } catch (Exception e) {
      Log.e("SimpleCamera", "저장 실패 !");
      return;
    }

    try {
      ExifInterface exif = new ExifInterface(camera.imageFile.getPath());
      exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
      if (exif != null) {
        // Codes 1 and 2 map to EXIF 6 (rotate 90 degrees clockwise) or 8 (rotate 90 degrees
        // counter-clockwise), swapped when cameraKind is 1. Code 3 maps to 1 (normal) and code 4
        // maps to 3 (rotate 180 degrees). Any other code leaves the tag as the camera wrote it.
        switch (camera.orientation) {
        case 1:
          if (((AppRange) camera.getApplicationContext()).cameraKind == 1) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(6));
          } else {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(8));
          }
          break;
        case 2:
          if (((AppRange) camera.getApplicationContext()).cameraKind == 1) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(8));
          } else {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(6));
          }          break;
        case 3:
          exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(1));
          break;
        case 4:
          exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(3));
          break;
        }

        // saveAttributes rewrites the JPEG file in place; if it throws an IOException, the error
        // is logged and the file is still scanned.
        exif.saveAttributes();
      }
      exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    } catch (IOException e) {
      Log.e("SimpleCamera", "cannot read exif");
      e.printStackTrace();
    }

    Uri uri = Uri.fromFile(camera.imageFile);
    // Broadcasting the file's URI asks the media scanner to add the new picture to the device's
    // media store.
    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    i.setData(uri);
    camera.sendBroadcast(i);

    // Restart the camera preview.
    Log.e("SimpleCamera", "startPreview() in onPictureTaken() will be called");
    try {
      // The preview stops after takePicture, so it is restarted here; any failure is only logged.
      camera.camera.startPreview();
    } catch (Exception e) {
      Log.d("SimpleCamera", e.getMessage());
    }

    // 프리뷰 이미지
    SimpleCamera.previewLayout.setPadding(0, 0, 0, 0);

  }

}
