package com.ralvatix.interfaces;

import android.util.Log;

/**
 * SDK log: every line goes to Android's log and is kept in memory for the log viewer.
 */
public class GPLog {
	private static final StringBuilder log = new StringBuilder();

	public static void pushLog(String message) {
		Log.d(RALVATIX.TAG, String.valueOf(message));
		synchronized (log) {
			log.append(message).append('\n');
		}
	}

	public static String getLog() {
		synchronized (log) {
			return log.toString();
		}
	}
}
