/*
 * Static helpers for a VPN client: random names, connectivity checks, choosing servers from the
 * shared App.mServerList, parsing version strings and comma lists, running ping and traceroute
 * commands and reading their output, mapping values to colors and flag drawables, and computing
 * time left before the VPN restarts. The methods do not call each other except that traceRoute
 * reads process output through convertStreamToString. They share only the os field and App's
 * static state. traceRoute and ping block the calling thread until the command's output ends.
 */
package free.vpn.proxy.secure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.LocaleList;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.model.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {


    /**
     * Read once at class load and used only by traceRoute to choose between tracert and
     * traceroute.
     */
    private static final String os = System.getProperty("os.name").toLowerCase();
    private static final String ALLOWED_CHARACTERS ="qwertyuiopasdfghjklzxcvbnm";

    /**
     * Builds seven letters, each drawn uniformly from the lowercase alphabet above, with a new
     * Random per call.
     */
    public static String randomString() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(7);
        for (int i = 0; i < 7; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which short-circuits before isConnected is
        // reached.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean contains(int[] arr, int targetValue) {
       return ArrayUtils.contains(arr,targetValue);
    }


    /**
     * Keeps list order and returns an empty list when no server has the type.
     */
    public static ArrayList<Server> filterServers(int type){
        ArrayList<Server> list = new ArrayList<>();
        for (Server sr:App.mServerList) {
            if (sr.getType() == type)list.add(sr);
        }
        return list;
    }

    /**
     * Takes the first five VIP servers in list order, or fewer if there are fewer.
     */
    public static ArrayList<Server> filterServersVipFirstFive(){
        ArrayList<Server> list = new ArrayList<>();
        int counter = 0;
        for (Server sr:App.mServerList) {
            if (sr.getType() != Server.TYPE_VIP)continue;
            list.add(sr);
            counter++;
            if (counter >=5)break;
        }
        return list;
    }


    public static Boolean isRuLocation(){
        return App.isRuLocation;
    }

    /**
     * Strips every dot, so "2.1.4" becomes 214. Null or non-numeric input yields 0 because the
     * exception is swallowed.
     */
    public static int getVersionInt(String vString){
        int v = 0;
        try {
         v = Integer.parseInt(vString.replace(".",""));
        }catch (Exception e){}
        return v;
    }

    public static Boolean isRuLanguage(){
        LocaleList locales = LocaleList.getDefault();
        Locale defLocale = locales.get(0);
        String lang = defLocale.getLanguage();
        // Uses contains, not equals, on the language code of the first default locale.
        return lang.contains("ru") ;
    }

    /**
     * For "[1, 5, 9]" and 5, brackets are removed, the text is split on commas, each part is
     * trimmed and 5 matches, giving true. Any unparsable part ends the scan with false, so "[a,5]"
     * returns false.
     */
    public static boolean arrayListContainValue(String src ,int value){
        try {
            src = src.replace("[","").replace("]","");
            ArrayList<String> list = new ArrayList<>(Arrays.asList(src.split(",")));
            for (String s : list) {
                if (Integer.parseInt(s.trim()) == value)return true;
            }
        }catch (Exception e){}
        return false;
    }

    public static String traceRoute(){
        Process process = null;
        String route = "";
        try {
            if (os.contains("win")) {
                process=  Runtime.getRuntime().exec("tracert youtube.com");
            }
            else {
                process = Runtime.getRuntime().exec("traceroute youtube.com");
            }
            // Stdout is read to its end before stderr is read.
            route = convertStreamToString(process.getInputStream());
            Log.d("this","route:"+route);
            String error = convertStreamToString(process.getErrorStream());
            if (!error.isEmpty()) {
                Log.d("this",error);
            }
        } catch (java.io.IOException e) {
            Log.d("this","error while performing trace route command",e);
        }
        return route;
    }


    public static ArrayList<String> base64ToArrayList(String src){
        // Decoding happens outside the try, so malformed Base64 throws instead of returning null.
        byte[] data = Base64.decode(src, Base64.DEFAULT);
        String text = null;
        try {
            text = new String(data, "UTF-8");
            return new ArrayList<>(Arrays.asList(text.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static final Locale getCurrentLocale(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return locales.get(0) ;
    }


    /**
     * Reads at most the byte count that available() reports, in a single read, and decodes with
     * the platform charset. Returns null on IOException.
     */
    public static String inputStreamToString(InputStream in){
        int size = 0;
        try {
            size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer, 0, size);
            return new String(buffer);
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Non-VIP users get a random entry from every non-VIP server, ignoring ping, or null if there
     * is none. VIP users get the lowest-ping eligible server, or null if none qualifies.
     */
    public static Server getBestServerByPing(Server currentServer,boolean isFreeServer){
        List<Server> freeServerList = new ArrayList<>();
        Server server =null;
        // A ping that fails to parse keeps the previous loop value. Starting at 1001, above
        // bestPing, it can never select a server on its own. Only pings below 1000 can win.
        int ping = 1001;
        int bestPing = 1000;
        for (Server sr : App.mServerList) {
            if (!App.getSp().isVIPEnable() &&  sr.getType() == Server.TYPE_VIP){
                continue;
            }
            // Collects every server the user may use before the auto-connect, type, ping and
            // current-server filters. Only the non-VIP random pick uses this list.
            freeServerList.add(sr);
            if (sr.getUseForAutoConnect() ==0 )continue;
            if ((App.getSp().isVIPEnable() && sr.getType() == Server.TYPE_FREE))continue;
            if (sr.getPingTime() == null)continue;
            // Excludes the current server so that a VIP reconnect moves to a different one.
            if (currentServer!= null && currentServer.getOpenvpn_servers_id() == sr.getOpenvpn_servers_id())continue;
            try {
                ping = Integer.parseInt(sr.getPingTime());
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("this", sr.getCountry() + ":" + ping);
            if (bestPing > ping) {
                bestPing = ping;
                server = sr;
            }
        }
        // For non-VIP users this random choice replaces any ping-based result.
        if (!App.getSp().isVIPEnable() && !freeServerList.isEmpty()){
            int randomIndex = (int)(Math.random() * freeServerList.size());
            server = freeServerList.get(randomIndex);
        }
        return server;
    }



    /**
     * 0 to 100 gives green, 101 to 250 gives yellow, and negative values or values above 250 stay
     * red. For example, 150 gives yellow. Returns 0 if resource lookup throws.
     */
    public static int getColorBySignalStrongPercent(int percent,Context context){
        int color = 0;
        try {
            color = context.getResources().getColor(R.color.red3) ;
            if (percent>=0 && percent <=100) {
                color = context.getResources().getColor(R.color.green1);
            }
            if (percent>100 && percent <=250) {
                color = context.getResources().getColor(R.color.yelow) ;

            }
        }catch (Exception e){
            return 0;
        }
        return color;
    }

    public static int getFlagByServerName(String serverName ,Context context){
        // "United States" becomes "ic_servers_united_states". getIdentifier returns 0 when no such
        // drawable exists.
        String drawable = "ic_servers_" + serverName.toLowerCase().replace(" ","_");
        return context.getResources().getIdentifier(drawable,"drawable",context.getPackageName());
    }


    public static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, including the last.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream on every path, so callers must not reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String ping(final String url) {

        String str = null;
        try {
            // Sends one packet with a two-second deadline.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 2 " + url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((i = reader.read(buffer)) > 0) {
                output.append(buffer, 0, i);
            }
            reader.close();
            str = output.toString();

            // Captures only the integer digits after "time=", so "time=23.4 ms" yields "23". No
            // match, or an IOException before output is read, returns null.
            String patternStr = "time=(\\d{0,5})";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);

            // Check for matches
            if(matcher.find()) {
                str = matcher.group(1);
            }else {
                str = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }


    public static String getTimeToDisconnect(String gmt){
        // Deadline is start time plus the restart interval, minus now. The format receives whole
        // hours and the leftover minutes, so 5,400,000 ms gives 1 and 30. Past the deadline, both
        // values are negative.
        long timeLeft =   App.getSp().getTimeStartVPN() + App.getSp().getTimeReStartVPN()- Calendar.getInstance().getTimeInMillis();
        return String.format(gmt,
                TimeUnit.MILLISECONDS.toHours(timeLeft),
                TimeUnit.MILLISECONDS.toMinutes(timeLeft)-
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)));
    }


    public static Long getTimeToLong(){
        try {
            // Same remaining time in raw milliseconds. Any exception from the preference calls
            // yields 0.
            return App.getSp().getTimeStartVPN() + App.getSp().getTimeReStartVPN() - Calendar.getInstance().getTimeInMillis();
        }catch (Exception e){
            return 0l;
        }
    }
}
