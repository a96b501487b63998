/*
 * Runs MainActivity's Socket.IO bridge against a netty-socketio server on a free localhost port
 * over TLS. It also runs the network-change handling against Robolectric's ConnectivityManager.
 * Setup, done once, creates a self-signed key with keytool and points the JVM trust store at it.
 * Each socket test then starts a server whose listeners record connects and received events in
 * thread-safe lists. Callbacks arrive on other threads, so tests poll with awaitEngine or await,
 * and onGLThread runs a call after whatever the GL thread has already queued.
 */
package jp.cytatix.pocolondungeons;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.cocos2dx.host.Start;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.NativeEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's server is not rebuilt: a Socket.IO server over TLS on this machine stands in for it. */
public class SocketTest extends AppTestBase {
    /**
     * This stays null unless startServer runs, which is why stopServer checks before stopping.
     */
    private SocketIOServer server;
    /**
     * Written from the server's threads and read by the test thread, hence copy-on-write lists.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<SocketIOClient> clients = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        // Runs after every test, including those that never connected or that never started a
        // server.
        MainActivity.SocketIOClose();
        if (server != null) {
            server.stop();
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return, so nothing
        // listens there until someone binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Static, so it survives between tests in one class loader. A non-null value means the files
     * and trust settings are already in place.
     */
    private static String keys;

