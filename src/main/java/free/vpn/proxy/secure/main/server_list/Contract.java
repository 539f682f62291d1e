/*
 * Declares the server list screen's roles. The presenter receives taps, tab changes, refresh,
 * search text and the auto-choose toggle, and drives the view's list, tabs, progress, VIP pane and
 * empty label. The repository delivers servers asynchronously through OnServerListCallback rather
 * than by return value.
 */
package free.vpn.proxy.secure.main.server_list;

import free.vpn.proxy.secure.model.Server;

import java.util.List;

public interface Contract {

    interface View {
        void closeFragment();

        void invalidateServerItem(int position, Server server, int min);

        void showServerList(List<Server> serverList);

        void showError(String error);

        void showAllTab();

        void showFreeTab();

        void showFavoriteTab();

        void stopRefreshing();

        void showVIPPane(boolean vipEnabled);

        void showVipFragment();

        void showPB();

        void hidePB();

        void showEmptyServerListLabel();

        void invalidateServerAutoChooserView(boolean visible);

        void filterList(String query);
    }

    interface Presenter {
        void onViewCreated();

        void onBackButtonClick();

        void onServerHasChoosed(Server server, boolean isVip);

        void onServerListRefreshing();

        void onGetVipClick();

        void onAllTabClick();

        void onFreeTabClick();

        void onFavoriteClick();

        void onServerAutoChooseClick(boolean isAutoChooseServer);

        void onSearchFieldChange(String text);
    }

    interface Repository {
        /**
         * Always returns null; the list arrives through the callback.
         */
        List<Server> getServerList(OnServerListCallback callback);
    }
}
