// Stands in for Google's signing certificate on the host's Play services packages: Robolectric's device has
// no genuine Play services, so the real availability check (GooglePlayServicesUtil) is run against the
// packages that Device installs, and this shadow vouches only for their signature.
package com.telvanex.standin;

import android.content.pm.PackageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.common.GoogleSignatureVerifier")
public class ShadowGoogleSignatureVerifier {

    /** Whether the package is signed with Google's key: true for the ones the host installed as Play services. */
    @Implementation
    protected static boolean zzb(PackageInfo packageInfo, boolean allowTestKeys) {
        return Device.isPlayServicesPackage(packageInfo.packageName);
    }
}
