/*
 * Shows a WallpaperCollection fragment in its own container layout. The fragment is built by
 * newInstance from a localized title, the path /wallpapers and the string wallpapers. It is
 * created only when savedInstanceState is null, because on recreation the fragment manager
 * restores the existing fragment together with its arguments.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.fragment.WallpaperCollection;

public class WallpaperCollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_wallpaper_collection);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.wallpaper_collection_container,
                            WallpaperCollection.newInstance(
                                    getString(R.string.tools_wallpaper_collection_title),
                                    "/wallpapers",
                                    "wallpapers"))
                    .commit();
        }
    }
}
