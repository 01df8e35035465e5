/*
 * Serializable record of one product image URL and its isdefault value, both kept as strings and
 * read or written through getters and setters.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class ImgUrlInfo implements Serializable{

	/**
	 * 商品图片URL数据类
	 */
	private static final long serialVersionUID = 1L;
	private String imgurl;
	private String isdefault;
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
	
	
}
