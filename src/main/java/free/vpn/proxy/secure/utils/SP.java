/*
 * Wraps one private SharedPreferences file with a typed getter and setter per key. Plain values
 * are stored as they are; the favourites set and the own-ads map are turned to and from JSON with
 * Gson here, while the app lists and settings arrive as JSON strings already made by callers.
 * Every setter uses apply(), so the disk write happens in the background while a getter right
 * after already sees the new value. Building an SP needs App's context to exist.
 */
package free.vpn.proxy.secure.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.ads.ownmodel.AdsInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's preferences store. Lists and maps are kept as Gson JSON strings.
 */
public class SP {

    /**
     * The file name on disk; changing it leaves every stored value behind in the old file.
     */
    private static final String PREFS_NAME = "free.vpn.proxy.secure.sp";

    /**
     * These strings are the stored keys, so renaming one makes its saved value unreachable.
     */
    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_APP_LIST_DISABLE = "app_list_disable";
    private static final String KEY_COUNT_RUN = "count_run";
    private static final String KEY_COUNT_SESSION = "count_session";
    private static final String KEY_COUNT_SUCCESS_CONNECT = "count_success_connect";
    private static final String KEY_FAV_LIST = "fav_list";
    private static final String KEY_LAST_SUCCESS_DOMAIN = "last_success_domain";
    private static final String KEY_OWN_ADS_LIST = "own_ads_list";
    private static final String KEY_SERVER_TOKEN = "server_token";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_SHARE_INFO_PERIOD = "share_info_period";
    private static final String KEY_TIME_LAST_SHOWN_ADS = "time_last_shown_ads";
    private static final String KEY_TIME_LAST_SUCCESS_CONNECT = "time_last_success_connect";
    private static final String KEY_TIME_RESTART_VPN = "time_restart_vpn";
    private static final String KEY_TIME_START_VPN = "time_start_vpn";
    private static final String KEY_CACHE_CLEAN = "cache_clean";
    private static final String KEY_VIP_ENABLE = "vip_enable";
    private static final String KEY_LAST_TIME_SHOW_NOTIFICATION = "last_time_show_notification";

    // Free-time window used until the app configuration sends time_reconnect: 60 minutes.
    private static final long DEFAULT_TIME_RESTART_VPN = 60 * 60 * 1000L;

    private final SharedPreferences prefs;
    /**
     * One Gson per instance, shared by the JSON getters and setters.
     */
    private final Gson gson = new Gson();

