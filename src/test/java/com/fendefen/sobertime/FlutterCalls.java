/*
 * Sends one method call into a channel of MainActivity's engine the way Dart would, and returns
 * whatever the handler answered by the time the delivery returns.
 */
package com.fendefen.sobertime;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Calls MainActivity's channels the way the Dart side does, and keeps the answer.
 */
final class FlutterCalls {

    /**
     * Returned when the handler calls notImplemented. Callers compare it by identity, since no
     * handler can return this object.
     */
    static final Object NOT_IMPLEMENTED = new Object();

    static Object call(String channel, String method, Object... namedArguments) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments arrive as name, value pairs and i steps by 2, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namedArguments.length; i += 2) {
            arguments.put((String) namedArguments[i], namedArguments[i + 1]);
        }
        // A one-element array lets the anonymous Result store the answer. It stays null if no
        // Result method runs before the delivery returns.
        Object[] answer = {null};
        MainActivity.engine.getDartExecutor().getBinaryMessenger().deliverFromDart(
                "com.fendefen.sobertime/" + channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // An error is stored, not thrown, so the caller gets an AssertionError
                        // object back as the answer.
                        answer[0] = new AssertionError(errorCode + ": " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = NOT_IMPLEMENTED;
                    }
                });
        return answer[0];
    }
}
