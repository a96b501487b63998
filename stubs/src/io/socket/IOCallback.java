package io.socket;

import org.json.JSONObject;

/** Stand-in for an older Socket.IO client's callback (that client is not served). */
public interface IOCallback {
    void onMessage(JSONObject json, IOAcknowledge ack);

    void onMessage(String data, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onConnect();

    void onDisconnect();

    void onError(SocketIOException socketIOException);
}
