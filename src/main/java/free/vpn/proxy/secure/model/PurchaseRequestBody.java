package free.vpn.proxy.secure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of purchase-temp and purchase: the bought product and its Play purchase token.
 */
public class PurchaseRequestBody {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("purchase_token")
    @Expose
    private String purchaseToken;

    public PurchaseRequestBody(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
