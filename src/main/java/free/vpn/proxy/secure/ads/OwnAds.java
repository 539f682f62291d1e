/*
 * Talks to the app's own ads server over HTTPS through one OkHttp client with 3-second connect,
 * write and read timeouts. getAdsData fetches ad data for the package, language and app version,
 * parses it with Gson into App.myOwnAds, and tells the OwnAdsListener "ok" or null. sendTrackStat
 * reports an ad event and ignores the result. Both requests are enqueued, so results arrive on
 * OkHttp's callback thread rather than the caller's.
 */
package free.vpn.proxy.secure.ads;

import android.util.Log;

import com.google.gson.Gson;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.BuildConfig;
import free.vpn.proxy.secure.ads.ownmodel.MyOwnAds;
import free.vpn.proxy.secure.ads.ownmodel.OwnAdsListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OwnAds {

    /**
     * Last URL built by each request method; overwritten on every call.
     */
    String urlGetAdsApi = "";
    String urlTrackStatsApi = "";
    OwnAdsListener mOwnAdsListener;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();


    public void setOwnAdsListener(OwnAdsListener ownAdsListener) {
        mOwnAdsListener = ownAdsListener;
    }

    /**
     * Fire-and-forget: the response is closed unread and any failure is discarded.
     */
    public void sendTrackStat(int adsId, int userId, int point) {

        // Example: ads_id 5, user 7, point 2 gives a query with method=trackStats&ads_id=5&user=7
        // and ending in point=2. The full App.locale is sent here, unlike getAdsData, which sends
        // only the language part.
        urlTrackStatsApi = String.format("https://" + App.adsDomain + "/api_google.php?method=trackStats&ads_id=%d&user=%d&package=%s&locale=%s&app_version=%s&point=%d", adsId, userId, App.packageName, App.locale, BuildConfig.VERSION_NAME, point);
        Request request = new Request.Builder()
                .url(urlTrackStatsApi)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

                response.close();
            }
        });
    }

    public void getAdsData() {

        // Only the part of App.locale before the first underscore is sent, so "en_US" becomes
        // "en"; a locale with no underscore is sent whole.
        urlGetAdsApi = String.format("https://" + App.adsDomain + "/api_google.php?method=getAdsData&package=%s&locale=%s&app_version=%s", App.packageName, App.locale.split("_")[0], BuildConfig.VERSION_NAME);


        Request request = new Request.Builder()
                .url(urlGetAdsApi)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                try {

                    // A network failure reports null, the same signal as an unreadable response;
                    // any exception from the listener is swallowed.
                    mOwnAdsListener.onAdsLoadDone(null);
                } catch (Exception exception) {

                }

            }

            @Override
            public void onResponse(Call call, Response response) {


                try {
                    // Parse or body errors report null to the listener, as a failed request does.
                    String data = response.body().string();
                    // The parsed result replaces App.myOwnAds before the listener hears "ok", so
                    // the listener can read it directly.
                    App.myOwnAds = new Gson().fromJson(data, MyOwnAds.class);
                    Log.d("this", "[onResponse] own ads = " + data);
                    mOwnAdsListener.onAdsLoadDone("ok");
                } catch (Exception exception) {
                    try {
                        mOwnAdsListener.onAdsLoadDone(null);
                    } catch (Exception ignored) {
                    }
                }

            }
        });

    }
}
