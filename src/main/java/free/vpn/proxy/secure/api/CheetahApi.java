/*
 * Retrofit description of the backend API. Each method becomes an HTTP request relative to the
 * base URL of the Retrofit instance that creates it, and runs only when the returned Call is
 * executed or enqueued. Methods returning ResponseBody hand back the raw body for the caller to
 * parse, while the typed ones rely on that instance's converter. Authorization is passed per call
 * as a header argument.
 */
package free.vpn.proxy.secure.api;

import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.BannerBody;
import free.vpn.proxy.secure.model.FCMRequestBody;
import free.vpn.proxy.secure.model.Faq;
import free.vpn.proxy.secure.model.PurchaseRequestBody;
import free.vpn.proxy.secure.model.RefInfo;
import free.vpn.proxy.secure.model.ServerConfig;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CheetahApi {

    @POST("firebase-token")
    Call<ResponseBody> sendFCMToken(@Header("Authorization") String token, @Body FCMRequestBody fcmTokenRequest);

    @POST("multi-metric/add-to-log")
    Call<ResponseBody> addBannerLog(@Body BannerBody bannerBody);

    @GET("user")
    Call<Account> registerUser(@Header("Authorization") String token);

    @GET("get-my-ip")
    Call<ResponseBody> getMyIP();

    @GET("app-configuration")
    Call<ResponseBody> getAppConfig();

    /**
     * The first-time variant sends no Authorization header and returns an Account, while the plain
     * purchase call needs the token and returns the raw body.
     */
    @POST("purchase-temp")
    Call<Account> sendPurchaseFirstTime(@Body PurchaseRequestBody purchaseRequestBody);

    @POST("purchase")
    Call<ResponseBody> sendPurchase(@Header("Authorization") String token, @Body PurchaseRequestBody purchaseRequestBody);

    @GET("offer")
    Call<ResponseBody> getOffersList(@Header("Authorization") String token);

    @GET("openvpn-server")
    Call<ResponseBody> getServersList();

    /**
     * The same server config is fetched without a token here and with one at the config path
     * below.
     */
    @GET("openvpn-server/free-config/{id}")
    Call<ServerConfig> getConfigByIdWithOutAuth(@Path("id") int id);

    @GET("openvpn-server/config/{id}")
    Call<ServerConfig> getConfigById(@Path("id") int id, @Header("Authorization") String token);

    @GET("faq")
    Call<List<Faq>> getFaq();

    @GET("referral")
    Call<RefInfo> getRefInfo(@Header("Authorization") String token);

    /**
     * FormUrlEncoded sends the message as a form field rather than as a JSON body.
     */
    @FormUrlEncoded
    @POST("support-message")
    Call<ResponseBody> sendSupportMessage(@Field("message") String message);
}
