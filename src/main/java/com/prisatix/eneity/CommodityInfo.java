/*
 * Holds a commodity's id, name, price, image URL, spec, score and volume as strings. Every field
 * except spec can be set, so spec keeps whatever value the object was built with. No field is
 * parsed or checked, and prices and counts stay text.
 */
package com.prisatix.eneity;

public class CommodityInfo{

	private String id;
	private String name;
	private String price;
	private String imgurl;
	private String spec;
	private String score;
	private String volume;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getSpec() {
		return spec;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
}
