/*
 * Shows the download management layout; onCreate only calls super and inflates the layout, adding
 * no further behavior.
 */
package com.gartaria.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;

/**
 * 下载管理页。
 */
public class DownloadManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_management);
    }
}
