/*
 * Restyles the positive button of DialogX message and input dialogs with the app's primary colour.
 * The public overloads wrap the dialog's lifecycle callback, and on each show the wrapper finds
 * the button by searching the dialog's implementation object reflectively. It then swaps in a
 * rounded ripple background and the inverse text colour. The earlier callback is captured when
 * applyPrimaryActionColor is called and runs before the styling, so a callback set afterwards is
 * not chained by this code.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.gartaria.app.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Provides convenience helpers for applying the application theme to third party dialogs.
 */
public final class DialogStyler {

    /**
     * Corner radius in dp, converted with the display density, so at density 2.0 it becomes 36 px.
     */
    private static final float BUTTON_CORNER_RADIUS_DP = 18f;
    /**
     * Fraction of full opacity used for the ripple: 255 * 0.18 = 45.9, which rounds to alpha 46.
     */
    private static final float RIPPLE_ALPHA_FACTOR = 0.18f;

    private DialogStyler() {
    }

    /**
     * Applies the primary button styling to the given {@link MessageDialog} once it is shown.
     * The method chain returns the original dialog instance so that calls can be inlined with the
     * fluent API exposed by the library.
     */
    public static MessageDialog applyPrimaryActionColor(MessageDialog dialog, Context context) {
        // A null dialog or context makes this a no-op, but the same (possibly null) dialog is
        // still returned so a fluent chain keeps working.
        if (dialog != null && context != null) {
            attachLifecycleStyling(dialog, context);
        }
        return dialog;
    }

    /**
     * Applies the primary button styling to the given {@link InputDialog} once it is shown.
     */
    public static InputDialog applyPrimaryActionColor(InputDialog dialog, Context context) {
        // The InputDialog is handed to the MessageDialog-typed helper, so both dialog kinds share
        // one styling path.
        if (dialog != null && context != null) {
            attachLifecycleStyling(dialog, context);
        }
        return dialog;
    }

    private static void attachLifecycleStyling(MessageDialog dialog, Context context) {
        // The callback keeps the application context when one exists rather than the caller's
        // context; it is only used to read colours and display metrics.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;
        // Captured once here so the earlier callback still receives onShow and onDismiss after it
        // is wrapped.
        final DialogLifecycleCallback<MessageDialog> previous = dialog.getDialogLifecycleCallback();
        dialog.setDialogLifecycleCallback(new DialogLifecycleCallback<MessageDialog>() {
            @Override
            public void onShow(MessageDialog dialog) {
                if (previous != null) {
                    previous.onShow(dialog);
                }
                // Runs on every show, after the earlier callback, so the button is looked up again
                // each time.
                stylePrimaryButton(dialog, appContext);
            }

            @Override
            public void onDismiss(MessageDialog dialog) {
                if (previous != null) {
                    previous.onDismiss(dialog);
                }
            }
        });
    }

    private static void stylePrimaryButton(MessageDialog dialog, Context context) {
        TextView button = locatePositiveButton(dialog);
        if (button == null) {
            return;
        }
        // Padding is read before the background is replaced because setting a background drawable
        // can reset the view's padding; it is restored right after.
        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();

        ViewCompat.setBackground(button, createPrimaryBackground(context));
        ViewCompat.setPaddingRelative(button, paddingStart, paddingTop, paddingEnd, paddingBottom);
        button.setTextColor(ContextCompat.getColor(context, R.color.app_text_inverse));
    }

    private static Drawable createPrimaryBackground(Context context) {
        int primaryColor = ContextCompat.getColor(context, R.color.app_primary);
        GradientDrawable base = new GradientDrawable();
        base.setCornerRadius(dpToPx(context, BUTTON_CORNER_RADIUS_DP));
        base.setColor(primaryColor);
        // With a null mask the ripple is clipped to the rounded base shape.
        int rippleColor = ColorUtils.setAlphaComponent(primaryColor, Math.round(255 * RIPPLE_ALPHA_FACTOR));
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), base, null);
    }

    private static TextView locatePositiveButton(MessageDialog dialog) {
        // Identity-based set: objects are tracked by reference, so cycles between fields end the
        // search and equals() overrides cannot merge distinct objects.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        MessageDialog.DialogImpl dialogImpl = dialog.getDialogImpl();
        // With no implementation object there is nothing to search, so styling is skipped.
        if (dialogImpl == null) {
            return null;
        }
        return findPositiveButtonRecursive(dialogImpl, visited);
    }

    /**
     * Depth-first search that checks the object itself, then its view subtree by id if it is a
     * View, then recurses into each declared field of its class and superclasses; the first match
     * wins.
     */
    private static TextView findPositiveButtonRecursive(Object current, Set<Object> visited) {
        if (current == null || visited.contains(current)) {
            return null;
        }
        visited.add(current);
        if (current instanceof TextView
                && ((TextView) current).getId() == com.kongzue.dialogx.R.id.btn_selectPositive) {
            return (TextView) current;
        }
        if (current instanceof View) {
            // findViewById covers the view and all its descendants, so a hit here avoids the
            // reflective field walk.
            View view = ((View) current).findViewById(com.kongzue.dialogx.R.id.btn_selectPositive);
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        Class<?> type = current.getClass();
        // Walks up the class chain, stopping before Object, so fields declared in superclasses are
        // searched too.
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                // Private fields are opened for reading; an IllegalAccessException on one field
                // only skips that field.
                field.setAccessible(true);
                try {
                    Object value = field.get(current);
                    TextView found = findPositiveButtonRecursive(value, visited);
                    if (found != null) {
                        return found;
                    }
                } catch (IllegalAccessException ignored) {
                    // ignore and continue
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static float dpToPx(Context context, float dp) {
        // Converts dp to pixels with the current display density, e.g. 18 dp at density 3.0 gives
        // 54 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
