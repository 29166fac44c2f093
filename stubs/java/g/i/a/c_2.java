/*
 * Stand-in for an obfuscated third-party class (g.i.a.c_2) that MainActivity calls in onPause (a) and onResume
 * (b). Its library is unknown and not rebuilt: both are no-ops.
 */
package g.i.a;

import android.app.Activity;

public final class c_2 {
    private c_2() {
    }

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
