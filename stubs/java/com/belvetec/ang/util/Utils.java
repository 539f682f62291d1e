// Stand-in for the Xray engine (not served): its service helpers.
package com.belvetec.ang.util;

import android.content.Context;
import android.content.Intent;

import com.belvetec.ang.service.V2RayVpnService;

public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /** Asks the running Xray service to stop; it then broadcasts DISCONNECTED. */
    public void stopVService(Context context) {
        context.sendBroadcast(new Intent(V2RayVpnService.ACTION_STOP).setPackage(context.getPackageName()));
    }
}
