// Stand-in for the Xray engine (not served): starts its VPN service with the allowed apps and DNS.
package com.belvetec.ang.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Set;

public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    private V2RayServiceManager() {
    }

    /** apps: the only apps routed through the tunnel; dns: remote DNS servers, may be empty. */
    public void startV2Ray(Context context, Set<String> apps, String dns) {
        Intent intent = new Intent(context, V2RayVpnService.class)
                .putStringArrayListExtra(V2RayVpnService.EXTRA_APPS, new ArrayList<>(apps))
                .putExtra(V2RayVpnService.EXTRA_DNS, dns);
        context.startService(intent);
    }
}
