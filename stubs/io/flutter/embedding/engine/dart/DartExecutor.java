/*
 * Stand-in for Flutter's DartExecutor: the engine's end of the method channels, with no Dart VM and
 * no codec, so calls and replies pass as plain objects. It also plays the Dart side: call() calls a
 * method on a named channel and keeps the reply, and sentTo() lists what the app sent to a channel
 * with invokeMethod.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /**
     * Calls a method on a channel as Dart would. The reply may come later, as the camera's does
     * after the permission dialog; a channel with no handler replies notImplemented.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** The calls that the app sent to a channel with invokeMethod, oldest first. */
    public List<MethodCall> sentTo(String channel) {
        return sent.getOrDefault(channel, new ArrayList<>());
    }

    /** What Dart received for one call; done stays false until the app replies. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            done = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            done = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            done = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!done) return "(no reply yet)";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return String.valueOf(value);
        }
    }
}
