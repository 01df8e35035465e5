/*
 * Holds one cart line: its id, the product and stock ids it refers to, and its name, image URL,
 * current price and purchase count, all as strings. Every field except the id has a setter, so the
 * id can only be read. SureCartAdapter shows the price and count with prefixes. The class is
 * Serializable.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class CartInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String productid;
	private String stockid;
	private String name;
	private String imgurl;
	private String currentprice;
	private String buycount;
	public String getId() {
		return id;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getStockid() {
		return stockid;
	}
	public void setStockid(String stockid) {
		this.stockid = stockid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getCurrentprice() {
		return currentprice;
	}
	public void setCurrentprice(String currentprice) {
		this.currentprice = currentprice;
	}
	public String getBuycount() {
		return buycount;
	}
	public void setBuycount(String buycount) {
		this.buycount = buycount;
	}
}
