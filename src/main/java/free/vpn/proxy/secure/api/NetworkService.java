package free.vpn.proxy.secure.api;

import android.os.Handler;
import android.os.Looper;

import free.vpn.proxy.secure.DecryptInterceptorKt;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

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

    // Same timeouts, decryption and headers as DomainChecker's client.
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .addInterceptor(DecryptInterceptorKt.getAesDecryptionInterceptor())
            .addInterceptor(chain -> {
                Request.Builder newRequest = chain.request().newBuilder();
                newRequest.addHeader("Content-Type", "application/json");
                newRequest.addHeader("User-Agent", "2.3.4");
                newRequest.addHeader("accept", "application/json");
                newRequest.addHeader("package", "free.vpn.proxy.secure");
                newRequest.addHeader("app-version", "136");
                newRequest.addHeader("api-version", "2");
                return chain.proceed(newRequest.build());
            })
            .build();

    private volatile Retrofit mRetrofit;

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
        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://" + DomainChecker.domain + "/api/")
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public CheetahApi getApi() {
        return mRetrofit.create(CheetahApi.class);
    }

    /**
     * The API client, for calls made outside Retrofit.
     */
    public OkHttpClient getClient() {
        return client;
    }
}
