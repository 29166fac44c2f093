/*
 * Stand-in for an obfuscated third-party class (g.d.c.a) that MyApplication and MainActivity call with a
 * Context. Its library is unknown and not rebuilt: a no-op.
 */
package g.d.c;

import android.content.Context;

public final class a {
    private a() {
    }

    public static void a(Context context) {
    }
}
