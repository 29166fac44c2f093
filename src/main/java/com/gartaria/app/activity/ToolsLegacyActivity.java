/*
 * Hosts a ToolsFragment in the shared fragment-host layout with edge-to-edge drawing enabled. The
 * fragment is added only on first creation, because after recreation the fragment manager restores
 * the existing one; the savedInstanceState check avoids stacking a duplicate.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gartaria.app.R;
import com.gartaria.app.fragment.ToolsFragment;

public class ToolsLegacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            ToolsFragment toolsFragment = new ToolsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentContainer, toolsFragment);
            ft.commit();
        }
    }
}
