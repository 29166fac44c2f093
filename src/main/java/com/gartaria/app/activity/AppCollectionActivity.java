/*
 * Hosts a full-screen, edge-to-edge browser for app collections by reusing the WallpaperCollection
 * fragment. It passes the fragment a title, the collections endpoint, a key string and the
 * categories endpoint.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.fragment.WallpaperCollection;

public class AppCollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_app_collection);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.app_collection_container,
                            WallpaperCollection.newInstance(
                                    getString(R.string.tools_app_collection_title),
                                    "/app-collections",
                                    "app-collections",
                                    "/app-collection-categories"
                            )
                    )
                    .commit();
        }
    }
}
