/*
 * Connects the view to a Repository. It passes view events on and starts the app-list load. When
 * loading finishes, it hands the apps, the saved lists and the VIP flag to the view.
 */
package free.vpn.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;

import free.vpn.proxy.secure.App;

import java.util.List;

public class Presenter implements Contract.Presenter {
    Contract.View mView;
    Contract.Repository repository;

    public Presenter(Contract.View view) {
        this.mView = view;
        // Each presenter creates its own repository.
        repository = new Repository();
    }

    @Override
    public void onGetVipClick() {
        mView.showVipFragment();
    }

    @Override
    public void onViewCreated() {
        repository.getAppList(this);
    }

    @Override
    public void onBackButtonClick() {
        mView.closeFragment();
    }

    @Override
    public void onAppListHasChanged(List<String> listVPNAppDisable) {
        repository.saveVPNAppListDisable(listVPNAppDisable);
    }

    @Override
    public void onAppListLoadDone(List<ApplicationInfo> listApp) {
        // Runs on the repository's worker thread. The saved lists are read fresh, so they include
        // the all-apps list that getAppList has just stored.
        mView.showAppList(listApp, repository.getVPNAppList(), repository.getVPNAppListDisable(), App.getSp().isVIPEnable());
    }
}
