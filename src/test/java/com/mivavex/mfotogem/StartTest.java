/*
 * Launches the app through its launch intent with no tag saved, then checks the start-up sequence:
 * a CameraPreview in the preview frame, the IntroTag splash started, then DevReg_Dialog, and the
 * splash finishing by itself within three seconds.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends DeviceTestBase {

  @Test
  public void launcherStartsWithPreviewSplashAndTagRegistration() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launcher class is looked up from the launch intent rather than named, so the test
    // follows whichever activity is declared as the launcher.
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity camera = Robolectric.buildActivity(launcher, launch).setup().get();

    FrameLayout preview = camera.findViewById(R.id.camera_preview);
    assertTrue(preview.getChildAt(0) instanceof CameraPreview);
    // The splash intent is queued before the registration dialog's, and they are read in that
    // order.
    Intent intro = shadowOf(camera).getNextStartedActivity();
    assertEquals(IntroTag.class.getName(), intro.getComponent().getClassName());
    assertEquals(DevReg_Dialog.class.getName(),
        shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

    IntroTag splash = Robolectric.buildActivity(IntroTag.class, intro).setup().get();
    assertTrue(!splash.isFinishing());
    // Three seconds of looper time passes the splash's 2000 ms delay, so its posted runnable has
    // run.
    shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(splash.isFinishing());
  }
}
