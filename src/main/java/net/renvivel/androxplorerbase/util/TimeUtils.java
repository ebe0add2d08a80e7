package net.renvivel.androxplorerbase.util;

/**
 * Wall-clock time in milliseconds, as stored in the databases and shown in reports.
 */
public class TimeUtils {

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return now();
	}

	public static long nowMillis() {
		return now();
	}
}
