package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: only the address flag matters here
 * (without it a location has no city).
 */
public class LocationClientOption {
	boolean needAddress;

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
