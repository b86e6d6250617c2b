/*
 * Static conversions between milliseconds, seconds and days, plus a days:hours:minutes:seconds
 * formatter.
 */
package com.solvavex.android.util;

public class TimeUtil {

	public static final long getMilisSince1970(){
		return System.currentTimeMillis();
	}
	
	/**
	 * Splits a second count with no zero padding; 90061 seconds gives 1:1:1:1.
	 */
	public static String getFormattedTime(long secondsLeft) {
		final long seconds = secondsLeft % 60;
		final long minutes = (secondsLeft / 60) % 60;
		final long hours = ((secondsLeft / 60) / 60) % 24;
		final long days = ((secondsLeft / 60) / 60) / 24;
		
		return (String.valueOf(days) + ":" + 
				String.valueOf(hours) + ":" + 
				String.valueOf(minutes) + ":" +
				String.valueOf(seconds) );
	}
	
	public static int secondsToDays(long secondsduration) {
		// 86400 seconds per day; integer division truncates toward zero.
		return (int) ((secondsduration) / 86400);
	}
	
	public static int msToDays(long msDuration) {
		return (int) ((msDuration) / 86400000);
	}
	
	public static long msToSeconds(long ms) {
		return ms / 1000;
	}
	
	public static long getUTCSeconds() {
		return msToSeconds(System.currentTimeMillis());
	}
}
