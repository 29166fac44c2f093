/*
 * Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterActivity (the Flutter host is not
 * rebuilt here). A plain Activity that, like the host, asks its subclass for an engine in onCreate and keeps it;
 * it runs no Dart code and shows no Flutter UI. There are no shell arguments.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
    }

    /** Subclasses may supply their own engine; null means none. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public FlutterShellArgs getFlutterShellArgs() {
        return new FlutterShellArgs(new String[0]);
    }
}
