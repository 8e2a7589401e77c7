/*
 * Reads a stored resource file on a worker thread and publishes its contents as a transaction
 * result. run builds the full path and rejects a directory or a missing file. It then parses each
 * line into a RestDbResource, passes the list through the subclass's postProcess hook and notifies
 * RestDb subscribers using the transaction number it received.
 */
package com.jaltalin.util.file.db.rest;

import com.jaltalin.util.file.FileIo;

import java.io.File;
import java.util.ArrayList;

public abstract class AbstractRunnableExtract implements Runnable {

	protected RestDb restDb;
	protected long transaction; 
	protected String restResourcePath;
	
	
	public AbstractRunnableExtract(RestDb restDb, long transaction, String restResourcePath) {
		super();
		this.restDb = restDb;
		this.transaction = transaction;
		this.restResourcePath = restResourcePath;
	}


	public void run() {
		long t1, t2;
		t1 = System.currentTimeMillis();
		
		restResourcePath = restResourcePath.trim();
		
		StringBuilder sb = new StringBuilder();
		sb.append(restDb.getDbRoot());
		// Adds a separator only when the path lacks one, so root "db" with "a/log" or with
		// "/a/log" gives "db/a/log".
		if (!restResourcePath.startsWith("/")) sb.append("/");
		sb.append(restResourcePath);		
		
		String fullResourcePath = sb.toString();				
		File res = new File(fullResourcePath);
	
		if (res.isDirectory()) {
			restDb.notifySubscribers(new TransactionResultExtract(transaction, false, fullResourcePath + " is directory"));	
			return;
		}
		
		if (!res.exists()) {
			restDb.notifySubscribers(new TransactionResultExtract(transaction, false, fullResourcePath + " does not exists"));	
			return;
		}
		
		try {
			ArrayList<String> raw = FileIo.readUnchecked(res);
			ArrayList<RestDbResource> resources = new ArrayList<RestDbResource>();
			for (int i = 0; i < raw.size(); i++) {
				resources.add(RestDbResource.parseFrom(raw.get(i)));
			}
			
			t2 = System.currentTimeMillis();

			// let the concrete extract post process the result
			resources = postProcess(resources);
			
			restDb.notifySubscribers(new TransactionResultExtract(transaction, true, resources));				
		} catch (Exception e) {
			e.printStackTrace();
			restDb.notifySubscribers(new TransactionResultExtract(transaction, false, e.getMessage()));
		}
	}
	
	
	protected abstract ArrayList<RestDbResource> postProcess(ArrayList<RestDbResource> resources);
}
