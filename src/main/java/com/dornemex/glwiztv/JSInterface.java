/*
 * Bridges a WebView page and an auth server: the page calls the JavascriptInterface methods,
 * requests are posted through JsonPost, and every answer comes back to onPostResult. There it
 * either runs a named JavaScript function with the answer or is dispatched in jsonCallBack by its
 * Java tag. Startup runs through checkAuth: a getURL request replaces strURL, API keys are fetched
 * while Common.pk or Common.ps are empty, then the device logs in with its stored token and
 * password, or with blank MAC and serial if none are stored. Token, password, MAC and serial
 * persist through FileHandler; the last login answer is kept for getDevice.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface implements OnPostResult {

	/**
	 * File names passed to FileHandler for the stored token, password, serial and MAC; every read,
	 * write and delete of persisted credentials in this class goes through these four names.
	 */
	private static String fileKey = "mfksystem";
	private static String filePass = "mfpsystem";
	private static String fileSerial = "mfserialsystem";
	private static String fileMac = "mfmacsystem";
	public boolean isInTestMode = false;
	
	private WebView oWebView = null;
	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Counts getAuthKeys requests since the last successful key parse; getAuthKeys stops posting
	 * once it reaches 3, and a parsed answer resets it to 0.
	 */
	private int numberOfTries = 0;

	/**
	 * Replaced by the getURL answer; getAuthKeys derives the key endpoint from it by swapping
	 * authAndroid.aspx for getParams.aspx.
	 */
	public String strURL = "https://www.auth-server.example:443/authAndroid.aspx";
	public String initialCheckURL = "https://dl.dropboxusercontent.com/s/placeholder/start.json?dl=0#";
	/**
	 * Set before the getURL request goes out, so checkAuth starts that request at most once per
	 * instance.
	 */
	public boolean isInitalURLChecked = false;
	
	/**
	 * Last login answer as JSON text, returned to the page by getDevice; empty until a login
	 * succeeds.
	 */
	private String strDeviceJSON = "";
	private String strCallBack = "glJS";
	public String deviceGAID = "";
	private int screenWidth = 0, screenHeight = 0;
	public GLBanner oBanner;
	public int browserWidth = 0, browserHeight = 0;

	/**
	 * The context must be a MainActivity, since it is cast to read the screen size; the
	 * main-looper Handler lets answers from background requests reach the WebView.
	 */
	JSInterface(Context c, WebView oWebViewRef) {
		mContext = c;
		mHandler = new Handler(mContext.getMainLooper());
		oWebView = oWebViewRef;
		MainActivity ma = (MainActivity) mContext;
		screenWidth  = ma.screenWidth;
		screenHeight = ma.screenHeight;
	}

	// Authenticate the device against the auth server
	public void checkAuth() {
		Log.i("checkAuth", " ------");
		// The first call only starts the getURL request; its handler calls checkAuth again once
		// strURL is known, and the flag then sends it past this branch.
		if (!isInitalURLChecked) {
			checkInitialURL();
			return;
		}

		// With API keys present, the stored token and password are checked, or, when none are
		// stored, a login with blank MAC and serial is made. Without API keys they are fetched
		// first, and the getAuthKeys handler calls checkAuth again.
		if (Common.pk != null && !Common.pk.isEmpty() && Common.ps != null && !Common.ps.isEmpty()) {
			JSONObject oKeysJSON = getJsonKeys();
			
			if (oKeysJSON == null) {
				getEmptyDeviceObject();
			}
			else {
				oKeysJSON = Common.addAPIKeys(oKeysJSON, "checkTokens");
				try {
					oKeysJSON.put("gmt", Common.getTimeZoneOffset()+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The checkLogin answer is handled in jsonCallBack, which saves refreshed keys and
				// passes the device JSON to the page.
				JsonPostParams opp = new JsonPostParams(10000, strURL, oKeysJSON, "checkLogin");
				JsonPost op = new JsonPost(this);
				op.execute(opp);
			}
		}
		else {
			getAuthKeys("getAuthKeys");
		}
	}
	
	//Listener for any post request
	@Override
	public void onPostResult(String strJsonData, JsonPostParams oParams) {
		try {
			JSONObject oJSON = new JSONObject(strJsonData);
			
			try {
				// JsonPost reports every failed request as an Error containing "failed to
				// connect", which matches here; the API keys are fetched again under
				// getOnlyAuthKeys, whose handler does not call checkAuth. The answer still goes on
				// to its callback below.
				String strError = oJSON.getString("Error");
				if (strError.indexOf("connect") >= 0) {
					// connection failed, drop the API keys and fetch them again
					Common.pk = "";
					Common.ps = "";
					getAuthKeys("getOnlyAuthKeys");
				}
			} catch (Exception e) {
				// no "Error" in the result - success
			}
			
			// Requests from the page carry a JavaScript function name in onSuccess; requests
			// started from Java leave it empty and carry a tag in onSuccessJava instead.
			if (oParams.onSuccess.length() > 0) {
				// JS callback
				callBackJS(oParams.onSuccess, strJsonData);
			}
			else {
				// Java onSuccess
				jsonCallBack(oParams, oJSON);				
			}
		} catch (JSONException e) {
			// quote turns the message into a JavaScript string literal so the generated call is
			// valid; for Java requests onError is empty and callBackJS does nothing.
			callBackJS(oParams.onError, JSONObject.quote("Request failed: " + e.getMessage()));
		}
	}
	
	// Handles results of requests made from Java
	private void jsonCallBack(JsonPostParams oParams, JSONObject oJSON) {
		// The tags are distinct, so at most one branch runs per answer, even where the later
		// checks are separate ifs.
		if (oParams.onSuccessJava.equalsIgnoreCase("getURL")) {
			try {
				// If "resp" is missing, strURL keeps its previous value and checkAuth still
				// continues.
				strURL = oJSON.getString("resp");
				strURL = strURL.replace("authMobile.aspx", "authAndroid.aspx");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Test mode replaces whatever the server sent with a fixed address.
			if (this.isInTestMode) {
				strURL = "http://172.25.250.159/samsungssl/authAndroid.aspx";
			}
			checkAuth();
		}
		else if (oParams.onSuccessJava.equalsIgnoreCase("getOnlyAuthKeys")) {
			try {
				// Reached after a connection error; the keys are stored but no login follows here.
				Common.pk = oJSON.getJSONArray("resp").getJSONObject(0).getString("APIKey");
				Common.ps = oJSON.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
				numberOfTries = 0;
			}
			catch (Exception e1) {
			}
		}
		else if (oParams.onSuccessJava.equalsIgnoreCase("getAuthKeys")) {
			try {
				// On failure the counter is not reset, so checkAuth below calls getAuthKeys again.
				// After three failed answers numberOfTries is 3, the page receives the last
				// answer, and getAuthKeys returns without posting, which ends the loop.
				Common.pk = oJSON.getJSONArray("resp").getJSONObject(0).getString("APIKey");
				Common.ps = oJSON.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
				numberOfTries = 0;
			}
			catch (Exception e1) {
				// the last try failed too: the page gets the server's answer
				if (numberOfTries >= 3)
					callBackJS("onAuthResult", oJSON.toString());
			}
			checkAuth();
		}
		else if (oParams.onSuccessJava.equalsIgnoreCase("getNewKeys")) {
			try {
				// All four fields are read before any file is written, so a missing field leaves
				// every stored value unchanged.
				String strMacRet = oJSON.getString("MacAddress");
				String strSerialRetrive = oJSON.getString("HardWareID");
				String strNewKeyRetrive = oJSON.getJSONObject("keys").getString("token");
				String strNewPasswordRetrive = oJSON.getJSONObject("keys").getString("pw");
				new FileHandler(fileMac, mContext).write(strMacRet);
				new FileHandler(fileSerial, mContext).write(strSerialRetrive);
				new FileHandler(fileKey, mContext).write(strNewKeyRetrive);
				new FileHandler(filePass, mContext).write(strNewPasswordRetrive);
			}
			catch (Exception e1) {
			}
		}
		else if (oParams.onSuccessJava.equalsIgnoreCase("useToken")) {
			try {
				String strMessage = oJSON.getJSONObject("resp").getString("Message");
				// A non-empty Message means the token was rejected; the page's onTokenError
				// receives the "resp" object.
				if (strMessage.length() !=0) {
					//Invalidtokenmessage
					callBackJS("onTokenError", oJSON.getJSONObject("resp").toString());
				}
				else {
					// The MAC and serial the server tied to the token are stored and substituted
					// into the device parameters, then a normal checkLogin follows.
					String strMacSrv = oJSON.getJSONObject("resp").getString("MacAddress");
					String strSerialSrv = oJSON.getJSONObject("resp").getString("Serial");
					new FileHandler(fileMac, mContext).write(strMacSrv);
					new FileHandler(fileSerial, mContext).write(strSerialSrv);
					JSONObject oDeviceParam = Common.getDeviceParamsJSON(mContext);
					oDeviceParam.remove("macAddress");
					oDeviceParam.remove("serialNumber");
					oDeviceParam.put("macAddress", strMacSrv);
					oDeviceParam.put("serialNumber", strSerialSrv);
					JsonPostParams opp = new JsonPostParams(10000, strURL, oDeviceParam, "checkLogin");
					JsonPost op = new JsonPost(this);
					op.execute(opp);
				}
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		if (oParams.onSuccessJava.equalsIgnoreCase("checkLoginBlank")) {
			try {
				String strAutoRetrive = "0";
				// A missing devicebox throws to the outer catch, which falls back to a login with
				// the device's own parameters.
				JSONObject oAnd = oJSON.getJSONObject("devicebox");
				try {
					strAutoRetrive = oAnd.getJSONObject("Settings").getString("AndroidAuthON");
				}
				catch (Exception e2) {
					strAutoRetrive = "0";
				}
				// A non-numeric setting throws here and takes the same fallback. Example: "1" on a
				// box other than HD300 hands the answer to the page and builds the banner; "0"
				// retries login with the real device parameters.
				if (Integer.parseInt(strAutoRetrive) > 0 && !Common.isBoxHD300()) {
					strDeviceJSON = oJSON.toString();
					callBackJS("onAuthResult", oJSON.toString());
					oBanner = new GLBanner(mContext, browserWidth, browserHeight, screenWidth, screenHeight);
				}
				else {
					getDeviceObjectWithDeviceParams();
				}
			}
			catch (Exception e1) {
				getDeviceObjectWithDeviceParams();
			}
		}
		
		if (oParams.onSuccessJava.equalsIgnoreCase("checkLogin")) {
			try {
				// refreshStoredKeys catches its own errors; removing "keys" keeps the token and
				// password out of the JSON given to the page and kept for getDevice.
				refreshStoredKeys(oJSON);
				oJSON.remove("keys");
			}
			catch (Exception e1) {
				// no keys sent
			}
			try {
				strDeviceJSON = oJSON.toString();
				
				callBackJS("onAuthResult", oJSON.toString());
				
				// The page has already been called when this throws; a missing devicebox then
				// leaves no banner built.
				JSONObject oDevice = oJSON.getJSONObject("devicebox");
				try {
					// A missing setting leaves Common.adTagURL unchanged; it is read before the
					// banner is built.
					Common.adTagURL = oDevice.getJSONObject("Settings").getString("adTagUrlAndroidBox");
				}
				catch (Exception e2) {}
				oBanner = new GLBanner(mContext, browserWidth, browserHeight, screenWidth, screenHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	// save new keys if they returned from API server
	public void refreshStoredKeys(JSONObject oJSON) {
		try {
			// Both ids are required; if either is missing the outer catch swallows the error and
			// nothing is saved or deleted.
			int intBoxID=oJSON.getJSONObject("devicebox").getInt("BoxID");
			int intDeviceID=oJSON.getJSONObject("devicebox").getInt("deviceID");

			// Stays -1 when the setting is missing or non-numeric, which counts as off in the
			// check below.
			int intIsMobileMacAuthON=-1;
			try {
				String strAutoRetrive=oJSON.getJSONObject("devicebox").getJSONObject("Settings").getString("AndroidAuthON");
				intIsMobileMacAuthON=Integer.parseInt(strAutoRetrive);
			}
			catch (Exception e){
				e.printStackTrace();
			}

			// Example: BoxID -1 with AndroidAuthON "1" deletes the stored token and returns; the
			// password file is left in place.
			if ((intBoxID<0) && (Common.isBoxHD300() || (intIsMobileMacAuthON>0))) {
				// Device needs registration, there must be no "token"
				deleteKey();
				return;
			}
			//save new pass
			String strNewPasswordRetrive = oJSON.getJSONObject("keys").getString("pw");
			new FileHandler(filePass, mContext).write(strNewPasswordRetrive);
			//save new key
			String strNewKeyRetrive = oJSON.getJSONObject("keys").getString("token");
			new FileHandler(fileKey, mContext).write(strNewKeyRetrive);
		}
		catch (Exception e) {
		}
	}
	
	// delete the stored api key
	private void deleteKey() {
		new FileHandler(fileKey, mContext).delete();
	}

	/**
	 * Logs in with the device's own parameters; the answer is handled as checkLogin.
	 */
	public void getDeviceObjectWithDeviceParams() {
		try {
			JSONObject oDeviceParam = Common.getDeviceParamsJSON(mContext);
			JsonPostParams opp = new JsonPostParams(10000, strURL, oDeviceParam, "checkLogin");
			JsonPost op = new JsonPost(this);
			op.execute(opp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Retrieve API KEYS, at most three failed attempts in a row
	public void getAuthKeys(String strOnSuccess) {
		try {
			// Beyond the limit nothing is posted and no callback follows, so the checkAuth cycle
			// stops.
			if (numberOfTries >= 3) {
				return;
			}
			numberOfTries++;
			JSONObject oDeviceParam = Common.getDeviceParamsJSON(mContext);
			oDeviceParam.remove("action");
			oDeviceParam.put("action", "getKeys");
			String strRequestURL = strURL.replace("authAndroid.aspx", "getParams.aspx");
			JsonPostParams opp = new JsonPostParams(10000, strRequestURL, oDeviceParam, strOnSuccess);
			JsonPost op = new JsonPost(this);
			op.execute(opp);
		}
		catch (Exception e) {
		}
	}

	// extract JSON from the query string of a URL
	public JSONObject getJSONFromQuery(String url) {
		// Takes the text after the first "?"; without one, indexOf gives -1, so the whole string
		// is parsed.
		String temp = url.substring(url.indexOf("?") + 1, url.length());
		String[] list = temp.split("&");
		
		// Starts from the stored token and password, so query parameters with the same names
		// overwrite them.
		JSONObject params = getJsonKeys();
		if (params == null) {
			params = new JSONObject();
		}
		
		try {
			for (int i = 0; i < list.length; i++) {
				// Example: "a=b=c" stores "b" under "a", and "a" alone stores an empty string.
				String[] pair = list[i].split("=");
				String value = "";
				try {
					value = pair[1];
				} catch (Exception e) {
				}
				params.put(pair[0], value);
			}
			// The "f" parameter is required; without it the JSONException is caught and the
			// parameters are returned without API keys.
			String f = params.getString("f");
			params = Common.addAPIKeys(params, f);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Returns null when either stored value is empty or cannot be read; the password is checked
	 * first.
	 */
	public JSONObject getJsonKeys() {
		JSONObject oJSON = new JSONObject();
		try {
			String pass = new FileHandler(filePass, mContext).read();
			if (pass.length() == 0) {
				throw new Exception("Pass is empty");
			}

			String key = new FileHandler(fileKey, mContext).read();
			if (key.length() == 0) {
				throw new Exception("Key is empty");
			}

			oJSON.put("token", key);
			oJSON.put("pw", pass);

		} catch (Exception e) {
			return null;
		}
		return oJSON;
	}
	
	private void callBackJS(final String strRetCallBack, final String strRetData) {
		try {
			if(strRetCallBack.length() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: "onAuthResult" with {"a":1} loads
						// javascript:onAuthResult({"a":1}); the data must already be a valid
						// JavaScript expression.
						final String strFullCallBack = "javascript:"
								+ strRetCallBack + "(" + strRetData + ")";
						oWebView.loadUrl(strFullCallBack);
					}
				});
			}
		} catch (Exception e) {
			Log.i("callBackJS error: ", e.getLocalizedMessage());
		}
	}
	
 	/**
 	 * Logs in with blank MAC and serial; the answer is tagged checkLoginBlank, which decides
 	 * whether the full device parameters are sent next.
 	 */
 	public void getEmptyDeviceObject() {
		try {
			JSONObject oDeviceParam = Common.getDeviceParamsJSON(mContext);
			oDeviceParam.remove("macAddress");
			oDeviceParam.remove("serialNumber");
			oDeviceParam.put("macAddress", "");
			oDeviceParam.put("serialNumber", "");
			JsonPostParams opp = new JsonPostParams(10000, strURL, oDeviceParam, "checkLoginBlank");
			JsonPost op = new JsonPost(this);
			op.execute(opp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
 	// fetch the auth server address
	private void checkInitialURL() {
		// The flag is set first, so the checkAuth in the catch below goes on to the key and login
		// path instead of coming back here.
		isInitalURLChecked = true;
		try {
			JSONObject oDeviceParam = Common.getDeviceParamsJSON(mContext);
			oDeviceParam.remove("action");
			oDeviceParam.put("action", "getURL");
			// The answer's "resp" becomes strURL in the getURL handler.
			JsonPostParams opp = new JsonPostParams(10000, initialCheckURL, oDeviceParam, "getURL");
			JsonPost op = new JsonPost(this);
			op.execute(opp);
		}
		catch (Exception e) {
			checkAuth();
		}
	}

	// use token for auto login
	public void checkToken(String token) {
		// A failing put is swallowed, and the body is still sent with whatever fields were added
		// before it.
		JSONObject oJSON = new JSONObject();
		oJSON = Common.addAPIKeys(oJSON, "useToken");
		try {
			oJSON.put("token", token);
			oJSON.put("applicationType",Common.applicationType+"");
			oJSON.put("deviceType",Common.deviceType+"");
			oJSON.put("appVersion",Common.appVersion);
			oJSON.put("gmt", Common.getTimeZoneOffset()+"");
			DeviceProperties deviceProps = Common.getDeviceProperties(mContext);

			oJSON.put("deviceFirmware", deviceProps.deviceFirmware);
			oJSON.put("deviceInfo", deviceProps.deviceInfo);
			oJSON.put("deviceModel", deviceProps.deviceModel);

		} catch (JSONException e1) {
		}

		JsonPostParams opp = new JsonPostParams(10000, strURL, oJSON, "useToken");
		JsonPost op = new JsonPost(this);
		op.execute(opp);
	}

	@JavascriptInterface
	public void sendBrowserParams(String bW, String bH) {
		// Integer.parseInt throws on non-numeric text. Banners built later receive these sizes
		// when they are constructed.
		browserWidth = Integer.parseInt(bW);
		browserHeight = Integer.parseInt(bH);
	}
	
	@JavascriptInterface
	public void showBannerScreenSaver(String place) {
		Log.i("showBanner", place + " -------");
		// The banner exists only after a login answer has been handled, so earlier calls are
		// ignored.
		if (oBanner != null)
			oBanner.showBannerScreenSaver(place);
	}
	
	@JavascriptInterface
	public void showBanner(String place) {
		Log.i("showBanner", place + " -------");
		if (oBanner != null)
			oBanner.show(place);
	}

	@JavascriptInterface
	public void hideBanner() {
		if (oBanner != null)
			oBanner.hide();
	}
	
	@JavascriptInterface
	public void useToken(String token) {
		try {
			checkToken(token);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	@JavascriptInterface
	public void jsonCall(String url, String onSuccess, String onError) {
		try {
			// Only the query part of the URL is used; the body is always posted to strURL, and the
			// answer is passed to the function named in onSuccess.
			JSONObject oJSON = getJSONFromQuery(url);
			JsonPostParams opp = new JsonPostParams(10000, strURL, oJSON,
					onSuccess, onError);
			JsonPost op = new JsonPost(this);
			op.execute(opp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getDeviceGAID() {
		return deviceGAID;
	}

	@JavascriptInterface
	public String getDevice() {
		return strDeviceJSON;
	}
	
	@JavascriptInterface
	public void setCallBack(String strRetCallBack) {
		strCallBack = strRetCallBack;
	}

	@JavascriptInterface
	public void ExitApp() {
		((Activity) mContext).finish();
	}

	@JavascriptInterface
	public void LogEvent(String strMsg) {
		Log.v("JsMsg:", strMsg + " --------");
	}

	@JavascriptInterface
	public void setTimeZone(String offset) {
		// Example: "+3" sets the default zone to GMT+3:00 for the whole process.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + offset + ":00"));
	}

	@JavascriptInterface
	public int getTimeZone() {
		// Raw offset in milliseconds; for GMT+3:00 that is 10800000.
		return TimeZone.getDefault().getRawOffset();
	}
	
	private void runOnUiThread(Runnable r) {
		// Posting to the main-looper handler runs the WebView call on the UI thread, whatever
		// thread called callBackJS.
		mHandler.removeCallbacks(r);
        mHandler.post(r);
	}
}
