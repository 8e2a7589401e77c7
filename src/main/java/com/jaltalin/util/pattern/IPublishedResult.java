package com.jaltalin.util.pattern;

public interface IPublishedResult {
    
    /**
     * Result flag of the publish process.
     * @return the result flag
     */
    public boolean isResult();
    
    /**
     * additional information on the publish process
     * @return the message, empty string for no message
     */
    public String getMessage();    
}
