/*
 * Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine (the Flutter engine is not
 * rebuilt here). It takes the context and arguments the host gives it; it loads no native engine and runs
 * no Dart code.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context, String[] dartVmArgs) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
