/*
 * Fetches the OpenVPN config for a server id with Retrofit. It sends a bearer token when a user
 * account is present and uses the unauthenticated endpoint otherwise. Each request ends in a
 * single onServerConfigRequestDone call: the body on HTTP 200, and null on any other code or on
 * failure. The presenter's retry logic depends on that null.
 */
package free.vpn.proxy.secure.main.start;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.ServerConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Repository implements Contract.Repository {

    @Override
    public void getServerConfigById(int openvpn_servers_id, Contract.Presenter presenter) {

        if (App.userAccount != null) {

            // The header value is "Bearer " followed by the access token.
            String authHeader = "Bearer " + App.userAccount.getAccess_token();

            NetworkService.getInstance()

                    .getApi()

                    .getConfigById(openvpn_servers_id, authHeader)

                    .enqueue(new Callback<ServerConfig>() {
                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            // Only 200 counts as success; any other code, other 2xx included, is
                            // reported as null.
                            if (response.code() == 200) {
                                ServerConfig serverConfig = response.body();
                                presenter.onServerConfigRequestDone(serverConfig);
                            } else presenter.onServerConfigRequestDone(null);
                        }

                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            // A network or conversion failure is also reported as null, so the
                            // presenter can retry once.
                            presenter.onServerConfigRequestDone(null);

                        }
                    });

        } else {

            // With no account, the same request goes to the endpoint without auth and its result
            // is handled the same way.
            NetworkService.getInstance()

                    .getApi()

                    .getConfigByIdWithOutAuth(openvpn_servers_id)

                    .enqueue(new Callback<ServerConfig>() {
                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            if (response.code() == 200) {
                                ServerConfig serverConfig = response.body();
                                presenter.onServerConfigRequestDone(serverConfig);
                            } else presenter.onServerConfigRequestDone(null);
                        }

                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            presenter.onServerConfigRequestDone(null);

                        }
                    });

        }

    }

}
