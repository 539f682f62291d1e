/*
 * Static helpers that measure a host's round-trip time with the system ping binary and write long
 * messages to the Android log. ping runs a single probe, reads all of its output and pulls out the
 * first time= value. Each log method splits text longer than 2000 characters into successive
 * entries at one level, so nothing is cut off by the logger's line limit.
 */
package de.blinkt.openvpn;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VpnTools {

    private static final boolean SHOW_LOG = true;

    private static final String TAG = "VpnTools";

    /**
     * Пингует хост и возвращает время ответа в мс, либо -1
     */
    public static int ping(String domain) throws Throwable {
        // Sends one echo request (-c 1) and waits at most one second (-W 1). The domain is
        // appended to the command string exactly as given.
        Process p = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 1 " + domain);

        BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
        char[] buffer=new char[4096];
        StringBuffer output=new StringBuffer();
        int read;
        // Reads until the ping process closes its output; the process and its streams are
        // released even when reading fails.
        try {
            while ((read=reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
        } finally {
            reader.close();
            p.destroy();
        }
        String pingOutput=output.toString();

        Pattern pattern;
        // Captures up to five digits after time=, so only the whole-millisecond part is kept. For
        // output containing time=23.4 ms the group is 23, and ping returns 23.
        pattern = Pattern.compile("time=(\\d{0,5})");

        Matcher matcher = pattern.matcher(pingOutput);
        if (matcher.find()) return Integer.parseInt(matcher.group(1));
        else {
            // Output with no time= in it, as when the host does not answer within the wait, gives
            // -1.
            return -1;
        }
    }

    /**
     * Recursion splits the text every 2000 characters: a 4500-character message becomes debug
     * entries of 2000, 2000 and 500 characters, in order. A null tag or message logs one error
     * under TAG instead, and any throwable raised while logging is swallowed.
     */
    public static void log(String tag, String msg) {
        try {
            if (tag == null || msg == null) {
                Log.e(TAG, "Method log(null, null)");
                return;
            }
            if (msg.length() > 2000) {
                Log.d(tag, msg.substring(0, 2000));
                log(tag, msg.substring(2000));
            } else Log.d(tag, msg);
        } catch (Throwable ignored) {

        }

    }
    /**
     * Only the last chunk carries the throwable. For a 2500-character message, the first 2000
     * characters are logged alone and the last 500 are logged with th's stack trace. Any null
     * argument, th included, logs one error under TAG and stops.
     */
    public static void logE(String tag, String msg, Throwable th) {
        try {
            if (tag == null || msg == null || th == null) {
                Log.e(TAG, "Method logE(null, null, null)");
                return;
            }
            if (msg.length() > 2000) {
                Log.e(tag, msg.substring(0, 2000));
                logE(tag, msg.substring(2000), th);
            } else Log.e(tag, msg, th);
        } catch (Throwable e) {
            Log.e(TAG, "Method logE() crash!", e);
        }
    }
    public static void logE(String tag, String msg) {
        try {
            if (tag == null || msg == null) {
                Log.e(TAG, "Method log(null, null)");
                return;
            }
            if (msg.length() > 2000) {
                Log.e(tag, msg.substring(0, 2000));
                logE(tag, msg.substring(2000));
            } else Log.e(tag, msg);
        } catch (Throwable ignored) {

        }

    }

    /**
     * Uses the same 2000-character chunking as log, but at info level.
     */
    public static void logI(String tag, String msg) {
        try {
            if (tag == null || msg == null) {
                Log.e(TAG, "Method log(null, null)");
                return;
            }
            if (msg.length() > 2000) {
                Log.i(tag, msg.substring(0, 2000));
                logI(tag, msg.substring(2000));
            } else Log.i(tag, msg);
        } catch (Throwable ignored) {

        }

    }

}
