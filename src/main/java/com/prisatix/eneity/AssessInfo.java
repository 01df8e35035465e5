/*
 * Holds an assessment's nickname, date and contents as read-only strings.
 */
package com.prisatix.eneity;

public class AssessInfo{

	private String nickname;
	private String date;
	private String contents;
	public String getNickname() {
		return nickname;
	}
	public String getDate() {
		return date;
	}
	public String getContents() {
		return contents;
	}
}
