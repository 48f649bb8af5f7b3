/*
 * Keeps one process-wide broadcast receiver that passes device events to native code through
 * JniDrmManager, and wraps the Bluetooth adapter and A2DP profile calls. The events are headset,
 * HDMI, USB, power and connectivity changes. getInstance builds the single IntentFilter on first
 * use and calls Register. Register subscribes the receiver and also starts the A2DP profile setup.
 * Each static Bluetooth helper calls initBluetoothProfile before touching the adapter.
 * DrmHelperUtils.setContext must run first, because registration, the test broadcast and the
 * profile request all take their Context from there. reset re-registers the existing instance, and
 * shutDownReceiver closes the profile proxy and unregisters.
 */
package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

class DrmBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * Decides between the A2DP profile proxy path (API 11 and later) and plain adapter calls.
     */
    private static final boolean isHoneycombOrLater = 
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;    
    
    /**
     * Created lazily by getInstance and shared by every static helper.
     */
    private static DrmBroadcastReceiver instance = null;
    
    /**
     * Key counter for filters; it is pre-incremented, so the first filter is stored under key 1.
     */
    private int filterIndex = 0;
    /**
     * profileListener is created on API 11 and later. It is replaced on each init attempt until
     * profileReady becomes true.
     */
    private BluetoothProfileListener profileListener = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set once getProfileProxy accepts the request, so later initBluetoothProfile calls return at
     * once.
     */
    private boolean profileReady = false;
    
    /**
     * Raw table mapping an Integer index to an IntentFilter; Register subscribes every entry.
     */
    private Hashtable filters = new Hashtable();
    
    /**
     * Only builds the one filter. Registration is left to getInstance and reset so the Context is
     * read at that moment.
     */
    private DrmBroadcastReceiver(){
        
        IntentFilter filter;
        filter = new IntentFilter();

        filter.addAction(Intent.ACTION_UMS_CONNECTED);
        filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.motorola.intent.action.externaldisplaystate");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");
        filter.addAction("android.intent.action.ACTION_UMS_CONNECTED");
        filter.addAction("android.intent.action.ACTION_HEADSET_PLUG");
        filter.addAction("android.intent.action.TVOUT_PLUG");
        filter.addAction("android.intent.action.ACTION_USB_DEVICE_DETACHED");
        filter.addAction("android.intent.action.ACTION_USB_ACCESSORY_ATTACHED");
        filter.addAction("andorid.intent.action.BATTERY_LOW");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        // Autoboxes the index to Integer, which matches the cast Register uses when reading the
        // keys.
        filters.put(++filterIndex, filter);
    }
    
    /**
     * Broadcasts the same custom action the filter listens for, so onReceive takes its generic
     * branch. For example, dxNum 5 reaches native code as that action with the extra string
     * ";DxNum=5". Does nothing when no context has been set.
     */
    static void SendTestEvent(int dxNum)
    {
        final Context context = DrmHelperUtils.getContext();
        if (context == null)
            return;
        
        final String customEvent = "andorid.intent.action.BATTERY_LOW";
        final Intent intent = new Intent(customEvent);
        intent.putExtra("DxNum", dxNum);
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns false when the calling thread has no Looper or the device has no adapter. Returns
     * true once the profile is ready. On API 11 and later it returns true even when the proxy
     * request fails; profileReady then stays false, so the next call retries with a new listener.
     * Below API 11 it returns false after finding the adapter.
     */
    private boolean initBluetoothProfile() {
        
        boolean initialized = false;
        if( Looper.myLooper() == null)
        {
            return false;
        }
        if(profileReady) 
        {
            return true;
        }
        
        if (bluetoothAdapter == null) {
            // Cached, so the default adapter is looked up only until one is found.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter == null) {
            return false;
        }

        // profile API (A2DP) added with honeycomb
        if (isHoneycombOrLater) {
            profileListener = new BluetoothProfileListener();
            final Context context = DrmHelperUtils.getContext();
            if (!bluetoothAdapter.getProfileProxy(context, profileListener,
                    BluetoothProfile.A2DP)) {
                Log.e("DrmBroadcastReceiver", "can't get Bluetooth profile");
            } else {
                profileReady = true;
            }
            // Reported as initialized whatever getProfileProxy answered, so callers still go on to
            // use the adapter.
            initialized = true;
        }
        
        return initialized;
    }
      
    /**
     * The first call constructs the receiver and registers it. Later calls return the same object
     * without registering again.
     */
    public static DrmBroadcastReceiver getInstance(){
        if (instance == null)
        {
            instance = new DrmBroadcastReceiver();
            instance.Register();
        }
        
        return instance;
    }
    
    /**
     * Reads a Settings.System value. Any exception, including one from a missing context, yields
     * null.
     */
    public static String getSettingString(final String keyName) {
        String retValue = null;
        try {
            final ContentResolver cr = DrmHelperUtils.getContext().getContentResolver();
            retValue = Settings.System.getString(cr, keyName);
        } catch (Exception ex) {
        }
        return retValue;
    }
    
    /**
     * Returns false when init fails. Otherwise the listener reports whether an A2DP device is
     * connected, or, below API 11, whether the adapter is enabled.
     */
    public static boolean isBluetoothStreaming(){
        
        final DrmBroadcastReceiver instance = getInstance();
        final boolean isInit = instance.initBluetoothProfile();
        
        if (!isInit) {
            return isInit;
        }
        
        // protect against security exceptions in these methods
        boolean retCode = true;
        // retCode stays true when a SecurityException is caught, so a denied query reads as
        // streaming.
        try {
            if(isHoneycombOrLater) {
                retCode = instance.profileListener.isProfileConnected();
            }
            else {
                retCode = instance.bluetoothAdapter.isEnabled();
            }
        } catch (SecurityException ex) {
        }
        
        return retCode;
    }
    
    /**
     * Unregisters the current instance and registers the same object again with its existing
     * filters.
     */
    public static void reset()
    {
        if (instance != null) {
            final Context context = DrmHelperUtils.getContext();
            
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                context.unregisterReceiver(instance);
            } catch (IllegalArgumentException e) {
                Log.w("DrmBroadcastReceiver", "unregisterReceiver was not needed");
            }
        }
        
        DrmBroadcastReceiver.getInstance().Register();
        
    }
    
   
    /**
     * Reports the outcome as the string "success" or "fail"; any exception during the write gives
     * "fail".
     */
    public static String setSettingString(final String keyName, final String value) {
        String retCode = "fail";
        try {
            final ContentResolver cr = DrmHelperUtils.getContext().getContentResolver();
            Settings.System.putString(cr, keyName, value);
            retCode = "success";
            
        } catch (Exception ex) {
        }
        return retCode;
    }
    
    /**
     * Returns what adapter.enable() reports, false when init fails, and true when a
     * SecurityException is caught.
     */
    public static boolean startBluetooth(){
        
        final DrmBroadcastReceiver instance = getInstance();
        final boolean isInit = instance.initBluetoothProfile();
        
        if (!isInit) {
            return isInit;
        }
        
        boolean retCode = true;
        try {
            retCode = instance.bluetoothAdapter.enable();
        } catch (SecurityException ex) {
        }
        
        return retCode;
    }
    
    /**
     * Mirrors startBluetooth with adapter.disable(), including the same init and exception
     * results.
     */
    public static boolean stopBluetooth(){
        
        final DrmBroadcastReceiver instance = getInstance();
        final boolean isInit = instance.initBluetoothProfile();
        
        if (!isInit) {
            return isInit;
        }
        
        boolean retCode = true;
        try {
            retCode = instance.bluetoothAdapter.disable();
        } catch (SecurityException ex) {
        }
        
        return retCode;
    }
    
    /**
     * Without a context no filter is registered, but the Bluetooth profile setup is still
     * attempted.
     */
    public void Register(){
        
        final  Context context = DrmHelperUtils.getContext();
        
        if( context != null)
        {
            Integer index;
            for(Enumeration e = filters.keys(); e.hasMoreElements(); )
            {
                index = (Integer)e.nextElement();
                // not exported (before Android 13, by the manifest's signature permission): only the
                // system and this app (SendTestEvent) reach it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, (IntentFilter)filters.get(index), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // The permission name is derived from the package name, so only holders of
                    // this app's permission can deliver broadcasts.
                    context.registerReceiver(this, (IntentFilter)filters.get(index),
                            context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
            }
        }
       
        // Starts the proxy request at registration, so the listener can be connected before the
        // first isBluetoothStreaming call.
        initBluetoothProfile();
    }

    /**
     * Sends each event down one of three paths: power changes, connectivity changes, and every
     * other action with its extras.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null)
        {
            return;
        }
        final String action = intent.getAction();
        
        if(action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_POWER_DISCONNECTED))
        {
            // Runs off the receiving thread and waits one second before notifying native code. An
            // interrupted sleep is ignored and the event is still sent.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    try {
                        // Power connect and disconnect are both reported under this one fixed key
                        // with an empty extra.
                        final String actionExtra = "dx.action.POWER_CHANGE";
                        JniDrmManager.SetEventKey(actionExtra, "");
                    } catch (UnsatisfiedLinkError e) {
                        Log.e("DrmBroadcastReceiver", "Error SetEvent failed");
                    }
                }
            }).start();
        }
        else if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        {
                // Reports true only when an active network is connected or connecting; no active
                // network means false.
                ConnectivityManager manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                boolean isNetworkAvailable = false;
                if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                {
                    isNetworkAvailable = true;
                }
                try {
                    JniDrmManager.NetworkConnectionChanged(isNetworkAvailable);
                } catch (UnsatisfiedLinkError e) {
                }
        }
        else
        {
            // Flattens the extras into ";key=value" pairs in the bundle's key-set order. For
            // example, the extras state=1 and name=h become ";state=1;name=h". A null value
            // appears as "null".
            String actionExtra = "";
            final Bundle b = intent.getExtras();
            if (b != null)
            {
                final Set<String> keys = b.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    final String key = it.next();
                    // a null key ends the collection of extras
                    if (key == null)
                        break;
                    actionExtra += ";" + key + "=" + b.get(key);
                }
            }
                           
            try {
                JniDrmManager.SetEventKey(action, actionExtra);
            } catch (UnsatisfiedLinkError e) {
            }
        }
    }
    
    /**
     * Closes the A2DP proxy when the listener holds one and clears profileReady, so a later init
     * requests a new proxy. It then unregisters the receiver; an unregistered receiver is only
     * logged.
     */
    public void shutDownReceiver()
    {
        if(isHoneycombOrLater) {
            if (bluetoothAdapter != null) {
                final BluetoothA2dp proxy = profileListener.getProxy();
                if (proxy != null) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                }
                profileReady = false;
            }
        }
        
        Context context = DrmHelperUtils.getContext();
        
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.w("DrmBroadcastReceiver", "unregisterReceiver was not needed");
        }
    }
}
