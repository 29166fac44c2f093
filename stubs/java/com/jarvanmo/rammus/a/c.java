/*
 * Stand-in for an obfuscated third-party class (com.jarvanmo.rammus.a.c) that MyApplication calls with the
 * application. Its library is not rebuilt: a no-op.
 */
package com.jarvanmo.rammus.a;

import android.content.Context;

public final class c {
    private c() {
    }

    public static void a(Context context) {
    }
}
