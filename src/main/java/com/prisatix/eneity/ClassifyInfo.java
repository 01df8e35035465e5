/*
 * Read-only classification entry with an id, name and image URL, used by the menu and grid
 * adapters.
 */
package com.prisatix.eneity;

public class ClassifyInfo{

	private String id;
	private String name;
	private String imgurl;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getImgurl() {
		return imgurl;
	}
}
