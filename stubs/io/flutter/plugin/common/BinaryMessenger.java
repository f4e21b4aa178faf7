/*
 * Stand-in for Flutter's BinaryMessenger. With no codec in the stand-in engine, it carries method
 * calls and their handlers as objects rather than as encoded bytes.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
