/*
 * Static helpers that read device identifiers and storage paths through the context returned by
 * DrmHelperUtils.getContext(). getWifiMAC tries WifiManager first, then the wlan0 network
 * interface, then the wlan0 sysfs address file, and returns the fixed placeholder address when
 * every source fails, so it never returns null. getAndroidID and the two MAC helpers turn any
 * exception into null, while getIMEI throws VOException subtypes instead; getDrmPath and
 * getRootPath need a non-null context.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.net.NetworkInterface;
import java.util.Collections;

class PlatformUtils
{
    /**
     * Formats each byte as two uppercase hex digits joined by colons; negative bytes format
     * unsigned, so {0x0A, (byte) 0xFF} gives "0A:FF".
     */
    private static String getWlanMacFromInterfaces() {
        try {
            for (final NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    final byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return null;
                    }
                    final StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < mac.length; ++i) {
                        buf.append(String.format("%02X:", mac[i]));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        }
        catch (Exception ex) {}
        // Reached when no interface is named wlan0 or any exception was raised while listing
        // interfaces.
        return null;
    }
    
    private static String readMacFromSysFile(final WifiManager wifiManager) {
        String mac = null;
        try {
            final int wifiState = wifiManager.getWifiState();
            // Wi-Fi is switched on before the file is read, whatever its earlier state was.
            wifiManager.setWifiEnabled(true);
            final File fl = new File("/sys/class/net/wlan0/address");
            final FileInputStream fis = new FileInputStream(fl);
            final StringBuilder sb = new StringBuilder();
            int c;
            while ((c = fis.read()) != -1) {
                sb.append((char)c);
            }
            mac = sb.toString();
            fis.close();
            // Restore the previous Wi-Fi state
            wifiManager.setWifiEnabled(wifiState == WifiManager.WIFI_STATE_ENABLED);
        }
        catch (Exception ex) {}
        // Null when the file cannot be opened or read; the contents are returned as read, with no
        // trimming.
        return mac;
    }
    
    public static String getAndroidID() {
        try {
            // Only devices above ECLAIR are queried; older ones get null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
                return Settings.Secure.getString(DrmHelperUtils.getContext().getContentResolver(), "android_id");
            }
        }
        catch (Exception ex) {}
        return null;
    }
    
    public static String getDrmPath() {
        // getDir creates the private "DxDrm" directory if it does not yet exist.
        return DrmHelperUtils.getContext().getDir("DxDrm", Context.MODE_PRIVATE).getPath();
    }
    
    public static String getIMEI() throws VOException {
        final Context ctx = DrmHelperUtils.getContext();
        if (ctx == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        // A missing permission raises VOMissingPermissionException naming it,
        // unlike the general failures.
        if (PermissionChecker.checkSelfPermission(ctx, "android.permission.READ_PHONE_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            throw new VOMissingPermissionException("android.permission.READ_PHONE_STATE");
        }
        // "phone" is the name of the telephony system service.
        final TelephonyManager tmgr = (TelephonyManager)ctx.getSystemService("phone");
        if (tmgr == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        try {
            return tmgr.getDeviceId();
        }
        catch (Exception ex) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
    }
    
    public static String getRootPath() {
        // The trailing slash lets callers append a file name directly.
        return DrmHelperUtils.getContext().getFilesDir().getPath() + "/";
    }
    
    public static String getWifiMAC() {
        final Context ctx = DrmHelperUtils.getContext();
        WifiManager wfmgr = null;
        String mac = null;
        if (ctx != null) {
            wfmgr = (WifiManager)ctx.getApplicationContext().getSystemService("wifi");
            if (wfmgr != null) {
                final WifiInfo wi = wfmgr.getConnectionInfo();
                if (wi != null) {
                    mac = wi.getMacAddress();
                }
            }
        }
        // Newer Android versions report a fixed placeholder MAC
        if (mac == null || mac.equals("02:00:00:00:00:00")) {
            mac = getWlanMacFromInterfaces();
            if (mac == null && wfmgr != null) {
                mac = readMacFromSysFile(wfmgr);
            }
        }
        if (mac != null) {
            return mac;
        }
        return "02:00:00:00:00:00";
    }
}
