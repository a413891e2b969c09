/*
 * Holds one request: URL, JSON body, timeout, and either JavaScript callback names or a Java tag.
 * Fields a constructor leaves unset stay empty, and onPostResult checks onSuccess for emptiness to
 * choose between those two paths.
 */
package com.dornemex.glwiztv;

import org.json.JSONObject;

public final class JsonPostParams {
	public int intTimeout = 15000;
	public String strURL = "";
	public JSONObject oJSON = new JSONObject();
	public String onSuccess = "";
	public String onSuccessJava = "";	
	public String onError = "";
	
	JsonPostParams(int timeout, String url, JSONObject json, String successCallback, String errorCallback) {
		intTimeout = timeout;
		strURL = url;
		oJSON = json;
		onSuccess = successCallback;
		onError = errorCallback;
	}
	JsonPostParams(int timeout, String url, JSONObject json, String successJava) {
		intTimeout = timeout;
		strURL = url;
		oJSON = json;
		onSuccessJava = successJava;
	}
}
