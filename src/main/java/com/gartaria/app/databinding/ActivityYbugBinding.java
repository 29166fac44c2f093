/*
 * Binds the views of the activity_ybug layout into one holder of final fields. inflate produces
 * the layout and delegates to bind, which looks up six children by id in order and throws a
 * NullPointerException naming the first one not found.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

/**
 * Binding for {@code activity_ybug.xml}.
 */
public final class ActivityYbugBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Non-null once built: bind constructs the holder only after each of these lookups has
     * returned a view.
     */
    public final ImageView bangzhu3;
    public final TextView bug;
    public final ImageView fx;
    public final ImageView fz;
    /**
     * Filled with the root view itself rather than by a lookup, so main and getRoot() are the same
     * object.
     */
    public final ConstraintLayout main;
    public final TextView textView4;
    public final TextView textView5;

    private ActivityYbugBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ImageView bangzhu3,
                                @NonNull TextView bug,
                                @NonNull ImageView fx,
                                @NonNull ImageView fz,
                                @NonNull ConstraintLayout main,
                                @NonNull TextView textView4,
                                @NonNull TextView textView5) {
        this.rootView = rootView;
        this.bangzhu3 = bangzhu3;
        this.bug = bug;
        this.fx = fx;
        this.fz = fz;
        this.main = main;
        this.textView4 = textView4;
        this.textView5 = textView5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityYbugBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityYbugBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Attach is passed as false so the returned view is the layout root, which bind needs;
        // attaching is done separately when attachToParent is true, and then parent must be
        // non-null.
        View root = inflater.inflate(R.layout.activity_ybug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityYbugBinding bind(@NonNull View rootView) {
        // Set before each lookup; after a break it still holds the id of the view that was not
        // found.
        int id;
        missingId:
        {
            // bangzhu3 is checked first, so if it and textView5 are both missing only bangzhu3 is
            // named, and the other five lookups do not run.
            id = R.id.bangzhu3;
            ImageView bangzhu3 = ViewBindings.findChildViewById(rootView, id);
            if (bangzhu3 == null) {
                break missingId;
            }

            id = R.id.bug;
            TextView bug = ViewBindings.findChildViewById(rootView, id);
            if (bug == null) {
                break missingId;
            }

            id = R.id.fx;
            ImageView fx = ViewBindings.findChildViewById(rootView, id);
            if (fx == null) {
                break missingId;
            }

            id = R.id.fz;
            ImageView fz = ViewBindings.findChildViewById(rootView, id);
            if (fz == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            // The root is cast twice, once for rootView and once for main; a root of another type
            // fails here with ClassCastException after all lookups have passed.
            return new ActivityYbugBinding((ConstraintLayout) rootView, bangzhu3, bug, fx, fz, (ConstraintLayout) rootView, textView4, textView5);
        }
        // getResourceName turns the int id into a package:id/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
