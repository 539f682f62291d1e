/*
 * Declares the view and presenter of the promo-code VIP screen: the presenter takes the entered
 * code and the registration outcome, and the view shows progress, the VIP pane or an error.
 */
package free.vpn.proxy.secure.main.vip_access_ru.main;

import free.vpn.proxy.secure.model.Account;

public interface Contract {

    interface View {
        void showPB();

        void hidePB();

        void showVipPane();

        void showErrorCode();

        void hideKeyboard();
    }

    interface Presenter {
        void onEnterCodeClick(String promoCode);

        void onRegUserDone();

        void onRegUserSuccess(Account account, boolean isFreeSession);

        void onRegUserFail(String message);
    }
}