    public SP() {
        // Needs App.getAppContext() to return a context; with null this line throws a
        // NullPointerException.
        prefs = App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAppList() {
        // Null when never set; the JSON string is built by the caller and stored unchanged.
        return prefs.getString(KEY_APP_LIST, null);
    }

    public void setAppList(String json) {
        prefs.edit().putString(KEY_APP_LIST, json).apply();
    }

    public String getAppListDisable() {
        return prefs.getString(KEY_APP_LIST_DISABLE, null);
    }

    public void setAppListDisable(String json) {
        prefs.edit().putString(KEY_APP_LIST_DISABLE, json).apply();
    }

    public int getCountRun() {
        // Counters read 0 before the first set; this class only stores them, so a caller adds one
        // and writes the result back.
        return prefs.getInt(KEY_COUNT_RUN, 0);
    }

    public void setCountRun(int count) {
        prefs.edit().putInt(KEY_COUNT_RUN, count).apply();
    }

    public int getCountSession() {
        return prefs.getInt(KEY_COUNT_SESSION, 0);
    }

    public void setCountSession(int count) {
        prefs.edit().putInt(KEY_COUNT_SESSION, count).apply();
    }

    public int getCountSuccessConnect() {
        return prefs.getInt(KEY_COUNT_SUCCESS_CONNECT, 0);
    }

    public void setCountSuccessConnect(int count) {
        prefs.edit().putInt(KEY_COUNT_SUCCESS_CONNECT, count).apply();
    }

    /**
     * A new set on each call, so callers may change it and save it back with setFavList.
     */
    public Set<String> getFavList() {
        String json = prefs.getString(KEY_FAV_LIST, null);
        if (json == null) return new HashSet<>();
        // Gson cannot see a generic element type at runtime, so this anonymous TypeToken subclass
        // carries HashSet<String> to fromJson.
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void setFavList(Set<String> favList) {
        prefs.edit().putString(KEY_FAV_LIST, gson.toJson(favList)).apply();
    }

    public String getLastSuccessDomain() {
        return prefs.getString(KEY_LAST_SUCCESS_DOMAIN, null);
    }

    public void setLastSuccessDomain(String domain) {
        prefs.edit().putString(KEY_LAST_SUCCESS_DOMAIN, domain).apply();
    }

    /**
     * Null until the first setOwnAdsList.
     */
    public HashMap<Integer, AdsInfo> getOwnAdsList() {
        String json = prefs.getString(KEY_OWN_ADS_LIST, null);
        // Unlike getFavList, a missing value gives null here rather than an empty collection.
        if (json == null) return null;
        // Gson writes Integer map keys as JSON names such as "7"; the TypeToken tells fromJson to
        // turn them back into Integer.
        Type type = new TypeToken<HashMap<Integer, AdsInfo>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void setOwnAdsList(HashMap<Integer, AdsInfo> ownAdsList) {
        prefs.edit().putString(KEY_OWN_ADS_LIST, gson.toJson(ownAdsList)).apply();
    }

    public String getServerToken() {
        return prefs.getString(KEY_SERVER_TOKEN, null);
    }

    public void saveServerToken(String token) {
        prefs.edit().putString(KEY_SERVER_TOKEN, token).apply();
    }

    public String getSettings() {
        return prefs.getString(KEY_SETTINGS, null);
    }

    public void setSettings(String json) {
        prefs.edit().putString(KEY_SETTINGS, json).apply();
    }

    public String getShareInfoPeriod() {
        // Defaults to "[]", an empty JSON array, so a parser gets an empty list before the first
        // save.
        return prefs.getString(KEY_SHARE_INFO_PERIOD, "[]");
    }

    public void setShareInfoPeriod(String period) {
        prefs.edit().putString(KEY_SHARE_INFO_PERIOD, period).apply();
    }

    public long getTimeLastShownAds() {
        // 0 means never saved, which compared with a current time reads as long ago.
        return prefs.getLong(KEY_TIME_LAST_SHOWN_ADS, 0L);
    }

    public void setTimeLastShownAds(long time) {
        prefs.edit().putLong(KEY_TIME_LAST_SHOWN_ADS, time).apply();
    }

    public long getTimeLastSuccessConnect() {
        return prefs.getLong(KEY_TIME_LAST_SUCCESS_CONNECT, 0L);
    }

    public void setTimeLastSuccessConnect(long time) {
        prefs.edit().putLong(KEY_TIME_LAST_SUCCESS_CONNECT, time).apply();
    }

    public long getTimeReStartVPN() {
        // Falls back to DEFAULT_TIME_RESTART_VPN, 60 × 60 × 1000 = 3,600,000 ms, until
        // setTimeReStartVPN stores a value.
        return prefs.getLong(KEY_TIME_RESTART_VPN, DEFAULT_TIME_RESTART_VPN);
    }

    public void setTimeReStartVPN(long time) {
        prefs.edit().putLong(KEY_TIME_RESTART_VPN, time).apply();
    }

    public long getTimeStartVPN() {
        return prefs.getLong(KEY_TIME_START_VPN, 0L);
    }

    public void setTimeStartVPN(long time) {
        prefs.edit().putLong(KEY_TIME_START_VPN, time).apply();
    }

    public boolean isCacheClean() {
        // False until setCacheWasClean stores true.
        return prefs.getBoolean(KEY_CACHE_CLEAN, false);
    }

    public void setCacheWasClean(boolean clean) {
        prefs.edit().putBoolean(KEY_CACHE_CLEAN, clean).apply();
    }

    public boolean isVIPEnable() {
        // False until setISVipEnable stores true.
        return prefs.getBoolean(KEY_VIP_ENABLE, false);
    }

    public void setISVipEnable(boolean enable) {
        prefs.edit().putBoolean(KEY_VIP_ENABLE, enable).apply();
    }

    public void setLastTimeShowNotification(long time) {
        prefs.edit().putLong(KEY_LAST_TIME_SHOW_NOTIFICATION, time).apply();
    }
}
