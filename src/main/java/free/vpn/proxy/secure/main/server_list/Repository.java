/*
 * Fetches the server list over the network and parses it as JSON into Server objects. The request
 * is asynchronous, so results arrive only through the OnServerListCallback.
 */
package free.vpn.proxy.secure.main.server_list;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.Server;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Repository implements Contract.Repository{

    @Override
    public List<Server> getServerList(OnServerListCallback mCallback) {
        try {

            TypeToken<List<Server>> mTypeToken = new TypeToken<List<Server>>() {
            };
            // enqueue returns at once, so getServerList always returns null; the list arrives in
            // onResponse.
            NetworkService.getInstance().getApi().getServersList().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only status 200 counts as success; any other code becomes an error such
                        // as "Request error: 404".
                        if (response.code() == 200) {
                            List<Server> serverList = new Gson().fromJson(response.body().string(), mTypeToken.getType());
                            mCallback.onServerListDoneSuccess(serverList);
                        } else {
                            mCallback.onServerListDoneWithError("Request error: " + response.code());
                        }
                    } catch (Exception e) {
                        // A body-read or JSON parse failure is also reported as an error through
                        // the callback.
                        mCallback.onServerListDoneWithError(e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mCallback.onServerListDoneWithError(t.getLocalizedMessage());
                }
            });

        } catch (Exception e) {
            // Only failures while building or enqueuing the request reach this catch; they are
            // printed and not reported to the callback.
            e.printStackTrace();
        }
        return null;
    }
}
