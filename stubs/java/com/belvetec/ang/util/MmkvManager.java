// Stand-in for the Xray engine (not served): its store of imported servers, in MMKV. Servers are
// kept as JSON under their guid in "SERVER_CONFIG"; the selected guid is in "MAIN".
package com.belvetec.ang.util;

import com.belvetec.ang.dto.ProfileItem;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.UUID;

public final class MmkvManager {

    public static final MmkvManager INSTANCE = new MmkvManager();

    private static final String KEY_SELECTED_SERVER = "SELECTED_SERVER";
    private final Gson gson = new Gson();

    private MmkvManager() {
    }

    private MMKV mainStorage() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV serverStorage() {
        return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE);
    }

    private String[] serverGuids() {
        String[] keys = serverStorage().allKeys();
        return keys != null ? keys : new String[0];
    }

    /** Stores the server under guid, or under a new guid when it is empty; returns the guid. */
    public String encodeServerConfig(String guid, ProfileItem config) {
        String key = guid == null || guid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : guid;
        serverStorage().encode(key, gson.toJson(config));
        return key;
    }

    public ProfileItem decodeServerConfig(String guid) {
        String json = serverStorage().decodeString(guid);
        return json != null ? gson.fromJson(json, ProfileItem.class) : null;
    }

    public String getSelectServer() {
        return mainStorage().decodeString(KEY_SELECTED_SERVER);
    }

    public void setSelectServer(String guid) {
        mainStorage().encode(KEY_SELECTED_SERVER, guid);
    }

    public void removeServerViaSubid(String subid) {
        MMKV servers = serverStorage();
        for (String guid : serverGuids()) {
            ProfileItem item = decodeServerConfig(guid);
            if (item != null && subid.equals(item.subscriptionId)) {
                servers.removeValueForKey(guid);
            }
        }
    }

    public void removeAllServer() {
        MMKV servers = serverStorage();
        for (String guid : serverGuids()) {
            servers.removeValueForKey(guid);
        }
        mainStorage().removeValueForKey(KEY_SELECTED_SERVER);
    }
}
