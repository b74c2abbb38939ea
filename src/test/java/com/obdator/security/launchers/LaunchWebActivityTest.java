/*
 * Robolectric tests for LaunchWebActivity and PackageRemovedReceiver, run against a shadow package
 * manager. Each test installs none, one or both product packages. It then either starts the
 * activity and checks which package's browser activity gets started, or sends a package-removed
 * broadcast. In both cases it then checks whether an uninstall of the launcher package was
 * requested.
 */
package com.obdator.security.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchWebActivityTest {
    private static final String PRODUCT = "com.obdator.security";
    private static final String NTT = "com.obdator.security.branded.nttmobilesecurity";
    private static final String TARGET = "com.obdator.security.browser.ActivitySecureWebMain";

    /**
     * The shadow of this application records started activities, and its shadow package manager
     * holds the installed packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare package name, which is enough for lookups by name.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * setup() drives the activity through create, start and resume. The started component must
     * pair the given package with the fixed TARGET class, and the activity must finish afterwards.
     */
    private void assertLaunches(String packageName) {
        LaunchWebActivity activity = Robolectric.buildActivity(LaunchWebActivity.class).setup().get();
        assertEquals(new ComponentName(packageName, TARGET),
                shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    /**
     * This reads from the application's shadow, so it catches starts made through the application
     * context. The flags check is exact, so NEW_TASK must be the only flag set.
     */
    private void assertUninstallRequested() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals(Uri.parse("package:com.obdator.security.launchers.web"), intent.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void mainProductWinsWhenBothAreInstalled() {
        // NTT is installed first, so the result cannot depend on install order.
        install(NTT);
        install(PRODUCT);
        assertLaunches(PRODUCT);
    }

    @Test
    public void nttProductAloneIsLaunched() {
        install(NTT);
        assertLaunches(NTT);
    }

    @Test
    public void noProductShowsAlertWhoseOkUninstallsTheLauncher() {
        LaunchWebActivity activity = Robolectric.buildActivity(LaunchWebActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The app that this launcher opens is not installed. Press OK to remove this launcher.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the click before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertUninstallRequested();
        assertTrue(activity.isFinishing());
    }

    private void broadcastRemoval(boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PRODUCT))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // Checks that exactly one receiver, PackageRemovedReceiver, matches this intent before
        // sending it explicitly to that class.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(PackageRemovedReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.sendBroadcast(intent.setClassName(app, PackageRemovedReceiver.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingTheLastProductUninstallsTheLauncher() {
        broadcastRemoval(false);
        assertUninstallRequested();
    }

    @Test
    public void updateOrRemainingProductKeepsTheLauncher() {
        // EXTRA_REPLACING true marks an update, which requests no uninstall. Afterwards NTT is
        // still installed, so removing PRODUCT is not the last removal.
        broadcastRemoval(true);
        assertNull(shadowOf(app).getNextStartedActivity());
        install(NTT);
        broadcastRemoval(false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
