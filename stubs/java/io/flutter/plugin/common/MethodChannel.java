/*
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (the Flutter host is not rebuilt
 * here). There is no Dart side behind it: a call to Dart is answered with notImplemented(), as Flutter does
 * for a method nobody handles.
 */
package io.flutter.plugin.common;

public class MethodChannel {

    /** The answer to one method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        if (callback != null) {
            callback.notImplemented();
        }
    }
}
