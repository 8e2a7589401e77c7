package com.jaltalin.util.file.db.rest;

import java.util.ArrayList;

/**
 * Publishes the parsed resources unchanged, in file order.
 */
public class RunnableExtract extends AbstractRunnableExtract {

	public RunnableExtract(RestDb restDb, long transaction, String restResourcePath) {
		super(restDb, transaction, restResourcePath);
	}

	
	@Override
	protected ArrayList<RestDbResource> postProcess(ArrayList<RestDbResource> resources) {

		// do nothing in normal extract, just push back the result
		return resources;
	}
}
