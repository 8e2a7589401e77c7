/*
 * Holds one stored entry as a time and a text, written as "[time]text". Line breaks become <br/>,
 * so every entry fits on one file line.
 */
package com.jaltalin.util.file.db.rest;

import com.jaltalin.util.DateTimeUtil;

public class RestDbResource {
	String time = "";
	String string = "";
	
	
	public RestDbResource(String s) {
		time = DateTimeUtil.now();
		string = s.replaceAll("\r\n|\r|\n", "<br/>");
	}
	
	
	public RestDbResource(String t, String s) {
		time = t.replaceAll("\\[|\\]", "");
		string = s.replaceAll("\r\n|\r|\n", "<br/>");
	}	
	
	
	public String toString() {
		return "[" + time + "]" + string;
	}
	
	
	/**
	 * "[12:00]hi" gives time "12:00" and text "hi". Without a ']', the time is empty and the whole
	 * line is the text.
	 */
	public static RestDbResource parseFrom(String s) {
		int i = s.indexOf("]");
		String timePart = s.substring(0, i + 1).replaceAll("\\[|\\]", "");
		String stringPart = s.substring(i + 1, s.length()).replaceAll("\r\n|\r|\n", "<br/>");
		
		return new RestDbResource(timePart, stringPart);
	}
	
	
	public String getTime() {
		return time;
	}

	
	public String getString() {
		return string;
	}
}
