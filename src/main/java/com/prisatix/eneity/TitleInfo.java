/*
 * Holds an icon's name and image URL, as read by TitleAdapter.
 */
package com.prisatix.eneity;

public class TitleInfo{

	private String name;
	private String imgurl;
	public String getName() {
		return name;
	}
	public String getImgurl() {
		return imgurl;
	}
}
