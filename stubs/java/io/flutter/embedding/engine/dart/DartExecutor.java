/*
 * Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor (the Flutter engine is not
 * rebuilt here). It runs no Dart code; it only hands out the messenger that channels are opened on.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }
}
