package com.growthpush.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for Growth Push's screen for an opened push: it opens the app and closes. */
public class AlertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
