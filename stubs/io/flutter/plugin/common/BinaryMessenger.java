// Stand-in for the Flutter embedding's BinaryMessenger (no registry serves Flutter). There is no
// Dart isolate here: the messenger keeps each channel's handler by name, delivers a call to it as
// Dart would (deliverFromDart), and keeps the calls made towards Dart where a caller can read them.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<String> channelsToDart = new ArrayList<>();
    private final List<MethodCall> callsToDart = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        channelsToDart.add(channel);
        callsToDart.add(call);
    }

    /** Hands a call to the channel's handler, as a message from Dart; a channel with no handler answers notImplemented. */
    public void deliverFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The method names invoked towards Dart on the channel, in order. */
    public List<String> methodsSentToDart(String channel) {
        List<String> methods = new ArrayList<>();
        for (int i = 0; i < callsToDart.size(); i++) {
            if (channelsToDart.get(i).equals(channel)) {
                methods.add(callsToDart.get(i).method);
            }
        }
        return methods;
    }
}
