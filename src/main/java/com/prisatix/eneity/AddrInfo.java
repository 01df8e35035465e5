/*
 * Holds one address record with its id, name, mobile number, address, area and a default flag, all
 * as strings with getters only. It is Serializable, so instances can be written through Java
 * serialization.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class AddrInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String mobile;
	private String address;
	private String area;
	private String isdefault;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAddress() {
		return address;
	}
	public String getArea() {
		return area;
	}
	public String getIsdefault() {
		return isdefault;
	}
}
