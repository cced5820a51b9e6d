/*
 * Opens Support from the camera screen's manual button and walks its menu. Each of the four menu
 * buttons hides the menu, shows the page area and loads its URL in the WebView, and the right
 * title button brings the menu back. The left title button closes the screen.
 */
package com.mivavex.mfotogem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportTest extends DeviceTestBase {

  @Test
  public void manualButtonOpensHelpWithTitleMenuAndPages() throws Exception {
    saveSettings(TAG_ID, 0, 0);
    SimpleCamera camera = Robolectric.buildActivity(SimpleCamera.class).setup().get();
    camera.manualBtn.performClick();
    Intent intent = shadowOf(camera).getNextStartedActivity();
    Support support = Robolectric.buildActivity(Support.class, intent).setup().get();

    assertEquals(app.getString(R.string.support_title),
        ((TextView) support.findViewById(R.id.titlebar_title)).getText().toString());
    View menu = support.findViewById(R.id.layout_menu);
    View faq = support.findViewById(R.id.layout_faq);
    WebView web = support.findViewById(R.id.web);
    // Buttons and URLs line up by index.
    int[] buttons = {R.id.manual_eng_btn, R.id.manual_indonesia_btn, R.id.homepage_eng_btn, R.id.online_register_btn};
    String[] urls = {"file:///android_asset/help_eng.htm", "file:///android_asset/help_indonesia.htm",
        "http://www.vendor.example", "https://www.vendor.example/new/support/consumer.php?m=cusLogin"};
    for (int i = 0; i < buttons.length; i++) {
      support.findViewById(buttons[i]).performClick();
      assertEquals(View.INVISIBLE, menu.getVisibility());
      assertEquals(View.VISIBLE, faq.getVisibility());
      assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
      if (urls[i].startsWith("file:///android_asset/")) {
        // substring(22) drops the 22-character asset prefix and leaves the asset name, for example
        // help_eng.htm; a first byte above zero shows the asset is packaged and not empty.
        assertTrue(app.getAssets().open(urls[i].substring(22)).read() > 0);
      }
      // Returning to the menu before the next button means each click starts from the same state.
      support.findViewById(R.id.title_right_btn).performClick();
      assertEquals(View.VISIBLE, menu.getVisibility());
    }

    support.findViewById(R.id.title_left_btn).performClick();
    assertTrue(support.isFinishing());
  }
}
