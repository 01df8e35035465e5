/*
 * Holds an order's id, order number, status, products and pay price as read-only strings. Status
 * and products are kept as raw text and are not decoded here.
 */
package com.prisatix.eneity;

public class OrderInfo{

	private String id;
	private String ordernumber;
	private String status;
	private String products;
	private String payprice;
	public String getId() {
		return id;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public String getStatus() {
		return status;
	}
	public String getProducts() {
		return products;
	}
	public String getPayprice() {
		return payprice;
	}
}
