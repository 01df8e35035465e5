/*
 * Holds one product inside an order: its id, product id, name, price, purchase count and image
 * URL, all as strings with getters only. It is Serializable, and OrderImageAdapter reads its image
 * URL.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class OrderProInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String productid;
	private String name;
	private String price;
	private String buycount;
	private String imgurl;
	public String getId() {
		return id;
	}
	public String getProductid() {
		return productid;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public String getBuycount() {
		return buycount;
	}
	public String getImgurl() {
		return imgurl;
	}
}
