package com.obdator.security.launchers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * An activity whose sole function is to launch the Webroot Secure Web app.
 *
 */
public class LaunchWebActivity extends Activity {

    /**
     * Constants
     */
    private static final String TAG = "WebrootSecurityLauncher";
    /**
     * Package whose ACTIVITY_NAME is started first; checked before the NTT package, so it wins
     * when both are installed.
     */
    private static final String PRODUCT_PACKAGE_NAME = "com.obdator.security";
    private static final String NTT_PACKAGE_NAME = "com.obdator.security.branded.nttmobilesecurity";
    
    // ID of the dialogs that will be requested
    private static final int COMPLETE_APP_MISSING_DIALOG = 2341;
    
    // Name of the Activity in Complete that does the actual work
    private final String ACTIVITY_NAME = "com.obdator.security.browser.ActivitySecureWebMain";
    
    // Activity Life Cycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Determine whether Complete is installed.
        if(completeProductInstalled()) {
            // Complete is installed, invoke ACTIVITY_NAME
            launchActivity(ACTIVITY_NAME);
            finish();
        }
        else if(nttProductInstalled()) {
            // NTT is installed, invoke ACTIVITY_NAME
            nttLaunchActivity(ACTIVITY_NAME);
            finish();
        }
        else {
            // No product is installed! Put up a dialog to inform the user.
            showDialog(COMPLETE_APP_MISSING_DIALOG);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        // Any other id yields null, which the platform treats as no dialog to show.
        if(id == COMPLETE_APP_MISSING_DIALOG) {
            dialog = new AlertDialog.Builder(this)
            .setTitle(android.R.string.dialog_alert_title).setMessage(R.string.complete_app_missing)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, new OnClickListener() {
                // The OK button is the only way out shown here; it asks to uninstall this launcher
                // and then closes the activity.
                public void onClick(DialogInterface dialog, int which) {
                    // Uninstall this launcher
                    uninstallSelf(getApplicationContext());
                    finish(); // no longer needed
                }
            })
                    .create();
        }
        return dialog;
    }
    
    // Utility Methods

    private void launchActivity(String activityName) {
        Intent intent = new Intent();
        // The class name is the same string used for the NTT package, so both products must expose
        // that activity.
        intent.setClassName(PRODUCT_PACKAGE_NAME, activityName); // uses explicit intent
        try {
            // A missing or unexported activity throws; it is logged and swallowed, so onCreate
            // still returns normally.
            startActivity(intent);
        } catch(Exception e) {
            Log.e(TAG, "Exception launching " + activityName + ": ", e);
        }
    }
    
    private void nttLaunchActivity(String activityName) {
        Intent intent = new Intent();
        intent.setClassName(NTT_PACKAGE_NAME, activityName); // uses explicit intent
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception launching " + activityName + ": ", e);
        }
    }
    
    /**
     * False when the package is not found; getPackageInfo throws rather than returning null for an
     * unknown name.
     */
    private boolean completeProductInstalled() {
        boolean installed = false;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(PRODUCT_PACKAGE_NAME, 0);
            installed = (pInfo != null);
        } catch(PackageManager.NameNotFoundException e) {};
        return installed;
    }
    
    private boolean nttProductInstalled() {
        boolean installed = false;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(NTT_PACKAGE_NAME, 0);
            installed = (pInfo != null);
        } catch(PackageManager.NameNotFoundException e) {};
        return installed;
    }
    
    private static void uninstallSelf(Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context may be a receiver or application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uninstall this app.
        try {
            // Only starts the system uninstall prompt; the user may still cancel it.
            context.startActivity(intent);
        } catch(Exception e) {
            Log.e(TAG, "Exception uninstalling launcher: ", e);
        }
    }
    
    private static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0 );
            installed = (pInfo != null);
        } catch(PackageManager.NameNotFoundException e) {};
        return installed;
    }
    
    // Receiver Methods
    
    /**
     *  Handles a package removal broadcast; uninstalls this launcher when
     *  no Webroot product remains installed.
     */
    static void onPackageRemoved(Context context, Intent intent) {
        
        Uri uri = intent.getData();
        Log.d(TAG, "Action: " + intent.getAction());
        Log.d(TAG, "The DATA: " + uri);
        // Assumes the broadcast carries a package URI; a null data field throws here.
        Log.d(TAG, "Package: " + uri.getSchemeSpecificPart());
        // Updates deliver a removal with EXTRA_REPLACING true; skipping those avoids uninstalling
        // during an upgrade.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Log.d(TAG, "Replacing=" + replacing);
        
        // If no product remains installed, then uninstall me
        if(!replacing
                && !isPackageInstalled(context, PRODUCT_PACKAGE_NAME)
                && !isPackageInstalled(context, NTT_PACKAGE_NAME)) {
            // Runs whichever package was removed, as long as neither product remains installed.
            uninstallSelf(context);
        }
    }
}
