/*
 * Receives the outcome of an asynchronous server list load: the list on success, or an error
 * message on failure.
 */
package free.vpn.proxy.secure.main.server_list;

import free.vpn.proxy.secure.model.Server;

import java.util.List;

/**
 * Answer of Contract.Repository.getServerList.
 */
public interface OnServerListCallback {

    void onServerListDoneSuccess(List<Server> serverList);

    void onServerListDoneWithError(String error);
}
