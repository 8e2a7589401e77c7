package com.jaltalin.util.pattern;

/**
 * Interface Subscriber
 */
public interface ISubscriber {
    
    /** 
     * 
     * @param publisher the publisher of the message
     * @param tr publish result
     */
    public void notify(IPublisher publisher, IPublishedResult tr);
}
