/*
 * Inflates every generated view-binding class under the app theme and collects failures, so one
 * run reports all broken layouts. Classes are found by listing the databinding source directory
 * and loading each class by name. Each one is inflated through its static inflate method and its
 * getRoot is checked, falling back to the parent-taking form for merge layouts.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates under the app's theme through its binding class, which finds each view it binds. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_酷软工坊);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the test has to run from the module
        // directory.
        File dir = new File("src/main/java/com/gartaria/app/databinding");
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            // A source file with no matching class throws here, outside the per-binding catch, and
            // fails the whole test.
            Class<?> binding = Class.forName("com.gartaria.app.databinding." + file.replace(".java", ""));
            count++;
            try {
                Object bound;
                try {
                    // Bindings of ordinary layouts offer a one-argument inflate; merge layouts
                    // only have the form that takes a parent.
                    Method inflate = binding.getMethod("inflate", LayoutInflater.class);
                    bound = inflate.invoke(null, inflater);
                } catch (NoSuchMethodException mergeRoot) {
                    // a <merge> layout: inflated into its parent
                    bound = binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class)
                            .invoke(null, inflater, new FrameLayout(activity));
                }
                View root = (View) binding.getMethod("getRoot").invoke(bound);
                assertNotNull(root);
            } catch (Exception e) {
                // Reflection wraps the layout's own exception in InvocationTargetException, so the
                // cause is unwrapped to report the real error.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failed.add(binding.getSimpleName() + ": " + cause);
            }
        }
        // This pins the number of binding classes, so adding or removing a layout means updating
        // the count.
        assertEquals(150, count);
        // Comparing with an empty list makes a failure print every collected message at once.
        assertEquals(new ArrayList<String>(), failed);
    }
}
