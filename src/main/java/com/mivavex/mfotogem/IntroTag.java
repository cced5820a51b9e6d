package com.mivavex.mfotogem;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen shown at start; it closes itself after a short delay.
 */
public class IntroTag extends Activity {

	private static final int INTRO_DELAY = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introtag);

		new Handler().postDelayed(new IntroFinishRunnable(this), INTRO_DELAY);
	}

}
