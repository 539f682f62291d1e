package free.vpn.proxy.secure.api;

import android.os.Handler;
import android.os.Looper;

import free.vpn.proxy.secure.App;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit singleton for CheetahApi on the current API domain (DomainChecker.domain).
 */
public class NetworkService {

    /**
     * The domain's root, the prefix of Server.country_image.
     */
    public static String BASE_URL_1 = "https://" + DomainChecker.domain + "/";

    private static NetworkService mInstance;

    // DomainChecker's client: the same timeouts, decryption and headers.
    private final OkHttpClient client = App.domainChecker.client;

    private volatile CheetahApi mApi;

    private NetworkService() {
        build();
    }

    public static synchronized NetworkService getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkService();
        }
        return mInstance;
    }

    /**
     * Points the API at DomainChecker.domain; called after each domain change.
     */
    public static void updateBaseUrl() {
        getInstance().build();
    }

    private void build() {
        BASE_URL_1 = "https://" + DomainChecker.domain + "/";
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks run on the main thread, as Retrofit does by default on a device.
        mApi = new Retrofit.Builder()
                .baseUrl("https://" + DomainChecker.domain + "/api/")
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CheetahApi.class);
    }

    public CheetahApi getApi() {
        return mApi;
    }

    /**
     * The API client, for calls made outside Retrofit.
     */
    public OkHttpClient getClient() {
        return client;
    }
}
