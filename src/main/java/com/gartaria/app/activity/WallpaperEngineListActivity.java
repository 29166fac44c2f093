/*
 * Full-screen host for the `WallpaperEngine` fragment, created with `newInstance(true)` inside a
 * container layout. `open` starts it from any Context.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.fragment.WallpaperEngine;

public class WallpaperEngineListActivity extends AppCompatActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, WallpaperEngineListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_fragment_host);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, WallpaperEngine.newInstance(true))
                    .commit();
        }
    }
}
