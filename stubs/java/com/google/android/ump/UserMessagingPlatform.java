// Stand-in for the User Messaging Platform (not served): consent is required until the stand-in
// consent form has completed once, then obtained; the state is kept per app in SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final String PREFS = "ump_consent";
    private static final String KEY_OBTAINED = "consent_obtained";

    public static ConsentInformation getConsentInformation(Context context) {
        return new LocalConsentInformation(prefs(context));
    }

    /** The form completes without error and records the consent. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = prefs(activity);
        postMain(() -> {
            prefs.edit().putBoolean(KEY_OBTAINED, true).apply();
            listener.onConsentFormDismissed(null);
        });
    }

    /** The privacy options form completes without error and leaves the consent as it is. */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        postMain(() -> listener.onConsentFormDismissed(null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The real SDK answers later on the main thread.
    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class LocalConsentInformation implements ConsentInformation {
        private final SharedPreferences prefs;

        LocalConsentInformation(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public int getConsentStatus() {
            return prefs.getBoolean(KEY_OBTAINED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        }

        @Override
        public int getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.REQUIRED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            postMain(onSuccess::onConsentInfoUpdateSuccess);
        }
    }
}
