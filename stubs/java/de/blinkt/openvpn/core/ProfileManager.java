// Stand-in for the OpenVPN engine (not served): keeps the profiles in the app's SharedPreferences
// ("vpn_profiles"): the set of profile UUIDs, each profile as JSON, and the UUID of the profile
// that is connected.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import free.vpn.proxy.secure.openvpn3.VpnProfile;

public class ProfileManager {

    private static final String PREFS = "vpn_profiles";
    private static final String KEY_LIST = "vpnlist";
    private static final String KEY_PROFILE = "vpnprofile_";
    private static final String KEY_CONNECTED = "lastConnectedProfile";
    private static final Gson gson = new Gson();
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            SharedPreferences prefs = prefs(context);
            for (String uuid : prefs.getStringSet(KEY_LIST, new HashSet<>())) {
                String json = prefs.getString(KEY_PROFILE + uuid, null);
                if (json != null) {
                    instance.profiles.put(uuid, gson.fromJson(json, VpnProfile.class));
                }
            }
        }
        return instance;
    }

    /** The profile with this UUID, or null. */
    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(KEY_CONNECTED, profile.getUUID().toString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(KEY_CONNECTED).apply();
    }

    public void removeAllProfiles(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String uuid : profiles.keySet()) {
            editor.remove(KEY_PROFILE + uuid);
        }
        editor.remove(KEY_LIST).apply();
        profiles.clear();
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfileList(Context context) {
        Set<String> uuids = new HashSet<>(profiles.keySet());
        prefs(context).edit().putStringSet(KEY_LIST, uuids).apply();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        // This stub stores each profile as Gson JSON in SharedPreferences, whereas the OpenVPN
        // engine's ProfileManager writes each profile to its own serialized file.
        prefs(context).edit().putString(KEY_PROFILE + profile.getUUID(), gson.toJson(profile)).apply();
    }

    /** The first profile with this name, or null. */
    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.mName)) {
                return profile;
            }
        }
        return null;
    }

    public void removeProfile(Context context, VpnProfile profile) {
        String uuid = profile.getUUID().toString();
        profiles.remove(uuid);
        prefs(context).edit().remove(KEY_PROFILE + uuid).apply();
        saveProfileList(context);
    }
}
