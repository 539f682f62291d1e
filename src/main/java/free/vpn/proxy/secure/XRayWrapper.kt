/*
 * Forwards the Xray service's connected and disconnected state broadcasts to the
 * XrayConnectionStatus held in the companion. Any other state value is ignored.
 */
package free.vpn.proxy.secure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.belvetec.ang.service.V2RayVpnService

/**
 * Passes the Xray service's state broadcasts to the start screen's connectionStatus (the newest
 * one set, looked up at each broadcast).
 */
class XRayWrapper {

    companion object {
        var connectionStatus: XrayConnectionStatus? = null
    }

    /**
     * Each call registers a new receiver that is never unregistered, so two calls deliver every
     * broadcast twice. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    fun startListenBroadcast(context: Context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.getStringExtra(V2RayVpnService.EXTRA_STATE)) {
                    V2RayVpnService.STATE_CONNECTED -> connectionStatus?.onConnected()
                    V2RayVpnService.STATE_DISCONNECTED -> connectionStatus?.onDisconnected()
                }
            }
        }
        ContextCompat.registerReceiver(context, receiver, IntentFilter(V2RayVpnService.ACTION_STATE),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
