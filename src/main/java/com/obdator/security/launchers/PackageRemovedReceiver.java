package com.obdator.security.launchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that forwards package removal broadcasts to
 * LaunchWebActivity.onPackageRemoved.
 * 
 */
public class PackageRemovedReceiver extends BroadcastReceiver {
    /**
     * All logic lives in LaunchWebActivity.onPackageRemoved, which runs on the broadcast thread
     * and must return quickly.
     */
    public void onReceive(Context context, Intent intent) {
        LaunchWebActivity.onPackageRemoved(context, intent);
    }
}
