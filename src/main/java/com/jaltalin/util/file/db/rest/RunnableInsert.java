/*
 * Appends resources to a file under the database root on a worker thread and reports the outcome
 * to RestDb subscribers. The path is joined to the root in the same way an extract joins it. A
 * directory target is refused, and missing parent folders are created before writing.
 */
package com.jaltalin.util.file.db.rest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Runnable to insert a resource
 *
 */
public class RunnableInsert implements Runnable {
	RestDb restDb;
	long transaction; 
	String restResourcePath;
	ArrayList<RestDbResource> resources;
	
	
	RunnableInsert(RestDb restDb, long transaction, String restResourcePath, ArrayList<RestDbResource> resources) {
		this.restDb = restDb;
		this.transaction = transaction;
		this.restResourcePath = restResourcePath;
		this.resources = resources;
	}


	public void run() {
		restResourcePath = restResourcePath.trim();
		
		StringBuilder sb = new StringBuilder();
		sb.append(restDb.getDbRoot());
		if (!restResourcePath.startsWith("/")) sb.append("/");
		sb.append(restResourcePath);
		
		String fullResourcePath = sb.toString();		
		
		File res = new File(fullResourcePath);
	
		if (res.isDirectory()) {
			restDb.notifySubscribers(new TransactionResultInsert(transaction, restResourcePath, false, fullResourcePath + " is directory", resources));	
			return;
		}		
		
		// Only the parent folders are made here, and the FileWriter below creates the file itself.
		if (!res.exists()) {
			String path = res.getParent();
			File dir = new File(path);
			
			if (!dir.exists()) {
				dir.mkdirs();			
			}			
		}
		
		try {
			// Append mode places each insert after the existing lines. Each resource ends with
			// CRLF, so extracts read it back as one line.
			BufferedWriter out = new BufferedWriter(new FileWriter(fullResourcePath, true));
			for (int i = 0; i < resources.size(); i++) {
				out.write(resources.get(i).toString() + "\r\n");
			}	
			out.close();
			
			restDb.notifySubscribers(new TransactionResultInsert(transaction, restResourcePath, true, restResourcePath, resources));				
		} catch (Exception e) {
			e.printStackTrace();
			restDb.notifySubscribers(new TransactionResultInsert(transaction, restResourcePath, false, e.getMessage(), resources));
		}
	}
}
