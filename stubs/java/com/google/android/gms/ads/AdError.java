// Stand-in for Google Mobile Ads (not served): an error reported by the ads SDK.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
