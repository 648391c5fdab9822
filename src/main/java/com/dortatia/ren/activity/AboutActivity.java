/*
 * Shows the app's label from the package manager and "v" plus the package's versionName under the
 * shared title bar, whose back button closes the screen.
 */
package com.dortatia.ren.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dortatia.ren.R;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findTitle();
        title.setText("关于");
        back.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.about_name)).setText(getPackageManager().getApplicationLabel(getApplicationInfo()));
        // If the package lookup throws NameNotFoundException, the version view keeps whatever text
        // the layout gave it, and only the stack trace is printed.
        try {
            ((TextView) findViewById(R.id.about_version)).setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
