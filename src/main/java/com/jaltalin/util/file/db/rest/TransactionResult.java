/*
 * Carries the outcome of one RestDb transaction to subscribers: its number, success flag, message,
 * path and resources. Subclass constructors set the package-visible fields directly. Defaults are
 * success, empty strings and an empty list.
 */
package com.jaltalin.util.file.db.rest;

import com.jaltalin.util.pattern.IPublishedResult;

import java.util.ArrayList;

public class TransactionResult implements IPublishedResult {
	String resourcePath = "";
	boolean result = true;
	String message = "";
	long transaction = 0;
	ArrayList<RestDbResource> resources = new ArrayList<RestDbResource>();

	
	public ArrayList<RestDbResource> getResources() {
		return resources;
	}

	
	public void setResources(ArrayList<RestDbResource> resources) {
		this.resources = resources;
	}
	
	
	public boolean isResult() {
		return result;
	}

	
	public void setResult(boolean result) {
		this.result = result;
	}

	
	public long getTransaction() {
		return transaction;
	}

	
	public void setTransaction(long transaction) {
		this.transaction = transaction;
	}

	
	public String getMessage() {
		return message;
	}

	
	public void setMessage(String message) {
		this.message = message;
	}

	
	/**
	 * There is no setter, and extract results never set this value, so they return an empty
	 * string.
	 */
	public String getResourcePath() {
		return resourcePath;
	}	
}
