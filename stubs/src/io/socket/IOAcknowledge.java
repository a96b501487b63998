package io.socket;

/** Stand-in for an older Socket.IO client's acknowledgement of a received event. */
public interface IOAcknowledge {
    void ack(Object... args);
}
