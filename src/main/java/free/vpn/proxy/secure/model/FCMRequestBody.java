package free.vpn.proxy.secure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of firebase-token: the device's push token.
 */
public class FCMRequestBody {

    @SerializedName("token")
    @Expose
    private String token;

    public FCMRequestBody(String token) {
        this.token = token;
    }
}
