/*
 * Holds an area's id and name as strings; only the name can be changed. The class is Serializable.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class AreaInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
