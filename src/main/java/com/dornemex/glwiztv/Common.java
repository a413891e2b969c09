/*
 * Static helpers that assemble JSON request bodies describing the app and device.
 * getDeviceParamsJSON starts from addAPIKeys, then adds fields from getDeviceProperties. Those
 * fields come from Build values, the android_id setting and a MAC read from sysfs or the Wi-Fi
 * manager. pk and ps are mutable static credentials read each time addAPIKeys runs, so their
 * current values go into every payload built afterwards.
 */
package com.dornemex.glwiztv;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	public static String appVersion="4.74";
	public static String appName="GLWizTV";
	public static String fileSaveTime="mfsavetime";
	public static int deviceType=7;
	public static int applicationType=5;
	/**
	 * Both start empty, and GLActivity clears them again when a server reply reports a connect
	 * error.
	 */
	public static String pk="";
	public static String ps="";
	public static String adTagURL = "https://googleads.g.doubleclick.net/pagead/ads?ad_type=video&client=ca-video-pub-YOUR_PUBLISHER_ID&description_url=http%3A%2F%2Fvideo.example&channel=YOUR_CHANNEL_ID&videoad_start_delay=0&hl=en";

	private static Common instance = new Common();

	private Common()
	{

		
	}

	/**
	 * Mutates and returns the same object passed in. A JSONException is only printed, so keys put
	 * before the failure stay in place.
	 */
	public static JSONObject addAPIKeys(JSONObject parmsPost,String action){
		try {
			parmsPost.put("APIKey",pk);
			parmsPost.put("APIPassword",ps);
			parmsPost.put("action",action);
			parmsPost.put("appVersion",appVersion);
			parmsPost.put("deviceType",deviceType);
			parmsPost.put("appName",appName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parmsPost;
	}
	public static int getTimeZoneOffset(){
		int timezoneoffset=0;
		try {

			Calendar calender = Calendar.getInstance();
			java.util.Date date = calender.getTime();
			TimeZone mTimeZone = TimeZone.getDefault();
			// getOffset returns milliseconds for the current instant, daylight saving included, so
			// a zone two hours ahead of UTC gives 7200.
			timezoneoffset = mTimeZone.getOffset(date.getTime())/1000 ;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return timezoneoffset;
	}
	
	public static Common getInstance() {
		return instance;
	}

	public static String getRandomString() {
		Random rnd=new Random();
		StringBuilder sb = new StringBuilder( 20 );
        for (int i = 0; i < 20; i++) 
            sb.append( (char)(32 + rnd.nextInt(96)) );
        return sb.toString();
	}
	
	public static DeviceProperties getDeviceProperties(Context ctx){
		DeviceProperties deviceProperties=new DeviceProperties();
		deviceProperties.deviceFirmware=Build.VERSION.RELEASE;
		deviceProperties.deviceInfo=Build.BRAND+"-"+Build.DEVICE+"-"+Build.HARDWARE+"-"+Build.VERSION.SDK;
		deviceProperties.deviceModel=Build.MODEL;
		deviceProperties.macAddress=getMac(ctx);
		deviceProperties.serialNumber=getSeriaNumber(ctx);
		return deviceProperties;
	}
	/**
	 * Returns the android_id setting, but Build.SERIAL for the same models that isBoxHD300
	 * matches.
	 */
	public static String getSeriaNumber(Context ctx){
		String androidId = Settings.System.getString(ctx.getContentResolver(), "android_id");
		if(Build.MODEL.indexOf("Box HD300")>0 ||
         Build.MODEL.indexOf("HD500")>0  ) {
			androidId=Build.SERIAL;
		}
		
		return androidId;
	}
	/**
	 * Prefers the eth0 address from sysfs and falls back to the Wi-Fi address. A failure in either
	 * lookup leaves that part empty, so the result is "" when both fail.
	 */
	public static String getMac(Context ctx){
		
		String stb_mac = "";
		try {
			 stb_mac = getMacAddr("eth0"); 

		} catch (Exception e) {
			
		}
		
		
		String wlan_mac = "";
		try {
			// --- Wireless Info ---
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A null MAC from WifiInfo throws here and is caught, leaving wlan_mac empty.
			wlan_mac = wifiInfo.getMacAddress().replaceAll(":", "");		

		} catch (Exception e) {
			
		}
		
		 
		return (!stb_mac.isEmpty())?stb_mac:wlan_mac;
	}
	
	private static String getMacAddr(String ifName) {
		return readSysFile("/sys/class/net/" + ifName + "/address");
	}
	/**
	 * Reads the whole file in chunks of 1024 chars. An IOException returns "" at once, and the
	 * text otherwise has every ':' and newline removed, so "01:02\n" becomes "0102".
	 */
	public static String readSysFile(String fileName) {
		final int ARRAY_SIZE = 1024;
		StringBuffer outputBuffer = new StringBuffer(1000);
		String outputString = "";
		try {
			BufferedReader fileInputReader = new BufferedReader(
					new FileReader(fileName));
			char[] byteArray = new char[ARRAY_SIZE];
			int bytesRead = 0;
			while ((bytesRead = fileInputReader.read(byteArray)) != -1) {
				outputBuffer.append(String.valueOf(byteArray, 0, bytesRead));
			}
			fileInputReader.close();
		} catch (IOException e) {
			return outputString;
		}

		outputString = outputBuffer.toString();
		outputString = outputString.replace(":", "");
		outputString = outputString.replace("\n", "");
		return outputString;
	}
	
	public static boolean isBoxHD300(){
		return (Build.MODEL.indexOf("Box HD300")>0 || Build.MODEL.indexOf("HD500")>0);
	}
	public static boolean isBoxHD500(){
		return (Build.MODEL.toLowerCase().indexOf("hd500")>0);
	}
	/**
	 * The string forms of deviceType and appVersion put here replace the values addAPIKeys just
	 * wrote, and the action is fixed to "checkNewDevice".
	 */
	public static JSONObject getDeviceParamsJSON(Context ctx ){
		DeviceProperties props = Common.getDeviceProperties(ctx);
		JSONObject parmsPost=new JSONObject();

		parmsPost = addAPIKeys(parmsPost,"checkNewDevice");
		try {
			parmsPost.put("applicationType",""+applicationType);
			parmsPost.put("deviceType",""+deviceType);
			parmsPost.put("appVersion",appVersion);
			parmsPost.put("gmt",""+Common.getTimeZoneOffset());
			parmsPost.put("deviceFirmware",props.deviceFirmware);
			parmsPost.put("deviceInfo",props.deviceInfo);
			parmsPost.put("deviceModel",props.deviceModel);
			parmsPost.put("macAddress",props.macAddress);
			parmsPost.put("serialNumber",props.serialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parmsPost;
	}
}
