/*
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger (the Flutter host is not rebuilt
 * here): the channel that a MethodChannel is opened on. No Dart side sends or receives on it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