    /**
     * Makes the server's key and has the client trust it, before the first client of this
     * sandbox is built (the client keeps its first settings).
     */
    @Before
    public void trustServerKey() throws Exception {
        if (keys != null) {
            return;
        }
        File dir = Files.createTempDirectory("tls").toFile();
        keys = new File(dir, "server.p12").getPath();
        String trust = new File(dir, "trust.p12").getPath();
        String cert = new File(dir, "server.crt").getPath();
        Start.keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys, "-storepass", "secret", "-keypass", "secret");
        // Exporting the certificate and importing it builds a trust store holding only this
        // server's certificate.
        Start.keytool("-exportcert", "-alias", "server", "-keystore", keys, "-storepass", "secret", "-file", cert);
        Start.keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert, "-storetype", "PKCS12",
                "-keystore", trust, "-storepass", "secret");
        // The default SSL context reads these properties, so client connections trust that one
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private int startServer() throws Exception {

        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(freePort());
        config.setKeyStore(new FileInputStream(keys));
        config.setKeyStorePassword("secret");
        config.setKeyStoreFormat("PKCS12");
        server = new SocketIOServer(config);
        // Connected clients are kept so the test can send to them. Disconnects and the move and
        // message events are recorded as strings such as move:x.
        server.addConnectListener(clients::add);
        server.addDisconnectListener(client -> received.add("disconnected"));
        server.addEventListener("move", String.class, (client, data, ack) -> received.add("move:" + data));
        server.addEventListener("message", String.class, (client, data, ack) -> received.add("message:" + data));
        server.start();
        // This returns the port chosen by freePort, which the client needs in order to connect.
        return config.getPort();
    }

    private static void await(List<String> seen, String item) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then fails with the missing item as
        // the message.
        for (int i = 0; i < 500 && !seen.contains(item); i++) {
            Thread.sleep(10);
        }
        assertTrue(item, seen.contains(item));
    }

    @Test
    public void connectReceiveEmitSendAndClose() throws Exception {
        start("");
        int port = startServer();
        // The port is passed as a string, as the engine passes it.
        MainActivity.SocketIOConnect("localhost", String.valueOf(port));
        awaitEngine("MainActivity.SocketIOonConnect()");

        SocketIOClient client = clients.get(0);
        client.sendEvent("message", "hello");
        // A map arrives as JSON and reaches onMessage as its JSON text. An event other than
        // message goes to onEventMessage with its name and data.
        client.sendEvent("message", Map.of("k", "v"));
        client.sendEvent("news", "hi");
        awaitEngine("MainActivity.SocketIOonMessage(hello)");
        awaitEngine("MainActivity.SocketIOonMessage({\"k\":\"v\"})");
        awaitEngine("MainActivity.SocketIOonEventMessage(news, hi)");

        // emit sends a named event and send sends a message event. Both return true while
        // connected, and the server's listeners record them.
        assertTrue(MainActivity.SocketIOemit("move", "x"));
        assertTrue(MainActivity.SocketIOsend("ping"));
        await(received, "move:x");
        await(received, "message:ping");

        client.disconnect();
        awaitEngine("MainActivity.SocketIOonClose()");

        // The engine reconnects on the GL thread, so after the close queued there with onClose.
        onGLThread(() -> MainActivity.SocketIOConnect("localhost", String.valueOf(port), "/"));
        // The engine closes the new socket only after it has heard that it is connected.
        String connected = "MainActivity.SocketIOonConnect()";
        // Polls up to 1000 times at 10 ms, until onConnect has been heard twice, once for each
        // connection in this test.
        for (int i = 0; i < 1000 && Collections.frequency(engine(), connected) < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, Collections.frequency(engine(), connected));
        // Clearing the list means the awaited disconnect comes from the second socket and not from
        // the earlier client.disconnect.
        received.clear();
        MainActivity.SocketIOClose();
        await(received, "disconnected");
    }

    @Test
    public void connectingWhereNothingListensIsAnError() throws Exception {
        start("");
        // freePort has already released the port, so connecting there fails and reports onError.
        MainActivity.SocketIOConnect("localhost", String.valueOf(freePort()));
        awaitEngine("MainActivity.SocketIOonError()");
    }

    /** The device's network becomes the given type (none below 0), and the system says so. */
    private void network(int type, boolean connected) throws InterruptedException {
        // A null info stands for no network at all, as network(-1, false) uses it.
        NetworkInfo info = null;
        if (type >= 0) {
            // The arguments are state, type, subtype 0, available and connected, so a disconnected
            // Wi-Fi keeps its type but is not connected.
            info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
            // A device's network info has its type's name; Robolectric's has none.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(type));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // Before start there is no activity to broadcast to. Only the active network is set, and
        // that is what the first getNetworkState sees.
        if (activity == null) {
            return;
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        engine();
        // Waits until the GL thread has run what the receiver queued there.
        onGLThread(() -> { });
    }

    /** Runs the call on the GL thread, as the engine does, once what was queued there before has run. */
    private static void onGLThread(Runnable call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable joins the GL thread's queue behind earlier events, and the latch holds the
        // test until it has run.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
            call.run();
            done.countDown();
        });
        // The wait has no timeout, so a GL thread that never runs the queue leaves the test
        // waiting.
        done.await();
    }

    private static int reconnects() {
        return (int) engine().stream().filter("MainActivity.SocketIOReconnect()"::equals).count();
    }

    @Test
    public void networkChangesReconnectOnlyWhenAllowedAndOnline() throws InterruptedException {
        // The states map as follows: Wi-Fi is 1, mobile is 2, a disconnected or absent network is
        // 0, and Ethernet is -1.
        network(ConnectivityManager.TYPE_WIFI, true);
        start("");
        assertEquals(1, MainActivity.getNetworkState());
        // While the engine's reconnect count is 0, a connected change does not reconnect, so the
        // count of reconnects stays 0.
        NativeEngine.answer("MainActivity.SocketIOgetReconnectCount", 0);
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(2, MainActivity.getNetworkState());
        assertEquals(0, reconnects());

        // With a count of 2, each connected Wi-Fi broadcast reconnects once, giving 1 and then 2.
        // The disconnected and absent networks add none.
        NativeEngine.answer("MainActivity.SocketIOgetReconnectCount", 2);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, reconnects());
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(2, reconnects());
        network(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(0, MainActivity.getNetworkState());
        network(-1, false);
        assertEquals(0, MainActivity.getNetworkState());
        assertEquals(2, reconnects());
        assertFalse(engine().isEmpty());

        // Ethernet is connected, yet the state is -1, unlike Wi-Fi and mobile.
        network(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(-1, MainActivity.getNetworkState());
    }
}
