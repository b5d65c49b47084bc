// Stands in for the Flutter engine's BinaryMessenger. There is no codec: Java values pass between
// the host and the channels by channel name, calls in through the registered handlers, and a
// plugin's invokeMethod out through send.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** A null handler clears the channel's handler. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Flutter's send takes encoded bytes, with an optional reply.
     */
    void send(String channel, MethodCall call);
}
