// Stand-in for the Yandex AppNext mediation adapter (not served): turns an AppNext error message
// into a mediation error.
package com.yandex.mobile.ads.mediation.base;

import com.monetization.ads.mediation.base.MediatedAdRequestError;

public class AppNextAdapterErrorConverter {
    // AppNext reports only a message, so every error gets the same code.
    private static final int ERROR_CODE = 1;

    public MediatedAdRequestError convertFromAppNextError(String errorMessage) {
        return new MediatedAdRequestError(ERROR_CODE, errorMessage);
    }
}
