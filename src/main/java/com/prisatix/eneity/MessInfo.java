/*
 * Holds one message's title, contents and date strings, as shown by MessAdapter.
 */
package com.prisatix.eneity;

public class MessInfo{

	private String title;
	private String contents;
	private String date;
	public String getTitle() {
		return title;
	}
	public String getContents() {
		return contents;
	}
	public String getDate() {
		return date;
	}
}
