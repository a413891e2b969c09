/*
 * Hosts a full-screen landscape WebView that loads the bundled index.html and gives its scripts
 * two Java bridges: glJS for a JSInterface and glAndroid for a GLPlayer. Three seconds after
 * setup, the JSInterface is asked to check authentication, while a background task fetches the
 * advertising ID for it. Remote-control keys are consumed, forwarded to page scripts as
 * javascript: URLs, or passed on. A shared keyBlocked flag swallows every key for a short window
 * after certain presses, and a delayed callback clears it.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends Activity {
	/**
	 * Set in pixels by getScreenInfo during setActivity and then copied into the GLPlayer; stays 0
	 * if neither size lookup succeeds.
	 */
	public int screenWidth  = 0;
	public int screenHeight = 0;

	private WebView webView;
	private JSInterface jsInterface;
	private GLPlayer glPlayer;
	/**
	 * While true, dispatchKeyEvent consumes every key; blockKey sets it and its delayed callback
	 * on the main looper clears it.
	 */
	private boolean keyBlocked = false;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mHandler = new Handler(getMainLooper());
			// Order matters: setActivity calls setContentView before setBrowser looks up webView1,
			// and measures the screen before setPlayer copies the size; the JSInterface must exist
			// before setPlayer stores it in the player.
			setActivity();
			setBrowser();
			jsInterface = new JSInterface(this, webView);
			webView.addJavascriptInterface(jsInterface, "glJS");
			setPlayer();
			webView.addJavascriptInterface(glPlayer, "glAndroid");
			webView.loadUrl("file:///android_asset/index.html");
			webView.bringToFront();
			setTimeout(new Runnable() {
				public void run() {
					jsInterface.checkAuth();
				}
			}, 3000);
			Log.i("MainActivity"," -----------------");

		} catch (Exception e) {
			e.printStackTrace();
			// Returning here means the advertising ID task is not started after a setup failure.
			return;
		}
		try {
			new GetGAIDTask().execute();
		} catch(Exception e) {

		}
	}
	private class GetGAIDTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Stays empty if the Play services lookup throws; when the user limits ad tracking, a
			// fixed message is returned instead of an ID.
			String deviceGAID = "";

			try {
				AdvertisingIdClient.Info advertisingInfo = null;
				try {
					advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					boolean isLimitAdTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled();
					if(!isLimitAdTrackingEnabled) {
						deviceGAID = advertisingInfo.getId();
					} else {
						deviceGAID = "did not found GAID... sorry";
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			} catch(Exception e) {

			}

			return deviceGAID;
		}
		@Override
		protected void onPostExecute(String deviceGAID) {
			// Runs on the main thread once the background lookup ends, so deviceGAID is not set
			// until then.
			jsInterface.deviceGAID = deviceGAID;
		}
	}
	@SuppressWarnings("deprecation")
	private void getScreenInfo() {
		int h = 0, w = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			// API 17 and later report the full display size through getRealMetrics; older versions
			// call getRawHeight and getRawWidth found by reflection, and any failure leaves the
			// size at 0 by 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealMetrics(metrics);
				w = metrics.widthPixels;
				h = metrics.heightPixels;
			}
			else {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					w = (Integer) mGetRawW.invoke(display);
					h = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}


		screenHeight = h;
		screenWidth = w;
	}

	private void setPlayer() {
		glPlayer = new GLPlayer(this);
		glPlayer.setWebView(webView);
		glPlayer.screenHeight = screenHeight;
		glPlayer.screenWidth  = screenWidth;
		glPlayer.jsInterface  = jsInterface;
	}
	private void setActivity() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getScreenInfo();
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
	}
	private void setBrowser() {
		webView = findViewById(R.id.webView1);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the app's own pages get the bridges; outside pages open in the browser.
				if (url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;    
			}
		});
	}
	/**
	 * Removing the runnable first means re-posting the same instance restarts its delay instead of
	 * queueing it twice.
	 */
	private void setTimeout(Runnable runnable, int delay){
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, delay);
	}
	private void blockKey(int delay) {
		Runnable stopBlock = new Runnable() {
			public void run() {
				keyBlocked = false;
			}
		};
		keyBlocked = true;
		setTimeout(stopBlock, delay);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			if (keyBlocked)
				return true;
			int keyCode = event.getKeyCode();
			Log.i("dispatchKeyEvent",keyCode+" ----------------");
			switch (keyCode) {
			// While an ad plays, Back is consumed with no block; otherwise the page's SwitchBack
			// script runs and keys are blocked for one second.
			case KeyEvent.KEYCODE_BACK:
				if (!keyBlocked) {
					if (glPlayer != null && !keyBlocked) {
						if (glPlayer.mIsAdPlaying) {
							return true;
						} else {
							webView.loadUrl("javascript:SwitchBack();");
						}
					} else {
						webView.loadUrl("javascript:SwitchBack();");	
					}
					blockKey(1000);
				}
				return true;
			// Home is consumed with a 600 ms block when there is no player or an ad is playing;
			// otherwise it goes to onKeyDown.
			case KeyEvent.KEYCODE_HOME:
				if (!keyBlocked) {
					if (glPlayer == null || keyBlocked || glPlayer.mIsAdPlaying) {
						blockKey(600);
						return true;
					}
				}  else {
					return true;
				} 
				return super.onKeyDown(keyCode, event); 
			// With no player or an ad playing, this blocks keys for 500 ms and breaks out to
			// normal dispatch; otherwise it stops playback, switches the page to P1.html and hands
			// the event to onKeyDown as Back.
			case KeyEvent.KEYCODE_MENU:   
				if (!keyBlocked) {
					if (glPlayer == null || keyBlocked || glPlayer.mIsAdPlaying) {
						blockKey(500);
						break;
					}
					Log.i("KEYCODE_MENU","EXECUTED ----------");
				}  else {
					return true;
				}
				glPlayer.Stop();
				webView.loadUrl("javascript:SwitchPage(\"P1.html\");");
				return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (glPlayer == null || keyBlocked)
					return true;
				// Enter stops a playing ad only when an ads manager exists, then blocks keys for
				// 300 ms and falls through into the default branch.
				if (glPlayer.mIsAdPlaying) {
					if (glPlayer.adsManager != null) {
						glPlayer.tryStopGoogleAd();
					}
				}
				blockKey(300);
			default: 
				// On that box model, HDMI input keys 1 to 4 and F4 are sent to the page's
				// keyHandler with the codes shown.
				if (Common.isBoxHD500()) {
					if (keyCode == KeyEvent.KEYCODE_TV_INPUT_HDMI_1) {
						webView.loadUrl("javascript:keyHandler(114);");
					}
					if (keyCode == KeyEvent.KEYCODE_TV_INPUT_HDMI_2) {
						webView.loadUrl("javascript:keyHandler(113);");
					}
					if (keyCode == KeyEvent.KEYCODE_TV_INPUT_HDMI_3) {
						webView.loadUrl("javascript:keyHandler(82);");
					}
					if (keyCode == KeyEvent.KEYCODE_TV_INPUT_HDMI_4) {
						webView.loadUrl("javascript:keyHandler(115);");
					}
					if (keyCode == KeyEvent.KEYCODE_F4) {
						webView.loadUrl("javascript:keyHandler(112);");	
					}
				}
			}
		} catch(Exception e) {
			// Exceptions are only logged, and the event still goes on to normal dispatch.
			Log.i("keyhandler"," -------------");
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onUserLeaveHint() {
		// Playback content is torn down whenever the user leaves, pauses or closes the activity.
		glPlayer.destroyContentPlayer();
		super.onUserLeaveHint();
	}


	@Override
	public void onResume()  {
		super.onResume();
	}

	@Override
	public void onPause() {
		glPlayer.destroyContentPlayer();
		Log.i("onPause","onPause -----------");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i("onDestroy","onDestroy -----------");
		glPlayer.destroyContentPlayer();
		super.onDestroy();
	}
}
