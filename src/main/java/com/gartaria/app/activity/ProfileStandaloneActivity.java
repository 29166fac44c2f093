/*
 * Hosts a ProfileFragment as a standalone screen inside a plain fragment container layout.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gartaria.app.R;
import com.gartaria.app.fragment.ProfileFragment;

public class ProfileStandaloneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_fragment_host);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation and a second copy is not stacked.
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();
        }
    }
}
