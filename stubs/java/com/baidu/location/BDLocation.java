package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: a location as LocationClient delivers it.
 */
public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
