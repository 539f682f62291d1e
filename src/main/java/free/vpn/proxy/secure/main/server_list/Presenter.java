/*
 * Loads the server list once into the App.mServerList cache, orders it and hands lists to the view
 * for each tab. onServerListRefreshing fetches from Repository only when the cache is empty;
 * otherwise it reuses the cache. Each list shown is then pinged on a new background thread, and
 * each result is pushed back to the view by index. Choosing a server or automatic choice writes
 * App.currentServer and App.isAutoChooseServer, then closes the screen.
 */
package free.vpn.proxy.secure.main.server_list;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Presenter implements Contract.Presenter, OnServerListCallback {

    /**
     * Reset to 10000 on each pingServers call and passed to invalidateServerItem.
     */
    int min = 10000;
    Contract.View mView;
    Contract.Repository repository;

    public Presenter(Contract.View view) {
        this.mView = view;
        repository = new Repository();
    }


    @Override
    public void onViewCreated() {
        mView.showVIPPane(App.getSp().isVIPEnable());
        onServerListRefreshing();
    }

    @Override
    public void onBackButtonClick() {
        mView.closeFragment();
    }

    @Override
    public void onServerHasChoosed(Server server, boolean isVip) {
        App.currentServer = server;
        App.isAutoChooseServer = false;
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        mView.closeFragment();
    }

    @Override
    public void onServerListDoneSuccess(List<Server> serverList) {
        mView.stopRefreshing();
        mView.hidePB();
        // Sorted by title, ignoring case, before any reordering, so the ordering below works on
        // alphabetical order.
        Collections.sort(serverList, (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle()));
        if (!App.getSp().isVIPEnable()){
            // non-VIP users get the first two free servers on top of the list
            List<Server> orderedServers = new ArrayList<>();
            List<Server> finalServerList = new ArrayList<>();
            // Only the first two free servers in title order are collected; the loop stops once it
            // has two.
            int counter = 0;
            for (Server s: serverList){
                if (s.getType() == Server.TYPE_FREE) {
                    orderedServers.add(s);
                    counter++;
                }
                if (counter == 2) break;
            }
            try {
                // With fewer than two free servers, get() throws and the catch keeps whatever was
                // added. One free server ends up alone on top; with none, nothing is added here.
                finalServerList.add(0, orderedServers.get(0));
                finalServerList.add(1, orderedServers.get(1));
            } catch (Exception ignored){}
            for (Server s: serverList){
                // Servers already placed on top are skipped by id. For example, with titles A,
                // B(free), C, D(free), E, the result is B, D, A, C, E.
                if (orderedServers.stream().noneMatch(o -> o.getOpenvpn_servers_id() == s.getOpenvpn_servers_id())) {
                    finalServerList.add(s);
                }
            }
            App.mServerList = finalServerList;
        } else {
            App.mServerList = serverList;
        }
        onAllTabClick();
    }

    void pingServers(List<Server> serverList) {
        min = 10000;
        // Each call starts a new thread. Pings run one after another, and each result is reported
        // with its index in the list passed in, not in the full cache.
        new Thread(() -> {
            try {
                int counter = 0;
                for (Server server: serverList){
                    server.setPingTime(Utils.ping(server.getIp()));
                    mView.invalidateServerItem(counter, server, min);
                    counter++;
                }
            }catch (Exception ex){
            }
        }).start();

    }

    @Override
    public void onServerListDoneWithError(String error) {
        mView.hidePB();
        mView.stopRefreshing();
        mView.showError(error);
        mView.closeFragment();
    }

    @Override
    public void onServerListRefreshing() {
        // A swipe refresh with a cached list redraws the cached list without a network call.
        if (App.mServerList == null){
            repository.getServerList(this);
        } else {
            onServerListDoneSuccess(App.mServerList);
        }
    }

    @Override
    public void onGetVipClick() {
        mView.showVipFragment();
    }

    @Override
    public void onAllTabClick() {
        mView.showServerList(App.mServerList);
        mView.showAllTab();
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        // Pings the whole cached list each time the All tab is shown.
        pingServers(App.mServerList);
    }

    List<Server> filterServers(int type) {
        List<Server> serverList = new ArrayList<>();
        for (Server server: App.mServerList){
            // Iterating a null cache throws NullPointerException; onFreeTabClick catches it and
            // shows the empty label.
            if (server.getType() == type) serverList.add(server);
        }
        return serverList;
    }

    List<Server> filterFavorites() {
        Set<String> favorites = App.getSp().getFavList();
        List<Server> serverList = new ArrayList<>();
        if (App.mServerList != null) {
            for (Server server : App.mServerList) {
                // Favourites are stored as id strings, so each id is converted to text before the
                // lookup.
                if (favorites.contains(String.valueOf(server.getOpenvpn_servers_id()))) serverList.add(server);
            }
        }
        return serverList;
    }

    @Override
    public void onFreeTabClick() {
        try{
            mView.showFreeTab();
            List<Server> serverList = filterServers(Server.TYPE_FREE);
            if (serverList != null && serverList.size() > 0) {
                mView.showServerList(serverList);
                pingServers(serverList);
            } else {
                mView.showEmptyServerListLabel();
            }
        } catch (Exception ex) {
            mView.showEmptyServerListLabel();
        }
    }

    @Override
    public void onFavoriteClick() {
        List<Server> serverList = filterFavorites();
        mView.showServerList(serverList);
        mView.showFavoriteTab();
        pingServers(serverList);
    }

    @Override
    public void onServerAutoChooseClick(boolean isAutoChooseServer) {
        App.isAutoChooseServer = isAutoChooseServer;
        App.currentServer = null;
        mView.invalidateServerAutoChooserView(App.isAutoChooseServer);
        mView.closeFragment();
    }

    @Override
    public void onSearchFieldChange(String text) {
        mView.filterList(text);
    }

    int getBestServerId(int type){
        int bestServerId = 0;
        int maxLoad = 0;
        for (Server server: App.mServerList){
            // Picks the server with the highest load among those of the given type; ties keep the
            // first. It returns 0 when none has a load above 0.
            if (server.getLoad() > maxLoad && server.getType() == type) {
                maxLoad = server.getLoad();
                bestServerId = server.getOpenvpn_servers_id();
            }
        }
        return bestServerId;
    }
}
