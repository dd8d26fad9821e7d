/*
 * Shows the privacy policy layout under a toolbar whose back arrow closes the screen.
 */
package com.cyveria.vpn.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseActivity;

/**
 * The privacy policy text.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.policy_toolbar);
        toolbar.setTitle(R.string.privacy_policy_title);
        setSupportActionBar(toolbar);
        // Only valid after setSupportActionBar, which makes the toolbar the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow finishes the activity rather than navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
