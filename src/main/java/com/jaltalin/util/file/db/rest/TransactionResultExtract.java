package com.jaltalin.util.file.db.rest;

import java.util.ArrayList;

public class TransactionResultExtract extends TransactionResult {
	/**
	 * Hides the inherited field. getResources returns this one, which stays empty after the
	 * message-only constructor, so it is empty on failures.
	 */
	ArrayList<RestDbResource> resources = new ArrayList<RestDbResource>();
	
	public TransactionResultExtract(long transaction, boolean result, String message) {
		this.transaction = transaction;
		this.result = result;
		this.message = message;		
	}
	
	
	public TransactionResultExtract(long transaction, boolean result, ArrayList<RestDbResource> resources) {
		this.transaction = transaction;
		this.result = result;
		this.resources = resources;
	}	

	
	public ArrayList<RestDbResource> getResources() {
		return resources;
	}
}
