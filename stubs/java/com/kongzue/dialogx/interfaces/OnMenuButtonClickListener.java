/*
 * Stand-in for DialogX's OnMenuButtonClickListener (newer than the served DialogX 0.0.49): the
 * click callback of a MessageMenu's OK / cancel button. Returning true keeps the menu open.
 */
package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface OnMenuButtonClickListener<D> {
    boolean onClick(D dialog, View v);
}
