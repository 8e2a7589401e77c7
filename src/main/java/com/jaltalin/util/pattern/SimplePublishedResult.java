/*
 * Plain result carrying an error flag and a message, defaulting to false and empty.
 */
package com.jaltalin.util.pattern;

public class SimplePublishedResult implements IPublishedResult {

    boolean error = false;
    String message = "";

    public SimplePublishedResult() {
    }

    public SimplePublishedResult(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    @Override
    public boolean isResult() {
        // Returns the error flag as given, so true means an error was set.
        return error;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
