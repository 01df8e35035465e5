/*
 * Holds a product's id, name, image URL, price, current price, discount and spec as read-only
 * strings. Price and current price are separate fields, and nothing here relates them.
 */
package com.prisatix.eneity;

public class DiscountInfo{

	private String id;
	private String name;
	private String imgurl;
	private String price;
	private String currentprice;
	private String discount;
	private String spec;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getImgurl() {
		return imgurl;
	}
	public String getPrice() {
		return price;
	}
	public String getCurrentprice() {
		return currentprice;
	}
	public String getDiscount() {
		return discount;
	}
	public String getSpec() {
		return spec;
	}
}
