/*
 * Holds an entry's id, name, cost and image URL as strings, readable only through getters.
 */
package com.prisatix.eneity;

public class ScoreInfo{

	private String id;
	private String name;
	private String cost;
	private String imgurl;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCost() {
		return cost;
	}
	public String getImgurl() {
		return imgurl;
	}
}
