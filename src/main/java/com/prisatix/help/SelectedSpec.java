/*
 * Holds one static spec-selection map that callers read and fill in place through getdata.
 */
package com.prisatix.help;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 规格选中状态: 规格序号 -> 规格名 -> 规格序号 -> 每个选项是否选中
 */
public class SelectedSpec {

	private static HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> data = new HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>>();

	public static HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> getdata() {
		return data;
	}

	/**
	 * 清空传入的map并保存它, 上一个商品的规格不会留下
	 */
	public static void setinitdata(HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Boolean>>>> map) {
		// The caller's own map is emptied and then kept, so whatever it held before is lost.
		map.clear();
		data = map;
	}
}
