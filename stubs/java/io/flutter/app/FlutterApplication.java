/*
 * Stand-in for the Flutter embedding's io.flutter.app.FlutterApplication (the Flutter host is not rebuilt here).
 * A plain Application: it starts no Flutter runtime.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
