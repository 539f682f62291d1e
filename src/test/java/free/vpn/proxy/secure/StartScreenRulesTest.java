/*
 * Tests the rules behind the start screen without its views. Utils computes the free time left
 * from the stored start time and window, and getBestServerByPing makes the automatic pick.
 * NewLogicConnectToServer reports the first server in list order that accepts a TCP connection on
 * App.portNewLogic. server builds a Server titled "S" plus its id with a preset ping; check runs
 * the checker and waits for its single callback.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import free.vpn.proxy.secure.api.NewLogicConnectToServer;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.utils.Utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The rules under the start screen: free time left, the automatic pick, the local checker's order. */
public class StartScreenRulesTest extends AppTest {

    static Server server(int id, int type, String ip, String ping) {
        Server s = new Server(id, type, "S" + id, 10, "C" + id, "flags/de.png", ip, 1);
        s.setPingTime(ping);
        return s;
    }

    @Test
    public void freeTimeLeftIsStartPlusWindowMinusNow() {
        String format = app.getString(R.string.lbl_time_to_disconnect);
        long now = System.currentTimeMillis();
        // A 90-minute window started 30 s ago leaves 89.5 minutes, shown as "1:29": hours, then
        // whole minutes.
        App.getSp().setTimeReStartVPN(90 * 60000L);
        App.getSp().setTimeStartVPN(now - 30000L);
        // getTimeToLong is in ms, so it lies between 89 minutes and 89.5 minutes while a little
        // time passes.
        assertEquals("1:29", Utils.getTimeToDisconnect(format));
        long left = Utils.getTimeToLong();
        assertTrue(left <= 90 * 60000L - 30000L && left > 89 * 60000L);

        App.getSp().setTimeReStartVPN(10 * 60000L);
        // A 10-minute window started 4.5 minutes ago leaves 5.5 minutes, shown as "0:05".
        App.getSp().setTimeStartVPN(now - 4 * 60000L - 30000L);
        assertEquals("0:05", Utils.getTimeToDisconnect(format));

        // Started 11 minutes ago with a 10-minute window, the result is about -60000 ms and is not
        // clamped to zero.
        App.getSp().setTimeStartVPN(now - 11 * 60000L);
        assertTrue(Utils.getTimeToLong() < 0);
    }

    @Test
    public void automaticPickForNonVipIsAFreeServerOfTheList() {
        // The VIP servers have the best pings and are marked for auto-connect.
        App.mServerList = Arrays.asList(server(1, 2, "127.0.0.21", "5"), server(2, 1, "127.0.0.22", "300"),
                server(3, 2, "127.0.0.23", "7"), server(4, 1, "127.0.0.24", "200"), server(5, 1, "127.0.0.25", "250"));
        // The 200 picks are collected by server id; the free pings are 300, 200 and 250, yet the
        // expected set holds all three free servers, not only the one with the lowest ping.
        Set<Integer> picked = new TreeSet<>();
        for (int i = 0; i < 200; i++) {
            Server s = Utils.getBestServerByPing(null, true);
            assertEquals(Server.TYPE_FREE, s.getType());
            assertTrue(App.mServerList.contains(s));
            picked.add(s.getOpenvpn_servers_id());
        }
        // Each free server, the last of the list too, can be picked.
        assertEquals(Set.of(2, 4, 5), picked);
        // A list without a free server has none to pick.
        App.mServerList = Arrays.asList(server(1, 2, "127.0.0.21", "5"));
        // When the list has only a VIP server, the pick is null.
        assertNull(Utils.getBestServerByPing(null, true));
    }

    @Test
    public void localCheckerReportsTheFirstServerThatAccepts() throws Exception {
        try (ServerSocket b = new ServerSocket(); ServerSocket c = new ServerSocket()) {
            b.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.32"), 0), 300);
            App.portNewLogic = b.getLocalPort();
            c.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.33"), App.portNewLogic), 300);
            Server first = server(2, 1, "127.0.0.32", null);
            Server second = server(3, 1, "127.0.0.33", null);
            assertEquals("127.0.0.33", check(second, first));
            // A single refusing server and an empty list both end in a null answer.
            assertNull(check(server(1, 1, "127.0.0.31", null)));
            assertNull(check());
            // Each refused server hands the check over to a new thread; repeated, as timing decides there.
            for (int i = 0; i < 100; i++) {
                Server r1 = server(1, 1, "127.0.0.31", null), r2 = server(4, 1, "127.0.0.34", null);
                // Two refusing servers come before .32 and .33, and the answer must still be .32,
                // the first acceptor in list order.
                assertEquals("run " + i, "127.0.0.32", check(r1, r2, first, second));
                assertNull("run " + i, check(r1, r2));
            }
        }
    }

    /** The address of the checker's answer for these servers, in this order (null: none accepted). */
    static String check(Server... servers) throws InterruptedException {
        // The queue holds one answer, so a second callback makes add throw; Optional carries the
        // null answer, which the queue could not hold itself.
        BlockingQueue<Optional<Server>> answer = new ArrayBlockingQueue<>(1);
        new NewLogicConnectToServer().checkServersForWork(new ArrayList<>(List.of(servers)),
                s -> answer.add(Optional.ofNullable(s)));
        // If no callback arrives within 10 s, poll returns null and the next assertion fails.
        Optional<Server> result = answer.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result.map(Server::getIp).orElse(null);
    }
}
