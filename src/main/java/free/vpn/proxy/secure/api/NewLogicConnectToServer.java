/*
 * Finds a reachable server with plain TCP connects. checkServersForWork stores the list and the
 * callback, then requestServer tries each server's IP on App.portNewLogic in a new thread.
 * checkNextServer moves numCheck forward after each failure until a connect succeeds or the list
 * runs out. openConnection does a single check against any host and port. Socket, host, port,
 * index and list are shared fields, so only one check sequence may run at a time. A second call to
 * checkServersForWork resets the index under the first.
 */
package free.vpn.proxy.secure.api;

import android.util.Log;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.model.Server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class NewLogicConnectToServer {

    private OkHttpClient client = null;


    /**
     * Сокет
     */
    private Socket mSocket = null;

    /**
     * Хост
     */
    private String mHost = null;

    /**
     * Порт
     */
    private int mPort = 0;

    /**
     * numCheck is the index of the server being probed, and countServers is the list size taken
     * when the check started.
     */
    ArrayList<Server> mListServer;
    int countServers = 0, numCheck = 0;

    OnServerCheckResultDone mOnServerCheckResultDone;

    /**
     * Close errors are only logged. The field is nulled either way, so each connect starts from a
     * fresh Socket.
     */
    public void closeConnection() {
        if (mSocket != null && !mSocket.isClosed()) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e("this", "Ошибка при закрытии сокета :" + e.getMessage());
            } finally {
                mSocket = null;
            }
        }
        mSocket = null;
    }

    // Checks the servers one after another until one accepts a connection
    OnServerCheckRequestDone checkNextServer = new OnServerCheckRequestDone() {
        @Override
        public void onServerCheckResultDone(boolean isWorking) {
            if (isWorking) {
                // Reports the server at numCheck, which is the one whose check just succeeded as
                // long as no other sequence has changed the index.
                mOnServerCheckResultDone.onServerCheckResultDone(mListServer.get(numCheck));
            } else {
                // With 3 servers failing: index 0 fails, so index 1 is tried, then index 2; 2
                // equals countServers minus 1, so null is reported.
                if (numCheck == countServers - 1) {
                    mOnServerCheckResultDone.onServerCheckResultDone(null);
                } else {
                    numCheck++;
                    requestServer(mListServer.get(numCheck), checkNextServer);
                }
            }
        }
    };

    /**
     * Only IOException is caught inside the thread. An out-of-range port makes InetSocketAddress
     * throw IllegalArgumentException, which ends the thread with no callback, and the throws
     * clause never applies to it.
     */
    public void openConnection(OnServerCheckRequestDone onServerCheckRequestDone, final String host, final int port) throws Exception {
        new Thread(new Runnable() {

            public void run() {
                closeConnection();
                try {
                    mHost = host;
                    mPort = port;
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(mHost, mPort), 10000);
                    Log.d("newLogic", "[NewLogicConnectToServer][openConnection]" + mSocket.isConnected());
                    // connect either succeeds or throws, so this reports true here. The socket
                    // stays open until the callback returns.
                    onServerCheckRequestDone.onServerCheckResultDone(mSocket.isConnected());
                    closeConnection();
                } catch (IOException e) {
                    // Closed before the callback, which may start another check on the shared
                    // socket field.
                    closeConnection();
                    onServerCheckRequestDone.onServerCheckResultDone(false);
                    Log.d("newLogic", "[NewLogicConnectToServer][openConnection]" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Always returns null. The working server, or null if none works, comes through the callback.
     * An empty list has none, so null is reported at once.
     */
    public Server checkServersForWork(ArrayList<Server> listServers, OnServerCheckResultDone onServerCheckResultDone) {
        // Here null is reported on the caller's thread, while every other result arrives on a
        // background thread.
        if (listServers.isEmpty()) {
            onServerCheckResultDone.onServerCheckResultDone(null);
            return null;
        }

        countServers = listServers.size();
        numCheck = 0;

        mOnServerCheckResultDone = onServerCheckResultDone;
        mListServer = listServers;
        requestServer(listServers.get(0), checkNextServer);
        return null;
    }


    private void requestServer(Server server, OnServerCheckRequestDone onServerCheckRequestDone) {
        new Thread(new Runnable() {

            public void run() {
                closeConnection();
                try {
                    mHost = server.getIp();
                    // Every server is tried on the same static port, with a 5-second timeout each.
                    // Four unreachable servers that time out take about 20 seconds before null is
                    // reported.
                    mPort = App.portNewLogic;
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(mHost, mPort), 5000);
                    Log.d("newLogic", "[NewLogicConnectToServer][openConnection]" + mSocket.isConnected());
                    onServerCheckRequestDone.onServerCheckResultDone(mSocket.isConnected());
                    closeConnection();
                } catch (IOException e) {
                    // Closed before the callback starts the next server's check on the shared
                    // socket field.
                    closeConnection();
                    onServerCheckRequestDone.onServerCheckResultDone(false);
                    Log.d("newLogic", "[NewLogicConnectToServer][openConnection]" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Receives the outcome of a single connect attempt.
     */
    public interface OnServerCheckRequestDone {
        public void onServerCheckResultDone(boolean isWorking);
    }


}
