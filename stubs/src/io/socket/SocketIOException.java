package io.socket;

/** Stand-in for an older Socket.IO client's error. */
public class SocketIOException extends Exception {
    public SocketIOException(String message) {
        super(message);
    }
}
