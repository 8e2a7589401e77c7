/*
 * Contract for registering subscribers and pushing results to them.
 */
package com.jaltalin.util.pattern;

public interface IPublisher {
    public void addSubscriber(ISubscriber subscriber);
    public void notifySubscribers(IPublishedResult result);
}
