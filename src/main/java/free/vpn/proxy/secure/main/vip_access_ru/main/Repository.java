package free.vpn.proxy.secure.main.vip_access_ru.main;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.PurchaseRequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a purchase (its id and token) to the server for the vip_access presenter contract, and
 * takes one of two paths depending on whether a global account exists. With an account, it sends
 * the purchase with a Bearer header built from the stored access token and reports success with
 * true. Without one, it calls the first-time endpoint, which returns an Account; that account
 * becomes the global one, its token is saved, and success is reported with false. Any other status
 * code and any transport failure both go to onPurchaseUpdateFail, so the presenter gets exactly
 * one callback per call.
 */
public class Repository implements free.vpn.proxy.secure.main.vip_access.main.Contract.Repository {

    @Override
    public void sendOfferToServer(free.vpn.proxy.secure.main.vip_access.main.Contract.Presenter presenter, String purchaseId, String purchaseToken) {
        if (App.userAccount != null){
            // The header value is "Bearer " followed by the access token of the current global
            // account.
            String token = "Bearer "+App.userAccount.getAccess_token();
            PurchaseRequestBody body = new PurchaseRequestBody(purchaseId, purchaseToken);
            NetworkService.getInstance()
                    .getApi().sendPurchase(token,body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            // Only 200 and 201 count as success; any other status, including other
                            // 2xx codes, is reported as a failure.
                            if(response.code() == 200 || response.code() == 201 ) {
                                presenter.onPurchaseUpdateSuccess(true);
                            }
                            else{
                                presenter.onPurchaseUpdateFail();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Reached when the request could not be completed or the response
                            // could not be read, as opposed to a server error status.
                            presenter.onPurchaseUpdateFail();
                        }
                    });

        }else {
            PurchaseRequestBody body = new PurchaseRequestBody(purchaseId, purchaseToken);
            NetworkService.getInstance()
                    .getApi().sendPurchaseFirstTime(body)
                    .enqueue(new Callback<Account>() {
                        @Override
                        public void onResponse(Call<Account> call, Response<Account> response) {
                            if(response.code() == 200 || response.code() == 201 ) {
                                // The returned account becomes global before its token is saved,
                                // so the next purchase goes through the authenticated branch.
                                App.userAccount = response.body();
                                App.getSp().saveServerToken(App.userAccount.getAccess_token());
                                presenter.onPurchaseUpdateSuccess(false);
                            }
                            else{
                                presenter.onPurchaseUpdateFail();
                            }
                        }

                        @Override
                        public void onFailure(Call<Account> call, Throwable t) {
                            presenter.onPurchaseUpdateFail();
                        }
                    });

        }
    }

}
