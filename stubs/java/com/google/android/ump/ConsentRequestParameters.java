// Stand-in for the User Messaging Platform (not served): parameters of a consent info update; the
// stand-in needs none of them.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
