/*
 * Runs the Google User Messaging Platform consent flow and records in App.isShowEeaAds whether ads
 * may be shown. requestConsentInfoUpdate fetches the consent state and stores the
 * ConsentInformation in a field. It then maps each status to that flag plus one call on the
 * EaaAdsResponse, showing the consent form first when consent is required.
 * isPrivacyOptionsRequired reads the same field, so it returns false until
 * requestConsentInfoUpdate has run. showPrivacyOptionForm opens the form for changing the choice
 * later.
 */
package free.vpn.proxy.secure.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import free.vpn.proxy.secure.App;

public class EeaHelper {

    private ConsentInformation consentInformation;

    /**
     * Reads the field set by requestConsentInfoUpdate; a null field or any exception yields false,
     * so callers can ask before the update without a guard.
     */
    public boolean isPrivacyOptionsRequired() {
        try {
            if (consentInformation == null) {
                return false;
            }
            return consentInformation.getPrivacyOptionsRequirementStatus() ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Exception e) {
            return false;
        }

    }


    public void requestConsentInfoUpdate(final Activity activity, final EaaAdsResponse response) {

        // No debug geography or test device ids are added to the builder, so the settings carry
        // only the builder's defaults.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();


        // Stored before the request so the success callback below and isPrivacyOptionsRequired
        // read the same instance.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // Each status maps to the flag and one callback: NOT_REQUIRED and OBTAINED
                    // allow ads and succeed, UNKNOWN blocks ads and fails, and REQUIRED blocks ads
                    // until the form closes.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        App.isShowEeaAds = true;
                        response.onSuccess();

                    } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                        App.isShowEeaAds = false;
                        response.onFail();

                    } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                        App.isShowEeaAds = true;
                        response.onSuccess();

                    } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        App.isShowEeaAds = false;
                        // The form's own callback decides the final outcome, so for REQUIRED
                        // onSuccess or onFail arrives later than for the other statuses.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    // A load or show error keeps ads blocked and reports failure;
                                    // a null error means the form finished, and the flag is then
                                    // set to allow ads.
                                    if (loadAndShowError != null) {
                                        Log.w("this", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                        App.isShowEeaAds = false;
                                        response.onFail();
                                        return;
                                    }

                                    App.isShowEeaAds = true;
                                    response.onSuccess();

                                });

                    }
                    // Logged after the branch, so for REQUIRED it prints the status before the
                    // form has finished.
                    Log.d("this", "[OnConsentInfoUpdateSuccessListener]" + consentInformation.getConsentStatus());


                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("this", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });


    }

    /**
     * Opens the form for revisiting consent choices; any form error is ignored.
     */
    public void showPrivacyOptionForm(final Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> {
                });
    }

    private void initializeMobileAdsSdk(Activity activity) {


        MobileAds.initialize(activity);


    }
}
