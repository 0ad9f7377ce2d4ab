/*
 * Shows the settings screen with a toolbar whose up arrow acts as back, and a button that opens
 * the ad consent form through a new ConsentManager, which is given a callback that shows a short
 * toast.
 */
package com.solsario.pro;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solsario.utils.ConsentManager;

/**
 * Settings: the choice of personalized or non-personalized ads, through ConsentManager.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_setting));
        // The action bar exists only once the toolbar has been set on the line above, so these two
        // steps must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.button_consent).setOnClickListener(v ->
                new ConsentManager(this, () -> Toast.makeText(this, R.string.consent_saved, Toast.LENGTH_SHORT).show())
                        .showConsentForm());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home id is the toolbar's up arrow, so it leaves the screen the same way the back
            // key does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
