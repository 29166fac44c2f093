/*
 * Hosts a YouzanFragment that gets this activity's intent extras as its arguments, and hands
 * itself to MyApplication so other code can drive it through loadUrl, setTitleText and close. Back
 * presses from the toolbar and from the system button both go to the fragment first. The activity
 * finishes, or falls back to default back handling, only when the fragment returns false.
 */
package com.evtavan.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

public class YouzanActivity extends AppCompatActivity {

    private YouzanFragment mFragment;
    private Toolbar toolbar;
    private TextView titleView;

    private void initViews(){
        mFragment = new YouzanFragment();
        mFragment.setArguments(getIntent().getExtras());
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mFragment.onBackPressed()) {
                    finish();
                }
            }
        });

        titleView = findViewById(R.id.nav_title);
        titleView.setText("萌趣");

        //加载fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the placeholder before adding this one.
        transaction.replace(R.id.placeholder, mFragment);
        transaction.commit();
    }

    public void loadUrl(String url){
        // mFragment and titleView are assigned in initViews during onCreate, so calls made before
        // then do nothing.
        if(mFragment != null) {
            mFragment.loadUrl(url);
        }
    }

    public void setTitleText(String text){
        if(titleView != null) {
            titleView.setText(text);
        }
    }

    public void close(){
        finish();
    }

    @Override
    public void onBackPressed() {
        if(mFragment == null || !mFragment.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        initViews();

        MyApplication application = (MyApplication) getApplication();
        // Registration comes after initViews, so the fragment already exists by the time other
        // code can reach this activity through the application.
        application.setYzWebViewActivity(YouzanActivity.this);
    }
}
