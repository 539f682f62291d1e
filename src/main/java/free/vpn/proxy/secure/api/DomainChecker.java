/*
 * Probes candidate API domains at the same time. checkDomainInParallel starts one AsyncTask per
 * domain, skipping the last domain that succeeded. Each task waits half a second, then enqueues an
 * OkHttp GET to that domain's /api/checker path. A body of exactly "ok" stores the domain in the
 * static field and in preferences, reports "ok" to the presenter and cancels the remaining tasks.
 * Any other body or failure reports null. The presenter can therefore get one callback per probed
 * domain, and these arrive on OkHttp threads. cancelAllTasks must follow checkDomainInParallel,
 * because the task list is only created there.
 */
package free.vpn.proxy.secure.api;

import android.os.AsyncTask;
import android.util.Log;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.BuildConfig;
import free.vpn.proxy.secure.DecryptInterceptorKt;
import free.vpn.proxy.secure.main.Presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DomainChecker {

    /**
     * Static, so the domain chosen by a successful probe is visible across instances. The most
     * recent writer, this setter or a probe, wins.
     */
    public static String domain;

    Presenter mPresenter;

    public static List<String> domains = new ArrayList<>();
    public static int currentIndex = 0;

    public static String urlsDoc = "https://telegra.ph/example-page";
    public static String urlsDoc1 = "https://docs.google.com/document/d/example-document-id";

    /**
     * Every timeout is 8 seconds. Application interceptors run in the order added, so the
     * interceptor from DecryptInterceptorKt wraps the header-adding one and sees each response
     * after it.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .addInterceptor(DecryptInterceptorKt.getAesDecryptionInterceptor())
            .addInterceptor(chain -> {
                Request.Builder newRequest = chain.request().newBuilder();
                newRequest.addHeader("Content-Type", "application/json");
                // User-Agent carries the app's version name rather than a browser string.
                newRequest.addHeader("User-Agent", BuildConfig.VERSION_NAME);
                newRequest.addHeader("accept", "application/json");
                newRequest.addHeader("package", BuildConfig.APPLICATION_ID);
                newRequest.addHeader("app-version", String.valueOf(BuildConfig.VERSION_CODE));
                newRequest.addHeader("api-version", "2");
                return chain.proceed(newRequest.build());
            })
            .build();

    public static void setDomain(String domain) {
        DomainChecker.domain = domain;
    }

    public void checkDomainInParallel(Presenter presenter, List<String> domains, boolean showError) {
        this.mPresenter = presenter;
        myAsyncTaskList = new ArrayList<>();

        // The last domain that answered successfully is skipped
        for (String urlDomain : domains) {

            // Null means no domain has succeeded yet, so none is skipped. For example, with
            // domains a, b, c and last success b, only a and c are probed. If the list holds only
            // the last success, no task starts and the presenter gets no callback at all.
            if (App.getSp().getLastSuccessDomain() != null) {
                if (urlDomain.equals(App.getSp().getLastSuccessDomain())) continue;
            }

            MyAsyncTask myAsyncTask = new MyAsyncTask(urlDomain, showError);
            myAsyncTaskList.add(myAsyncTask);
        }

        // By default AsyncTask.execute runs tasks one after another on a single background thread.
        // Each doInBackground only sleeps and enqueues, so the network calls still overlap on
        // OkHttp's dispatcher.
        for (MyAsyncTask at : myAsyncTaskList) {
            try {
                at.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cancel(true) interrupts a task still in Thread.sleep, and the resulting exception is caught,
     * so its request is never enqueued. Calls already enqueued are not cancelled, and their
     * callbacks still reach the presenter.
     */
    public void cancelAllTasks() {
        for (MyAsyncTask myAsyncTask : myAsyncTaskList) {
            myAsyncTask.cancel(true);
        }
    }

    /**
     * Replaced on each checkDomainInParallel call, so cancelAllTasks only reaches the latest
     * batch.
     */
    List<MyAsyncTask> myAsyncTaskList;

    class MyAsyncTask extends AsyncTask {

        String urlDomain;
        boolean mIsShowError;

        public MyAsyncTask(String urlDomain, boolean isShowError) {
            this.urlDomain = urlDomain;
            mIsShowError = isShowError;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                String urlTest = "https://" + urlDomain + "/api/checker";

                Thread.sleep(500);

                Request request = new Request.Builder()
                        .addHeader("package", BuildConfig.APPLICATION_ID)
                        .url(urlTest).build();
                // enqueue returns at once and the result arrives on an OkHttp thread, so
                // doInBackground returns null immediately.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, java.io.IOException e) {
                        mPresenter.onCheckDomainResultDone(null, mIsShowError);
                        Log.d("this", urlDomain + ": error");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws java.io.IOException {
                        try {
                            // The whole body is read and compared exactly. A reply such as "ok"
                            // followed by a newline, or "OK", counts as a failure.
                            String result = response.body().string();
                            if (result.equals("ok")) {
                                domain = urlDomain;

                                App.getSp().setLastSuccessDomain(urlDomain);

                                mPresenter.onCheckDomainResultDone("ok", mIsShowError);
                                Log.d("this", urlDomain + ": ok");
                                cancelAllTasks();
                            } else {
                                mPresenter.onCheckDomainResultDone(null, mIsShowError);
                                Log.d("this", urlDomain + ": error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPresenter.onCheckDomainResultDone(null, mIsShowError);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
