/*
 * Pairs a specification name with its array of choices; the same array object is stored and
 * returned.
 */
package com.prisatix.eneity;

/**
 * 规格: 名称和可选值
 */
public class AttrOrSpecInfo {

	private String name;
	private String[] value;
	public AttrOrSpecInfo(String name, String[] value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public String[] getValue() {
		return value;
	}
}
