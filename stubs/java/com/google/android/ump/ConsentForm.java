// Stand-in for the User Messaging Platform (not served): home of the consent form's dismiss listener.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form completed without error. */
        void onConsentFormDismissed(FormError formError);
    }
}
