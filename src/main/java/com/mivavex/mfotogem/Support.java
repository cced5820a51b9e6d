/*
 * Help screen with a custom title bar, a menu of buttons and a WebView panel. The right title
 * button shows the menu. Each menu button hides the menu, shows the web panel and loads either a
 * help page bundled with the app or a web page. onResume always returns to the menu, and the left
 * title button goes through onBackPressed.
 */
package com.mivavex.mfotogem;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Help viewer HTML 기반 help 화면 제공.
 */
public class Support extends Activity implements View.OnClickListener {

	private TextView titleText;
	private RelativeLayout menuLayout;
	private Button manualEngButton;
	private Button homepageButton;
	private Button registerButton;
	private Button manualIndonesiaButton;
	private LinearLayout faqLayout;
	WebView webView;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_right_btn :
			// The menu and the web panel swap visibility; INVISIBLE keeps each one's layout space
			// reserved.
			menuLayout.setVisibility(View.VISIBLE);
			faqLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.manual_eng_btn:
			menuLayout.setVisibility(View.INVISIBLE);
			faqLayout.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/help_eng.htm");
			break;
		case R.id.homepage_eng_btn:
			menuLayout.setVisibility(View.INVISIBLE);
			faqLayout.setVisibility(View.VISIBLE);
			webView.loadUrl("http://www.vendor.example");
			break;
		case R.id.online_register_btn:
			menuLayout.setVisibility(View.INVISIBLE);
			faqLayout.setVisibility(View.VISIBLE);
			webView.loadUrl("https://www.vendor.example/new/support/consumer.php?m=cusLogin");
			break;
		case R.id.manual_indonesia_btn:
			menuLayout.setVisibility(View.INVISIBLE);
			faqLayout.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/help_indonesia.htm");
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	Log.d("Support","onCreate()");
		
		// Custom title bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Android requires the custom title feature to be requested just before this call and the
        // title layout to be set right after it.
        setContentView(R.layout.support);
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar);
        
        titleText = (TextView)findViewById(R.id.titlebar_title);
        titleText.setText(R.string.support_title);
        titleText.setTextColor(Color.WHITE);

        Button backButton = (Button)findViewById(R.id.title_left_btn);
        backButton.setOnClickListener(new BackClickListener(this));
        Button faqButton = (Button)findViewById(R.id.title_right_btn);
        faqButton.setOnClickListener(this);
        
        menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
        faqLayout = (LinearLayout) findViewById(R.id.layout_faq);
        
        // Online Manual
        webView = (WebView)this.findViewById(R.id.web);
	    // A WebView keeps only the last client it is given, so SupportUrlWebClient, set below,
	    // replaces this one.
	    webView.setWebViewClient(new SupportWebViewClient(this));
	    WebSettings webSettings = webView.getSettings();
	    // JavaScript is enabled for every page loaded here, whether bundled or remote.
	    webSettings.setJavaScriptEnabled(true);
	    webView.setVerticalScrollbarOverlay(true);

	    webSettings.setBuiltInZoomControls(true);
	    // Links clicked in a page open inside this WebView instead of leaving the app.
	    webView.setWebViewClient(new SupportUrlWebClient(this));
	    
	    // Buttons
	    manualEngButton = (Button)this.findViewById(R.id.manual_eng_btn);
	    manualEngButton.setOnClickListener(this);
	    homepageButton = (Button)this.findViewById(R.id.homepage_eng_btn);
	    homepageButton.setOnClickListener(this);
	    registerButton = (Button)this.findViewById(R.id.online_register_btn);
	    registerButton.setOnClickListener(this);
	    manualIndonesiaButton = (Button)this.findViewById(R.id.manual_indonesia_btn);
	    manualIndonesiaButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Support", "onStart()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Support","onStop()");
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Support", "onDestroy()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("Support", "onResume()");
		
		// Returns to the menu whenever the activity comes back to the foreground, even if a page
		// was open.
		menuLayout.setVisibility(View.VISIBLE);
		faqLayout.setVisibility(View.INVISIBLE);
	}
	
}
