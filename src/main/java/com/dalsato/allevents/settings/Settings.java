package com.dalsato.allevents.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dalsato.allevents.R;
import com.dalsato.allevents.prefs.PrefsHelper;
import com.dalsato.allevents.utill.PrefKeys;

/**
 * The app's settings: whether the event page opens the attendee chat once the user attends
 * (PrefKeys.ATTENDEE_CHAT_ENABLED) and whether photos added to an event's gallery are also
 * posted to Facebook, which asks for the publish permission (PrefKeys.publishPermissionKey).
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.settings_title);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        bind((SwitchCompat) findViewById(R.id.settings_attendee_chat), PrefKeys.ATTENDEE_CHAT_ENABLED);
        bind((SwitchCompat) findViewById(R.id.settings_publish_photos), PrefKeys.publishPermissionKey);
    }

    /**
     * Shows the stored value (off when never set) and stores each change at once.
     */
    private void bind(SwitchCompat toggle, final String key) {
        toggle.setChecked(PrefsHelper.getBoolean(this, key, false));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(Settings.this, key, isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
