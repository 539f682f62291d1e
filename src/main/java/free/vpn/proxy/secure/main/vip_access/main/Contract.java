/*
 * Declares the roles of the VIP purchase screen. The view shows Play Billing offers as SkuDetails,
 * a refresh spinner, purchase start and the result of sending a purchase. The presenter takes
 * screen events and purchase outcomes. The repository sends a purchase id and token to the server
 * and is handed the presenter along with them.
 */
package free.vpn.proxy.secure.main.vip_access.main;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface Contract {

    interface View {
        void closeFragment();

        void initOffers(List<SkuDetails> skuDetailsList);

        void showRefresh();

        void hideRefresh();

        void initVIPAccess();

        void initPurchases();

        void startPurchase(SkuDetails skuDetails);

        void showSendPurchaseInfoSuccess();

        void showSendPurchaseInfoFail();
    }

    interface Presenter {
        void onViewCreated();

        void onCloseFragmentClick();

        void onStartRefresh();

        void onPurchaseUpdateDone(String purchaseId, String purchaseToken);

        /**
         * getAccount is true when the purchase was sent with the user's token, so the account
         * should be read again.
         */
        void onPurchaseUpdateSuccess(boolean getAccount);

        void onPurchaseUpdateFail();
    }

    interface Repository {
        void sendOfferToServer(Presenter presenter, String purchaseId, String purchaseToken);
    }
}
