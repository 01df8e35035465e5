/*
 * Holds a product's image URL, name, price, current price, stock, volume and score as read-only
 * strings. Numeric-looking values stay text and are not parsed.
 */
package com.prisatix.eneity;

public class GoodsInfo{

	private String imgurl;
	private String name;
	private String price;
	private String currentprice;
	private String stock;
	private String volume;
	private String score;
	public String getImgurl() {
		return imgurl;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getCurrentprice() {
		return currentprice;
	}
	public String getStock() {
		return stock;
	}
	public String getVolume() {
		return volume;
	}
	public String getScore() {
		return score;
	}
}
