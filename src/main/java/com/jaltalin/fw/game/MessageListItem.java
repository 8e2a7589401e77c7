/*
 * A message text stamped with the wall-clock time, in milliseconds, when it was created.
 */
package com.jaltalin.fw.game;

public class MessageListItem {
	private long time = 0;
	private String message = "";

	public MessageListItem(String s) {
		time = System.currentTimeMillis();
		message = s;
	}

	public long getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
	
}
