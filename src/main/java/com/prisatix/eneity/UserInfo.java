/*
 * Holds a user's nickname, real name, face and address as strings, with a getter and setter for
 * each. No value is checked when set. The class is Serializable, so an instance can be written
 * through Java serialization.
 */
package com.prisatix.eneity;

import java.io.Serializable;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String nickname;
	private String realname;
	private String face;
	private String address;
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
