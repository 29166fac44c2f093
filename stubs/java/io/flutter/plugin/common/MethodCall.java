/*
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodCall (the Flutter host is not rebuilt
 * here): the method name and arguments of one call from Dart.
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
