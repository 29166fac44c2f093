/*
 * Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterShellArgs (the Flutter host is not
 * rebuilt here): holds the argument list and gives it back as an array.
 */
package io.flutter.embedding.engine;

public class FlutterShellArgs {
    private final String[] args;

    public FlutterShellArgs(String[] args) {
        this.args = args.clone();
    }

    public String[] toArray() {
        return args.clone();
    }
}
