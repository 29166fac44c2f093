/*
 * Shows a ToolsFragment inside the common fragment-host layout, with edge-to-edge drawing on. The
 * fragment is committed only when savedInstanceState is null, since on recreation the fragment
 * manager restores it and a second replace would be redundant.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gartaria.app.R;
import com.gartaria.app.fragment.ToolsFragment;

public class ToolsStandaloneActivity extends AppCompatActivity {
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
