/*
 * Works as a pass-through entry point: it finishes itself at once and, only when MainActivity is
 * not already running, starts the app's launcher intent from the application context.
 */
package com.evtavan.www;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evtavan.www.util.AppUtils;

public class LinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

        if(!AppUtils.isActivityRunning(getApplication(), com.evtavan.www.MainActivity.class)) {
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // If the package has no launch intent, nothing is started.
            if (intent == null) {
                return;
            }

            getApplicationContext().startActivity(intent);
        }
    }
}
