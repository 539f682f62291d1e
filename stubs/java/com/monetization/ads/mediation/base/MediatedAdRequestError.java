// Stand-in for the Yandex mediation base (not served): a failed mediated ad request.
package com.monetization.ads.mediation.base;

public class MediatedAdRequestError {
    private final int code;
    private final String description;

    public MediatedAdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
