// Stands in for the device the app runs on: a phone with Play services and the Play Store installed, whose user
// grants the permissions the app asks for.
package com.telvanex.standin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private static final String PLAY_SERVICES = "com.google.android.gms";
    private static final String PLAY_STORE = "com.android.vending";
    /** Both packages are signed with the same key, as Google's are. */
    private static final Signature PLAY_KEY = new Signature("0badc0de");

    private Device() {
    }

    static boolean isPlayServicesPackage(String packageName) {
        return PLAY_SERVICES.equals(packageName) || PLAY_STORE.equals(packageName);
    }

    /** Installs Play services at the given version code, and the Play Store. */
    public static void installPlayServices(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        install(app, PLAY_SERVICES, versionCode);
        install(app, PLAY_STORE, 1);
    }

    /** The user answers yes to every permission the manifest asks for. */
    public static void grantRequestedPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /** A device as a user has it: current Play services, permissions granted. */
    public static void setUp() throws PackageManager.NameNotFoundException {
        installPlayServices(Integer.MAX_VALUE);
        grantRequestedPermissions();
    }

    private static void install(Application app, String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.signatures = new Signature[] {PLAY_KEY};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
