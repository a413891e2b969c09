/*
 * Holds per-playback ad state and picks which provider to use next. For a non-live adType,
 * getAdProvider returns "glad" until hasGLAd is set. After that it returns "google", and "resume"
 * once hasGoogleAd is also set. A live midroll skips the "glad" step. reset clears the flags and
 * the ad type between sessions.
 */
package com.dornemex.glwiztv;

import android.util.Log;

public class GLAdManager {
	public GLMedia mMedia=null;
	public boolean hasGoogleAd=false;
	public boolean hasGLAd=false;
	public boolean isAllAdsError=false;
	public boolean isInAdDurationRequest=false;
	public int intMidrollDuration = 10;
	/**
	 * Case-sensitive name match, so "VODMidroll" gives 4 and any unmatched name gives 1.
	 */
	public int getAdTypeID(){
		int retVal=1;
		if(adType.equals("LivePreroll")){retVal=1;}
		else if(adType.equals("LiveMidroll")){retVal=2;}
		else if(adType.equals("VODPreroll")){retVal=3;}
		else if(adType.equals("VODMidroll")){retVal=4;}
		else if(adType.equals("VODPostroll")){retVal=5;}
		return retVal;
	}
	public String adType="VODPreroll";
	public int skippableAfter=-1;
	public int glAdDuration=10;
	public boolean isSkippable=true;
	public long lngReplacementStart=0;
	/**
	 * Leaves skippableAfter, the durations, isSkippable and mMedia untouched.
	 */
	public void reset(){
		hasGLAd=false;
		hasGoogleAd=false;
		isAllAdsError=false;
		adType="VODPreroll";
	}
	public String getAdProvider(){
		String adProvider="glad";
		//switch for google
		if(this.adType.equalsIgnoreCase("LiveMidroll")){
			if(this.hasGoogleAd){
				adProvider="resume";
			}else{
				adProvider="google";
			}

		}else if(this.hasGLAd){

			if (this.hasGoogleAd) {
				adProvider = "resume";
			} else {
				adProvider = "google";
			}
		}
		Log.i("getAdProvider",adProvider+" -------");
		return adProvider;
	}
	GLAdManager(){

	}

}
