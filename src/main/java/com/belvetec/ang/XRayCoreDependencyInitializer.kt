/*
 * Sets up MMKV storage and writes per-app VPN proxy settings into the default SharedPreferences,
 * then copies every preference into the multi-process MMKV store "SETTING"; initXrayCore must have
 * run before setVpnSettings opens that store.
 */
package com.belvetec.ang

import android.content.Context

import androidx.preference.PreferenceManager

import com.tencent.mmkv.MMKV

fun initXrayCore(context: Context) {
    MMKV.initialize(context)
}

fun setVpnSettings(context: Context, allowedApplications: Set<String>, dnsServers: String? = null) {
    val mmkv = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    with(prefs.edit()) {
        putBoolean("pref_per_app_proxy", true)
        putStringSet("pref_per_app_proxy_set", allowedApplications)
        putBoolean("pref_bypass_apps", false)
        putString("pref_core_loglevel", "info")
        putBoolean("pref_allow_insecure", false)

        // A null dnsServers keeps whatever remote DNS value is already stored.
        if (dnsServers != null) {
            putString("pref_remote_dns", dnsServers)
        }
        apply()
    }

    // Import from shared preferences to MMKV
    mmkv.importFromSharedPreferences(prefs)
}
