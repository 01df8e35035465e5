/*
 * Stores stock, price and stockid strings. Stock and price can only be written here, and only
 * stockid can be read back.
 */
package com.prisatix.eneity;

public class StockInfo{

	private String stock;
	private String price;
	private String stockid;
	public void setStock(String stock) {
		this.stock = stock;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStockid() {
		return stockid;
	}
	public void setStockid(String stockid) {
		this.stockid = stockid;
	}
}
