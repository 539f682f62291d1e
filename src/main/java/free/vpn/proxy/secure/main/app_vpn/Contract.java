/*
 * Declares the per-app VPN screen's three roles. The repository answers the presenter through
 * onAppListLoadDone. The view receives the installed apps together with both saved package-name
 * lists and the VIP flag.
 */
package free.vpn.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;

import java.util.List;

public interface Contract {

    interface View {
        void closeFragment();

        void showAppList(List<ApplicationInfo> listApp, List<String> listVPNApps, List<String> listVPNAppsDisable, boolean isVIPEnable);

        void showVipFragment();
    }

    interface Presenter {
        void onGetVipClick();

        void onViewCreated();

        void onBackButtonClick();

        /**
         * Receives the whole list of disabled package names, not a single change.
         */
        void onAppListHasChanged(List<String> listVPNAppDisable);

        void onAppListLoadDone(List<ApplicationInfo> listApp);
    }

    interface Repository {
        /**
         * Scans on a new thread and answers presenter.onAppListLoadDone; presenter may be null.
         */
        void getAppList(Presenter presenter);

        void saveVPNAppList(List<String> vpnAppList);

        void saveVPNAppListDisable(List<String> vpnAppListDisable);

        List<String> getVPNAppList();

        List<String> getVPNAppListDisable();

        List<String> getListDeniedApp();
    }
}
