/*
 * Holds a record's name, cost, issend flag, date and image URL as read-only strings. Cost and
 * issend are not parsed.
 */
package com.prisatix.eneity;

public class RecordInfo{

	private String name;
	private String cost;
	private String issend;
	private String date;
	private String imgurl;
	public String getName() {
		return name;
	}
	public String getCost() {
		return cost;
	}
	public String getIssend() {
		return issend;
	}
	public String getDate() {
		return date;
	}
	public String getImgurl() {
		return imgurl;
	}
}
