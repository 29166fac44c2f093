/*
 * Full-screen, edge-to-edge host for ResourcePostsFragment, opened through the static open helper.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.fragment.ResourcePostsFragment;

public class ResourcePostsActivity extends AppCompatActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ResourcePostsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_fragment_host);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, which avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, ResourcePostsFragment.newInstance(true))
                    .commit();
        }
    }
}
