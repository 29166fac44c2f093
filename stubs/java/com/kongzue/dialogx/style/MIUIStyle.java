/*
 * Stand-in for DialogX's MIUI style (not in the served DialogX 0.0.49): a DialogXStyle usable as
 * DialogX.globalStyle that keeps the served Material look as it is.
 */
package com.kongzue.dialogx.style;

public class MIUIStyle extends MaterialStyle {

    public static MIUIStyle style() {
        return new MIUIStyle();
    }
}
