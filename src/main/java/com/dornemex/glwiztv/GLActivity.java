/*
 * Reports viewing sessions to the server through JsonPost. init copies content fields from a query
 * string and location fields from the device JSON. scheduleStart posts a start record after a
 * delay that depends on the content type. Every reply to a start or update post schedules the next
 * update heartbeat, until sendEndActivity posts the end record and stops it. isStarted and
 * hasLoggedStart make sendEndActivity post at most once per started session.
 */
package com.dornemex.glwiztv;

import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GLActivity implements OnPostResult{

	/**
	 * Must be set, by the JSInterface constructor, before init, scheduleStart or any post, because
	 * the no-argument constructor leaves it null.
	 */
	public JSInterface jsInterface=null;
	
	//Variables that are sent to the server
	public String DeviceType_ID="8";
	public String U_ID="0";
	public String BoxID=""; 
	public String DeviceID="";
	public String PackageID="";
	public String content_ID="";
	public String content_Name="";
	public String ContentType_ID="";//2 for VOD
	public String StartFirstTime="10";
	public String IPADD="";
	public String Stream_IP="";
	public String User_Country="";
	public String User_Province="";
	public String User_City="";
	public String deviceModel="";
	public String hardwareID="";
	public String streamType="";
	
	/**
	 * Binds to the Looper of the constructing thread, so every callback runs there, and
	 * construction on a thread without a Looper throws.
	 */
	private Handler mHandler       = new Handler();
	private boolean isStarted=false;
	private boolean hasLoggedStart=false;
	
	//Delays 
	private int ActivityDelayRadio=20000;
	/**
	 * The defaults are in milliseconds, for example 5*60*1000 = 300000 for the heartbeat, and the
	 * constructor can overwrite them.
	 */
	private int ActivityDelayVOD=10000;
	private int ActivityDelayEPG=60000;
	private int ActivityDelayLiveTV=60000;
	private int ActivityHeartBeat=5*60*1000;

	public GLActivity(){
		
	}
	/**
	 * Parses the five delays from devicebox.Settings, stored as strings. A missing key or
	 * non-numeric value stops parsing there, so the values already read are kept and the rest stay
	 * at their defaults.
	 */
	public GLActivity(JSInterface jsi){
		jsInterface=jsi;
		try {
			String strDevice=jsInterface.getDevice();
			JSONObject objJson = new JSONObject(strDevice);
			JSONObject objJsonDeviceBox = objJson.getJSONObject("devicebox");
			JSONObject objJsonSettings = objJsonDeviceBox.getJSONObject("Settings");
			
			ActivityDelayRadio=Integer.parseInt(objJsonSettings.getString("ActivityDelayRadio"));
			ActivityDelayVOD=Integer.parseInt(objJsonSettings.getString("ActivityDelayVOD"));
			ActivityDelayEPG=Integer.parseInt(objJsonSettings.getString("ActivityDelayEPG"));
			ActivityDelayLiveTV=Integer.parseInt(objJsonSettings.getString("ActivityDelayLiveTV"));
			ActivityHeartBeat=Integer.parseInt(objJsonSettings.getString("ActivityHeartBeat"));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Each key is optional, because getString throws on a missing key and the exception is
	 * swallowed, leaving the field at its previous value. If the device string fails to parse or
	 * lacks devicebox, every field after that point is skipped.
	 */
	public void init(String strParams){
		try {
			JSONObject objJson = jsInterface.getJSONFromQuery(strParams);
			
			try {
				ContentType_ID=objJson.getString("ContentType_ID");
			} catch (Exception e) {
				
			}try {
				content_ID=objJson.getString("content_ID");
				
			} catch (Exception e) {
			}try {
				PackageID=objJson.getString("PackageID");
				
			} catch (Exception e) {
			}try {
				// The content name is taken from the "channelName" key.
				content_Name=objJson.getString("channelName");
			} catch (Exception e) {
				
			}
			try {
				streamType=objJson.getString("streamType");
			} catch (Exception e) {
				
			}

			String strDevice=jsInterface.getDevice();
			objJson = new JSONObject(strDevice);
			JSONObject objJsonDeviceBox = objJson.getJSONObject("devicebox");
			
			
			try {
				StartFirstTime="10";
			} catch (Exception e) {
				StartFirstTime="10";
			}
			try {
				User_City=objJsonDeviceBox.getString("city");
			} catch (Exception e) {
				
			}try {
				deviceModel=objJsonDeviceBox.getString("deviceModel");
			} catch (Exception e) {
				
			}try {
				User_Country=objJsonDeviceBox.getString("country");
			} catch (Exception e) {
				
			}try {
				User_Province=objJsonDeviceBox.getString("Province");
			} catch (Exception e) {
				
			}try {
				DeviceID=objJsonDeviceBox.getString("deviceID");
			} catch (Exception e) {
				
			}try {
				BoxID=objJsonDeviceBox.getString("BoxID");
			} catch (Exception e) {

			}
			try {
				hardwareID=objJsonDeviceBox.getString("HardwareID");
			} catch (Exception e) {

			}
			

		} catch (JSONException e) {
			
		}
		
	}
	/**
	 * A ContentType_ID of "2" uses the VOD delay and every other value uses the live TV delay.
	 * Removing the pending callback first makes repeated calls restart the timer instead of
	 * queuing a second start.
	 */
	public void scheduleStart(){
		int startDelay=ActivityDelayLiveTV;
		try {
			if("2".equals(ContentType_ID)){
				startDelay=ActivityDelayVOD;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			startDelay=100000;
		}
		mHandler.removeCallbacks(sendStartActivity);
		mHandler.postDelayed(sendStartActivity, startDelay);
	}

	/**
	 * Pending start and update posts are always cancelled. The end record is posted only if the
	 * start runnable actually ran, and the flags are cleared so a second call posts nothing.
	 */
	public void sendEndActivity(){

		mHandler.removeCallbacks(sendStartActivity);
		mHandler.removeCallbacks(sendUpdateActivity);

		if(!isStarted)return;
		isStarted=false;
		
		Log.i("hasLoggedStart",hasLoggedStart+" ----------------------");
		
		if(!hasLoggedStart)return;
		hasLoggedStart=false;
	
		String strUrl="?f=New_UpdateTime&DeviceType_ID="+DeviceType_ID+"&U_ID=0&BoxID="+BoxID+"&DeviceID="+DeviceID+"&PackageID="+PackageID+"&content_ID="+content_ID+"&ContentType_ID="+ContentType_ID;
		JSONObject jsonObject = jsInterface.getJSONFromQuery(strUrl);
		
		// The "sendEndActivity" tag tells onPostResult to stop the heartbeat instead of
		// rescheduling it.
		JsonPostParams mJSonParams=new JsonPostParams(10000,jsInterface.strURL,jsonObject,"sendEndActivity");
		new JsonPost(this).execute(mJSonParams);

	}

	Runnable sendStartActivity = new Runnable() {
        @Override
        public void run() {
        	// Both flags are set before the post, so sendEndActivity reports the session even if
        	// the start request fails.
        	isStarted=true;
        	hasLoggedStart=true;
        	
    		// U_ID is fixed at 0 and IPADD is always sent empty.
    		String strUrl="?f=New_InsertStartTime&DeviceType_ID="+DeviceType_ID+"&U_ID=0&BoxID="+BoxID+"&DeviceID="+DeviceID+"&PackageID="+PackageID+"&content_ID="+content_ID+"&content_Name="+content_Name+"&ContentType_ID="+ContentType_ID+"&StartFirstTime="+StartFirstTime+"&IPADD=&Stream_IP="+Stream_IP+"&User_Country="+User_Country+"&User_Province="+User_Province+"&User_City="+User_City+"&deviceModel="+deviceModel;
    		JSONObject jsonObject = jsInterface.getJSONFromQuery(strUrl);
    		JsonPostParams mJSonParams=new JsonPostParams(10000,jsInterface.strURL,jsonObject,"sendStartActivity");
    		new JsonPost(mGLActivity).execute(mJSonParams);
        }
    };
    /**
     * Inside the anonymous Runnables "this" is the Runnable, so this field holds the outer object
     * for JsonPost. It is initialised before any run() can read it.
     */
    GLActivity mGLActivity=this;
    Runnable sendUpdateActivity = new Runnable() {
        @Override
        public void run() {
        	// An update also cancels any start that is still pending.
        	mHandler.removeCallbacks(sendStartActivity);
        	
    		String strUrl="?f=New_UpdateTime&DeviceType_ID="+DeviceType_ID+"&U_ID=0&BoxID="+BoxID+"&DeviceID="+DeviceID+"&PackageID="+PackageID+"&content_ID="+content_ID+"&ContentType_ID="+ContentType_ID;
    		JSONObject jsonObject = jsInterface.getJSONFromQuery(strUrl);
    		JsonPostParams mJSonParams=new JsonPostParams(10000,jsInterface.strURL,jsonObject,"sendUpdateActivity");
    		new JsonPost(mGLActivity).execute(mJSonParams);
        }
    };
	@Override
	public void onPostResult(String data,JsonPostParams mJSonParams) {
		String onSuccessJava= mJSonParams.onSuccessJava;
		try {
			try {
				final JSONObject objJson = new JSONObject(data);
				final String strError=objJson.getString("Error");
				if(strError.indexOf("connect")>=0) {
					Log.i("onPostResult Activity", onSuccessJava + " " + data);
					//reset pk
					Common.pk="";
                    Common.ps="";
                    jsInterface.getAuthKeys("getOnlyAuthKeys");
                }
			}catch (Exception e){

			}
			// Replies to start and update posts reschedule the heartbeat ActivityHeartBeat
			// milliseconds later, which keeps updates repeating. The end reply cancels it.
			if(onSuccessJava!="sendEndActivity"){
				mHandler.removeCallbacks(sendUpdateActivity);
				mHandler.postDelayed(sendUpdateActivity, ActivityHeartBeat);
			}else{
				mHandler.removeCallbacks(sendUpdateActivity);
			}
			final JSONObject objJson = new JSONObject(data);

				
			
		} catch (JSONException e) {
			
		}
		
	}

}
