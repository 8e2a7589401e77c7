/*
 * Builds an insert result in a single step, setting every inherited field, including the resource
 * path and the resources to be written.
 */
package com.jaltalin.util.file.db.rest;

import java.util.ArrayList;

public class TransactionResultInsert extends TransactionResult {

	public TransactionResultInsert(long transaction, String resourcePath, boolean result, String message, ArrayList<RestDbResource> resources) {
		this.transaction = transaction;
		this.resourcePath = resourcePath;
		this.result = result;
		this.message = message;
		this.resources = resources;
	}	
}
