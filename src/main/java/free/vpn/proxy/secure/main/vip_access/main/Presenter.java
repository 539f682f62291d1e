/*
 * Connects the VIP screen to its repository: view events become view calls, a finished Play
 * purchase goes to the repository, and the repository answers through onPurchaseUpdateSuccess or
 * onPurchaseUpdateFail. On success it marks VIP locally and, if the purchase was sent under an
 * existing account, reloads the user through the main screen's presenter and repository.
 */
package free.vpn.proxy.secure.main.vip_access.main;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.main.ActivityView;

public class Presenter implements Contract.Presenter{

    Contract.View mView;
    Contract.Repository repository;

    free.vpn.proxy.secure.main.Presenter presenterViewActivity;
    free.vpn.proxy.secure.main.Repository repositoryViewActivity;
    ActivityView viewActivity;

    public Presenter(Contract.View view) {
        mView = view;
        repository = new Repository();

        repositoryViewActivity = new free.vpn.proxy.secure.main.Repository();

        viewActivity = new ActivityView();
        presenterViewActivity = new free.vpn.proxy.secure.main.Presenter(viewActivity);
    }

    @Override
    public void onViewCreated() {
        // Billing setup runs asynchronously, so the spinner is shown at once and hidden by the
        // view once the SKU details arrive.
        mView.initVIPAccess();
        mView.showRefresh();
    }

    @Override
    public void onCloseFragmentClick() {
        mView.closeFragment();
    }

    @Override
    public void onStartRefresh() {
        mView.initVIPAccess();
    }

    @Override
    public void onPurchaseUpdateDone(String purchaseId, String purchaseToken) {
        repository.sendOfferToServer(this, purchaseId, purchaseToken);
    }

    @Override
    public void onPurchaseUpdateSuccess(boolean getAccount) {
        if (getAccount) {
            repositoryViewActivity.getUser(presenterViewActivity,
                    App.userAccount.getAccess_token(), true, true, null);
        }

        App.getSp().setISVipEnable(true);
        // Resets the stored last notification time to 0 along with turning on the VIP flag.
        App.getSp().setLastTimeShowNotification(0L);
        mView.showSendPurchaseInfoSuccess();
    }

    @Override
    public void onPurchaseUpdateFail() {
        mView.showSendPurchaseInfoFail();
    }
}
