/*
 * Shows the installed app's version name under a fixed label; the back control simply closes the
 * screen.
 */
package com.bralerix.watemark.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        try {
            // Flag 0 asks for no extra package details; if the lookup throws, the version text
            // keeps whatever the layout gives it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
