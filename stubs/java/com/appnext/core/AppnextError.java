// Stand-in for the AppNext SDK (not served): an ad error.
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
