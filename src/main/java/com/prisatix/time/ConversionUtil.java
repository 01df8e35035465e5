/*
 * Splits a count of seconds into hour, minute and second strings.
 */
package com.prisatix.time;

import java.util.ArrayList;

public class ConversionUtil
{

	/**
	 * Example: 3725 gives ["1", "2", "5"].
	 */
	public static ArrayList<String> Gettime(int time)
	{
		String hour = (time/3600) + "";
		
		String minute;
		minute = (time % 3600) / 60 + "";
		String second;
		second = (time % 3600) % 60 + "";
		ArrayList<String> tm = new ArrayList<String>();
		tm.add(hour);
		tm.add(minute);
		tm.add(second);
		return tm;
	}

}
