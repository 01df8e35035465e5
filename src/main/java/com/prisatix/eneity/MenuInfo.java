/*
 * Holds a menu entry's image URL, name and des text as read-only strings.
 */
package com.prisatix.eneity;

public class MenuInfo{

	private String imgurl;
	private String name;
	private String des;
	public String getImgurl() {
		return imgurl;
	}
	public String getName() {
		return name;
	}
	public String getDes() {
		return des;
	}
}
