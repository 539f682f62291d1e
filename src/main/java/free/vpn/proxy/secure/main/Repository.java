/*
 * Serves the main screen's repository over three paths. Retrofit on the shared API client handles
 * account, config, IP, rate and support calls. The same OkHttp client is used directly for the
 * domain checker. A separate plain client on a worker thread reads the public domain documents.
 * Every result goes back to a presenter method, with null standing for failure where a value is
 * expected. Reports whose answers are not read share one empty callback. Presenters must accept
 * calls off the main thread for the checker and the URL list.
 */
package free.vpn.proxy.secure.main;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.FCMRequestBody;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen's backend calls. Retrofit answers arrive on the main thread; the checker and
 * domain-document answers on OkHttp threads.
 */
public class Repository implements Contract.Repository {

    // The domain documents are public pages, not API answers, so no decryption or API headers.
    private static final OkHttpClient docsClient = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build();

    // For the reports whose answer nobody reads.
    private static final Callback<ResponseBody> IGNORE_ANSWER = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    /**
     * Asks the last working domain's checker; "ok" when it still answers so.
     */
    @Override
    public void checkDomainForBan(Contract.Presenter presenterImpl, boolean isStart) {
        // With no remembered domain there is nothing to check, so the answer is the same null as a
        // failed check.
        String domain = App.getSp().getLastSuccessDomain();
        if (domain == null) {
            presenterImpl.onCheckDomainResultDoneFirst(null, isStart);
            return;
        }
        // A full URL is built from the stored domain, so the check does not depend on the Retrofit
        // base URL.
        Request request = new Request.Builder().url("https://" + domain + "/api/checker").build();
        NetworkService.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                presenterImpl.onCheckDomainResultDoneFirst(null, isStart);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String body;
                // Closing the body through try-with-resources releases the connection once it has
                // been read.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? null : responseBody.string();
                }
                // Only an exact match counts. For example, a body of "OK" or "ok\n" is reported as
                // null.
                presenterImpl.onCheckDomainResultDoneFirst("ok".equals(body) ? "ok" : null, isStart);
            }
        });
    }

    /**
     * Reads the domain list from urlsDoc, or from urlsDoc1 when that fails; null when both fail.
     */
    @Override
    public void updateUrlsList(Contract.Presenter presenterImpl) {
        // execute() blocks, so both reads run on a new thread, and the presenter is answered from
        // that thread.
        new Thread(() -> {
            List<String> urls = readUrls(DomainChecker.urlsDoc);
            // Any non-null result from the first document is kept, even an empty list. The second
            // document is read only when the first returns null.
            if (urls == null) urls = readUrls(DomainChecker.urlsDoc1);
            presenterImpl.onUpdateUrlsDone(urls);
        }).start();
    }

    private List<String> readUrls(String docUrl) {
        Request request = new Request.Builder().url(docUrl).build();
        try (okhttp3.Response response = docsClient.newCall(request).execute()) {
            // A non-2xx answer is treated like an exception: null, so the fallback document is
            // tried.
            if (!response.isSuccessful() || response.body() == null) return null;
            // Trimming removes surrounding whitespace and newlines before Utils decodes the text.
            return Utils.base64ToArrayList(response.body().string().trim());
        } catch (Exception e) {
            LogHelper.writeLog("updateUrlsList " + docUrl + ": " + e);
            return null;
        }
    }

    @Override
    public void failConnectToSupport() {
        // The whole current log is sent as a support message, and its answer is ignored.
        NetworkService.getInstance().getApi().sendSupportMessage(LogHelper.readLog()).enqueue(IGNORE_ANSWER);
    }

    /**
     * Looks the account up with the token; the answer goes to ruPresenter when it is given,
     * else to presenterImpl.
     */
    @Override
    public void getUser(Contract.Presenter presenterImpl, String token, boolean firstStart, boolean rewardViewEarned,
                        free.vpn.proxy.secure.main.vip_access_ru.main.Contract.Presenter ruPresenter) {
        // With neither presenter there is nobody to answer, so no request is made.
        if (presenterImpl == null && ruPresenter == null) return;
        NetworkService.getInstance().getApi().registerUser("Bearer " + token).enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                // Only exactly 200 with a body counts as success. For example, a 201 goes to fail
                // as "Request error: 201".
                if (response.code() == 200 && response.body() != null) {
                    if (ruPresenter != null) ruPresenter.onRegUserSuccess(response.body(), firstStart);
                    else presenterImpl.onRegUserSuccess(response.body(), firstStart);
                } else {
                    fail("Request error: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                fail(t.getLocalizedMessage());
            }

            // Failures follow the same routing as success: ruPresenter first, otherwise
            // presenterImpl.
            void fail(String message) {
                if (ruPresenter != null) ruPresenter.onRegUserFail(message);
                else presenterImpl.onRegUserFail(message);
            }
        });
    }

    @Override
    public void sendGCMTokenToServer(Contract.Presenter presenterImpl, String deviceId) {
        // This uses the stored server token, not a passed one. presenterImpl is not used, and the
        // answer is ignored.
        NetworkService.getInstance().getApi()
                .sendFCMToken("Bearer " + App.getSp().getServerToken(), new FCMRequestBody(deviceId))
                .enqueue(IGNORE_ANSWER);
    }

    @Override
    public void sendRateMessage(Contract.Presenter presenterImpl, String message) {
        NetworkService.getInstance().getApi().sendSupportMessage(message).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success. Any other code, or a transport failure,
                // reports fail.
                if (response.code() == 200) presenterImpl.onSendRateMessageSuccess();
                else presenterImpl.onSendRateMessageFail();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                presenterImpl.onSendRateMessageFail();
            }
        });
    }

    /**
     * Passes the configuration JSON on; a failed call leaves the defaults in place.
     */
    @Override
    public void getAppConfig(Contract.Presenter presenterImpl) {
        NetworkService.getInstance().getApi().getAppConfig().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-200 code, a missing body or a read error returns silently, so the
                // presenter is not called at all.
                if (response.code() != 200 || response.body() == null) return;
                String config;
                try {
                    config = response.body().string();
                } catch (IOException e) {
                    return;
                }
                presenterImpl.onGetConfigDone(config, true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Answers the country of the caller's address (get-my-ip: {"ip", "country"}), or null.
     */
    @Override
    public void getMyIp(Contract.Presenter presenterImpl) {
        NetworkService.getInstance().getApi().getMyIP().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String country = null;
                try {
                    if (response.code() == 200 && response.body() != null) {
                        // optString with a null fallback gives null when "country" is missing. A
                        // body that is not JSON throws, and the throw is caught below.
                        country = new JSONObject(response.body().string()).optString("country", null);
                    }
                } catch (Exception e) {
                    country = null;
                }
                presenterImpl.onGetMyIpDone(country);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                presenterImpl.onGetMyIpDone(null);
            }
        });
    }
}
