package io.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Stand-in for an older Socket.IO client's connection (not served), handing the work on to the
 * served io.socket:socket.io-client. It connects at once; 'message' events reach
 * {@link IOCallback#onMessage}, other events {@link IOCallback#on}. The game reconnects by itself,
 * so the client's own reconnection is off.
 */
public class SocketIO {
    private final Socket socket;

    public SocketIO(String url, IOCallback callback) throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        socket = IO.socket(url, options);
        socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
        socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
        socket.on(Socket.EVENT_CONNECT_ERROR, args ->
                callback.onError(new SocketIOException(args.length > 0 ? String.valueOf(args[0]) : "connect error")));
        socket.onAnyIncoming(args -> {
            String event = String.valueOf(args[0]);
            Object last = args[args.length - 1];
            int end = last instanceof Ack ? args.length - 1 : args.length;
            IOAcknowledge ack = reply -> {
                if (last instanceof Ack) {
                    ((Ack) last).call(reply);
                }
            };
            Object[] rest = Arrays.copyOfRange(args, 1, Math.max(1, end));
            if (!"message".equals(event)) {
                callback.on(event, ack, rest);
            } else if (rest.length > 0 && rest[0] instanceof JSONObject) {
                callback.onMessage((JSONObject) rest[0], ack);
            } else {
                callback.onMessage(rest.length > 0 ? String.valueOf(rest[0]) : null, ack);
            }
        });
        socket.connect();
    }

    public void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    public void send(String message) {
        socket.send(message);
    }

    public void disconnect() {
        socket.disconnect();
    }
}
