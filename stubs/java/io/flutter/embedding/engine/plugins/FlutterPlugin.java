/*
 * Stand-in for the Flutter embedding's io.flutter.embedding.engine.plugins.FlutterPlugin (the Flutter host is
 * not rebuilt here). Only the binding's engine, which the io.flutter.plugins code reads.
 */
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterPlugin {

    class FlutterPluginBinding {
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
