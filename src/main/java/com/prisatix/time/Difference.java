/*
 * Computes seconds remaining until the next of the fixed hours 10, 15 or 20, wrapping to 10 the
 * next day. The no-argument version reads the current clock. The String version parses the given
 * time and also updates end, TIME and ishour. customTime does the same for one given target hour.
 * Each call overwrites the shared static results, so callers should read them right after the
 * call.
 */
package com.prisatix.time;

import java.util.Calendar;

/**
 * 获取时间差
 * 
 *
 */
public class Difference {
	
	/**
	 * 时间差（秒）
	 */
	public static int ishour=0;
	public static String end="";
    public static String TIME="";
    private static int rtime;
	/**
	 * Example: at 14:30:00 the hour is below 15, giving (15-14)*3600 - 30*60 - 0 = 1800.
	 */
	public static int gettime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		System.out.println(""+minute +"--"+hour+"--"+second);
		if (hour<10) {
			rtime=(10-hour)*60*60-minute*60-second;
			return rtime;
		}else if (hour<15) {
			rtime=(15-hour)*60*60-minute*60-second;
			return rtime;
		}else if (hour<20) {
			rtime=(20-hour)*60*60-minute*60-second;
			return rtime;
		}else {
			// 距次日10点
			rtime=(24-hour)*60*60-minute*60-second+3600*10;
			return rtime;
		}
		
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric input.
	 */
	public static int gettime(String hourS,String minuteS,String secondS) {
		int hour=Integer.parseInt(hourS);
		int minute=Integer.parseInt(minuteS);
		int second=Integer.parseInt(secondS);
		System.out.println(""+minute +"--"+hour+"--"+second);
		if (hour<10) {
			rtime=(10-hour)*60*60-minute*60-second;
			// In each branch, end and TIME are set to the strings chosen for that time slot.
			end="20:00";
			TIME="20";
			ishour=(10-hour)*60*60-minute*60-second;
			return rtime;
		}else if (hour<15) {
			rtime=(15-hour)*60*60-minute*60-second;
			ishour=(15-hour)*60*60-minute*60-second;
			end="10:00";
			TIME="10";
			return rtime;
		}else if (hour<20) {
			rtime=(20-hour)*60*60-minute*60-second;
			ishour=(20-hour)*60*60-minute*60-second;
			end="15:00";
			TIME="15";
			return rtime;
		}else {
			// Example: 22:00:00 gives 2*3600 + 36000 = 43200 seconds until 10:00 the next day.
			rtime=(24-hour)*60*60-minute*60-second+3600*10;
			ishour=(24-hour)*60*60-minute*60-second+3600*10;
			end="20:00";
			TIME="20";
			return rtime;
		}
		
	}
	/**
	 * An hour equal to CloTime goes to the next-day branch. Example: CloTime 18 at 20:15:00 gives
	 * (24-20+18)*3600 - 900 = 78300.
	 */
	public static int customTime(int inHour,int inMinute,int inSecond,int CloTime){
		int hour=inHour;
		int minute=inMinute;
		int second=inSecond;
		System.out.println(""+minute +"--"+hour+"--"+second);
		if (hour<CloTime) {
			rtime=(CloTime-hour)*60*60-minute*60-second;
			ishour=(CloTime-hour)*60*60-minute*60-second;
			return rtime;
		}else {
			rtime=(24-hour+CloTime)*60*60-minute*60-second;
			ishour=(24-hour+CloTime)*60*60-minute*60-second;
			return rtime;
		}
	}

}
