/*
 * Pairs an image URL with a toid value, both as read-only strings.
 */
package com.prisatix.eneity;

public class HomeImgInfo{

	private String imageurl;
	private String toid;
	public String getImageurl() {
		return imageurl;
	}
	public String getToid() {
		return toid;
	}
}
