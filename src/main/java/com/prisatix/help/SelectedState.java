/*
 * Keeps one static cart-selection map shared by every caller; it stays null until setIsSelected is
 * called.
 */
package com.prisatix.help;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车选中状态
 */
public class SelectedState {

	private static HashMap<Integer, ArrayList<Boolean>> isSelected;

	public static HashMap<Integer, ArrayList<Boolean>> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, ArrayList<Boolean>> isSel) {
		isSelected = isSel;
	}
}
