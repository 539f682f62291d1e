/*
 * Connects the promo-code view to the shared main Repository. A code is submitted by hiding the
 * keyboard and asking the repository for the user that belongs to it, with this presenter as the
 * callback. On success it stores the account globally and derives the VIP flag by comparing the
 * plan expiry (in seconds) with now. It also sets the notification timestamp and saves the access
 * token. Both the success and failure paths end by restoring the progress state and refreshing the
 * panes, and the failure path also clears the account and shows the error.
 */
package free.vpn.proxy.secure.main.vip_access_ru.main;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.model.Account;

import java.util.Calendar;

public class Presenter implements Contract.Presenter{

    Contract.View mView;
    free.vpn.proxy.secure.main.Repository repositoryViewActivity;

    public Presenter(Contract.View mView) {
        this.mView = mView;
        this.repositoryViewActivity = new free.vpn.proxy.secure.main.Repository();
    }


    @Override
    public void onEnterCodeClick(String promoCode){
        mView.hideKeyboard();
        // Passes null as the first argument and false for both flags; the result comes back
        // through onRegUserSuccess or onRegUserFail.
        repositoryViewActivity.getUser(null,promoCode,false, false,this);
    }


    @Override
    public void onRegUserDone() {

    }

    @Override
    public void onRegUserSuccess(Account account, boolean isFreeSession) {

        App.userAccount = account;
        App.getSp().setLastTimeShowNotification(0);
        try {
            // VIP is on when the expiry times 1000 is later than now; for example, an expiry of
            // 100 s gives 100000 ms, which is in the past, so VIP is off.
            App.getSp().setISVipEnable(Long.parseLong(account.getVpn_plan_exp_date())* 1000 > Calendar.getInstance().getTimeInMillis());
            App.checkTimeLeftFreeVPN();
            if (Long.parseLong(App.userAccount.getVpn_plan_exp_date())* 1000 > Calendar.getInstance().getTimeInMillis()) {
                App.getSp().setLastTimeShowNotification(0l);
            } else {
                App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
            }
        }catch (Exception e){
            // A missing or non-numeric expiry makes parseLong throw, so VIP is turned off and the
            // notification time is set to now.
            App.getSp().setISVipEnable(false);
            App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
        }
        App.getSp().saveServerToken(account.getAccess_token());

        mView.hidePB();
        mView.showVipPane();
    }

    @Override
    public void onRegUserFail(String message) {
        App.userAccount = null;
        App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
        mView.hidePB();
        mView.showVipPane();
        // Runs after showVipPane has picked the pane; showErrorCode then shows the toast and
        // re-enables the enter button.
        mView.showErrorCode();
    }


}
