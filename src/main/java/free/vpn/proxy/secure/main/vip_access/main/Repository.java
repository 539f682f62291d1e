/*
 * Reports a completed purchase (SKU id and purchase token) to the backend and calls the presenter
 * back with the outcome. When App.userAccount exists, the request carries its access token as a
 * Bearer header. Otherwise a first-time endpoint returns a new Account, which becomes
 * App.userAccount and whose token is saved. Only HTTP 200 and 201 count as success; any other
 * status or a network failure calls onPurchaseUpdateFail.
 */
package free.vpn.proxy.secure.main.vip_access.main;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.PurchaseRequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Repository implements Contract.Repository{

    @Override
    public void sendOfferToServer(
            Contract.Presenter presenter,
            String purchaseId,
            String purchaseToken) {

        if (App.userAccount != null) {

            String token = "Bearer " + App.userAccount.getAccess_token();

            PurchaseRequestBody body = new PurchaseRequestBody(purchaseId, purchaseToken);
            NetworkService.getInstance().getApi()
                    .sendPurchase(token, body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            if (response.code() == 200 || response.code() == 201) {
                                // Passing true makes the presenter reload the existing user's data
                                // after the purchase.
                                presenter.onPurchaseUpdateSuccess(true);
                            } else {
                                presenter.onPurchaseUpdateFail();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            presenter.onPurchaseUpdateFail();
                        }
                    });

        }
        else {
            PurchaseRequestBody body = new PurchaseRequestBody(purchaseId, purchaseToken);
            NetworkService.getInstance().getApi()
                    .sendPurchaseFirstTime(body)
                    .enqueue(new Callback<Account>() {
                        @Override
                        public void onResponse(Call<Account> call, Response<Account> response) {

                            if (response.code() == 200 || response.code() == 201) {
                                // Set before the presenter is called, and passed as false, so no
                                // reload is asked for because this response already supplies the
                                // account.
                                App.userAccount = response.body();
                                App.getSp().saveServerToken(App.userAccount.getAccess_token());
                                presenter.onPurchaseUpdateSuccess(false);
                            } else {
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
