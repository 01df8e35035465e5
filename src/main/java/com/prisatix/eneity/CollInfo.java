/*
 * Holds an item's id, name, price and image URL as strings, readable only through getters.
 */
package com.prisatix.eneity;

public class CollInfo{

	private String id;
	private String name;
	private String price;
	private String imgurl;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getImgurl() {
		return imgurl;
	}
}
