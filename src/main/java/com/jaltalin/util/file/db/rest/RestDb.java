package com.jaltalin.util.file.db.rest;

import com.jaltalin.util.pattern.IPublishedResult;
import com.jaltalin.util.pattern.IPublisher;
import com.jaltalin.util.pattern.ISubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Rest style access to a folder in a file system.
 *
 */
public class RestDb implements IPublisher {
	/**
	 * Each insert or extract takes the next transaction number on the calling thread and runs on
	 * the pool. Results arrive on pool threads through notifySubscribers.
	 */
	String dbRoot = "";				// root folder of the DB
	protected long transaction = 0;		// transaction counter
	ArrayList<ISubscriber> subscribers = new ArrayList<ISubscriber>();
	protected ExecutorService executorService;

	
	public RestDb(String dbRoot) {
		this.dbRoot = dbRoot;
		executorService = Executors.newCachedThreadPool();
	}	
	
	
	/**
	 * inserts a resource at the defined resourcePath (relative to root of DB)
	 * The data is inserted asynchronous, the transaction number is returned.
	 * 
	 * @param restResourcePath the resource path (relative to root of DB)
	 * @param resource the resource data
	 * @return transaction number of this insert
	 */
	public long insert(String restResourcePath, RestDbResource resource) {
		final ArrayList<RestDbResource> resources = new ArrayList<RestDbResource>();
		resources.add(resource);
		return insert(restResourcePath, resources);
	}
	
	
	/**
	 * inserts a list of resources at the defined resourcePath (relative to root of DB)
	 * The data is inserted asynchronous, the transaction number is returned.
	 * 
	 * @param restResourcePath the resource path (relative to root of DB)
	 * @param resources the list of resources
	 * @return transaction number of this insert
	 */	
	public long insert(final String restResourcePath, final ArrayList<RestDbResource> resources) {
		// Taken before the increment, so the first call returns 0; subscribers match published
		// results by this number.
		final long thisTransaction = transaction;
		transaction++;
		
		executorService.submit(new RunnableInsert(this, thisTransaction, restResourcePath, resources));
		return thisTransaction;
	}
	
	
	/**
	 * reads a resources from a defined resourcePath (relative to root of DB)
	 * The data is read asynchronous, the transaction number is returned.
	 * 
	 * @param restResourcePath the resource path (relative to root of DB)
	 * @return the transaction number of this read
	 */
	public long extract(String restResourcePath) {
		final long thisTransaction = transaction;
		transaction++;
		
		executorService.submit(new RunnableExtract(this, thisTransaction, restResourcePath));
		return thisTransaction;
	}
	
	
	/**
	 * A subscriber already present (by equals) is not added twice.
	 */
	public void addSubscriber(ISubscriber subscriber) {
		synchronized (subscribers) {
			if (!subscribers.contains(subscriber)) {
				subscribers.add(subscriber);
			}		
		}
	}
	
	
	/**
	 * Subscribers run on the notifying thread while the list lock is held, so addSubscriber waits
	 * until every subscriber has returned.
	 */
	public void notifySubscribers(IPublishedResult result) {
		synchronized (subscribers) {
			for (int i = 0; i < subscribers.size(); i++) {
				ISubscriber s = subscribers.get(i);
				s.notify(this, result);
			}
		}
	}	
	
	
	public String getDbRoot() {
		return dbRoot;
	}
	
	
	/**
	 * An invalid root is reported as a failed TransactionResultInsert with the current,
	 * unincremented counter, and the root stays unchanged.
	 */
	public void setDbRoot(String root) {
		File file = new File(root);
		
		if (!file.exists()) {			
			notifySubscribers(new TransactionResultInsert(transaction, root, false, root + " does not exists", new ArrayList<RestDbResource>()));
			return;
		}
		
		if (!file.isDirectory()) {
			notifySubscribers(new TransactionResultInsert(transaction, root, false, root + " is no directory", new ArrayList<RestDbResource>()));
			return;
		}
		
		// Shutdown lets already submitted transactions finish rather than dropping them. Waiting
		// is capped at 60 seconds, and an interrupt only ends the wait early.
		executorService.shutdown();
		try {
			executorService.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// ignore
		}
		executorService = Executors.newCachedThreadPool();
		
		dbRoot = root;
	}
}
