/*
 * Holds the device identity strings that Common.getDeviceProperties fills, and every field starts
 * as an empty string rather than null.
 */
package com.dornemex.glwiztv;

public class DeviceProperties {
	public String serialNumber;
	public String deviceInfo;
	public String deviceModel;
	public String macAddress;
	public String deviceFirmware;
	public DeviceProperties(){
		serialNumber="";
		deviceInfo="";
		deviceModel="";
		macAddress="";
		deviceFirmware="";
	}
}
