/*
 * A standalone screen, not built on BaseActivity, so it has no drawer or player panel; it shows
 * the app name and the installed version name, with an up button that closes it.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's Settings entry: the app has no settings, so this shows its name and version.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar(findViewById(R.id.toolbar_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty version if the package lookup fails.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_setting_about)).setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one.
        finish();
        return true;
    }
}
