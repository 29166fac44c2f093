/*
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (the Flutter host is not rebuilt
 * here). There is no Dart side behind it: a call to Dart is answered with notImplemented(), as Flutter does
 * for a method nobody handles. A call from Dart, which the host would deliver to the handler set on the channel,
 * comes in through invokeFromDart (the Dart side's entry, as no Dart code runs here).
 */
package io.flutter.plugin.common;

public class MethodChannel {

    /** The answer to one method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Handles the calls that come from Dart on this channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** A call from Dart: handed to the handler, or answered notImplemented() when there is none. */
    public void invokeFromDart(String method, Object arguments, Result result) {
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
