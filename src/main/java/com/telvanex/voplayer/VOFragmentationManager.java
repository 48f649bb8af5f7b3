/*
 * Collects device and benchmark data and exchanges it with remote report services over HTTP. It
 * keeps the outcome in SharedPreferences so that later calls can skip the network. A background
 * ReportThread handles three report kinds: a fragmentation report sent with PUT, a codec-exception
 * GET whose answer is cached with the OS release, SDK version and time, and an experience report
 * sent with PUT that carries fail and success limits. getCodecTypeException starts the
 * codec-exception thread and blocks on a semaphore for up to five seconds before reading the
 * cached value, while the two report methods only start their thread. Every request carries a
 * SHA-256 hash from signPayload, and a codec-exception response counts only when its own hash
 * header matches.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvanex.common.VOUtils;
import com.telvanex.exceptions.VOException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class VOFragmentationManager
{
    private static final String TAG = VOFragmentationManager.class.getSimpleName();
    
    /**
     * Shared between callers and report threads. A non-null mode lets getCodecTypeException
     * proceed without a network connection and sends the next codec-exception thread to
     * OfflineBenchmark instead of the servers. That thread resets the mode to null, so each
     * setOfflineMode call covers one request.
     */
    private static String offlineMode = null;
    
    /**
     * Requests the codec exception from the FAAS server.
     * Returns the codec exception, or -1 if the request or the response verification failed.
     */
    private static int requestCodecException(VOSystemInfo systemInfo, String sdkVersion, boolean secure)
    {
        // Request path: sdk_version/os_version/device_model/vendor/codec_name/codec_color_format/arch/default_codec_mode/platform
        String deviceModel = systemInfo.deviceModel;
        // Spaces become underscores before encoding, so a model "Model X 2" travels as "Model_X_2"
        // rather than "Model+X+2".
        deviceModel = deviceModel.replace(" ", "_");
        
        String deviceVendor = systemInfo.deviceBrand;
        // Vendor and platform get the same space replacement as the model, but only the model goes
        // through URLEncoder.
        deviceVendor = deviceVendor.replace(" ", "_");
                
        String devicePlatform = systemInfo.devicePlatform;
        devicePlatform = devicePlatform.replace(" ", "_");
        
        try
        {
            // Every Java platform must support UTF-8, so the catch is not expected to run; if it
            // did, the model would go out with only the underscore replacement.
            deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // nothing to do
        }
        
        int osVersion = android.os.Build.VERSION.SDK_INT;
        // Nine segments in a fixed order, the eighth being the default codec mode that native code
        // gives for the current API level. The same string is both sent and hashed, so changing a
        // segment changes the request and its Payload-Hash together.
        String reportPath = sdkVersion + "/" + osVersion + "/" +
                deviceModel + "/" +
                deviceVendor + "/" +
                systemInfo.codecName + "/" + 
                systemInfo.codecColorFormat + "/" +
                systemInfo.osArch + "/" + 
                _getDefaultCodecMode(android.os.Build.VERSION.SDK_INT) + "/" +
                devicePlatform;
        
        String fullPath = "v1.2/" + reportPath;
        String url;
                
        if(secure)
            url = "https://faas-sec.player-sdk.example/" + fullPath;
        else
            url = "http://faas.player-sdk.example/" + fullPath;
        
        // A GET has no body, so no extra payload is hashed: only "v1.2/" plus the path, the sum of
        // their lengths and the salt suffix.
        String payloadHash = signPayload("v1.2/", reportPath, null);
        
        HashMap<String, String> headerfields = new HashMap<String, String>(0);
        headerfields.put("Payload-Hash", payloadHash);
        
        VOUtils.HttpResponse response = VOUtils.sendHTTPRequest(url, "GET", null, headerfields);
        
        // Any status from 200 through 299 counts as success. A null response or any other status
        // yields -1, which makes the report thread retry over HTTP or give up.
        if( response != null && response.statusCode >= HttpURLConnection.HTTP_OK && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE)
        {
            // Verify and parse the server response
            return parseCodecException(fullPath, response);
        }
        
        return -1;
    }
    
    private static final native int _getDefaultCodecMode(int sdkVersion);
    
    // Analyze server response            
    private static final int parseCodecException(String fullPath, VOUtils.HttpResponse response)
    {
        // -1 also serves as the failure value, so a server answer of -1 cannot be told apart from
        // a rejected response.
        int codecException = -1;
        String serverPayloadHash = null;
        
        // The header map holds a list per name, and only its first value is compared. With no
        // header the hash stays null, equalsIgnoreCase(null) is false, and the result is -1.
        if(response.headers.containsKey("Payload-Hash"))
        {
            serverPayloadHash = response.headers.get("Payload-Hash").get(0);
        }
        
        if(response.body != null)
        {
            // Verify server signature
            String payload = new String(response.body);
            // The response hash covers the request path and the body together. For fullPath
            // "v1.2/a/b" (8 chars) and body "{}" (2 chars) the hashed text is "v1.2/a/b{}10"
            // followed by the salt, so the same body under another path does not verify.
            String signedPayload = fullPath + payload + (fullPath.length() + payload.length()) + "#PAYLOAD_SALT";
            String localPayloadHash = VOUtils.bytesToHex(VOUtils.getSHA256Hash(signedPayload));
            
            // Compared ignoring case, so an upper- or lower-case hex header both match the local
            // digest.
            if(localPayloadHash.equalsIgnoreCase(serverPayloadHash))
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(payload);
                    // If the body is not JSON, lacks codecException or holds a non-integer there,
                    // a JSONException is thrown, printed and leaves -1.
                    codecException = jsonObj.getInt("codecException");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return codecException;
    }
    
    private static String signPayload(String apiVersion, String payload, String extraPayload)
    {
        // For apiVersion "/v1/market_info" (15 chars) and path "/5_0/M/21/" (10 chars) the text
        // starts "/v1/market_info/5_0/M/21/25", followed by the salt. A non-null extraPayload is
        // then appended with its own length, e.g. "limit_fail=3\nlimit_success=5" (28 chars) adds
        // that text and "28".
        String fullPayload = apiVersion + payload + (apiVersion.length() + payload.length()) + "#PAYLOAD_SALT";
        
        if( extraPayload != null )
        {
            fullPayload += extraPayload + extraPayload.length();
        }
        
        // The digest is always returned as lower-case hex.
        return VOUtils.bytesToHex(VOUtils.getSHA256Hash(fullPayload)).toLowerCase();
    }
    
    /**
     * The SDK version, or "" when the DRM agent cannot tell it.
     */
    private static String getSdkVersion(final Context context)
    {
        try
        {
            // A VOException becomes "", so callers can concatenate and compare without null
            // checks; paths and cached values then carry an empty version.
            return VOPlayer.getSdkVersion(context);
        }
        catch(VOException e)
        {
            return "";
        }
    }
    
    private static boolean hasNetworkConnection(final Context context)
    {
        try
        {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, or one that is not connected, gives false, which blocks the
            // codec-exception request unless offline mode is set.
            return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
        }
        catch(SecurityException e)
        {
            // no permission to check the network state... always return true 
            return true;
        }
    }
    
    /**
     * Returns the codec exception type, requesting it from the FAAS server when allowed and needed.
     */
    public static int getCodecTypeException(Context context, boolean allowNetworkRequest)
    {
        // -1 is the result whenever nothing has been cached and nothing could be fetched.
        int codecException = -1;
        if(allowNetworkRequest)
        {
            SharedPreferences prefs  = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
            
            boolean requestFAAS = true;
            
            // Without a cached type the request always goes ahead; with one, it is repeated only
            // when the check below finds a reason.
            if(prefs.contains("lastCodecExceptionType"))
            {
                long lastFAASRequestTime = prefs.getLong("lastFAAS_RequestTime", 0);
                
                // A stored time of 0, which is also the default for a missing key, forces a
                // request.
                if(lastFAASRequestTime > 0)
                {
                    String lastFAAS_SdkVersion = prefs.getString("lastFAAS_SdkVersion", null);
                    String lastFAAS_OSSignature = prefs.getString("lastFAAS_OSSignature", null);
                    String sdkVersion = getSdkVersion(context);
                    
                    // A new request is due when the OS release or the SDK version differs from the
                    // values cached with the last answer, or when more than 86400 seconds have
                    // passed. A request made 25 hours ago is 90000 seconds old and is refreshed;
                    // one made 23 hours ago is not.
                    requestFAAS = (!Build.VERSION.RELEASE.equals(lastFAAS_OSSignature) || !sdkVersion.equals(lastFAAS_SdkVersion) ||
                    (System.currentTimeMillis() - lastFAASRequestTime)/1000 > 24 * 60 * 60); // 1 day
                }
            }
            
            // Offline mode bypasses the connectivity check because its answer does not come from
            // the network.
            if( requestFAAS && (hasNetworkConnection(context) || offlineMode != null))
            {
                String versionName = getSdkVersion(context).replace(".", "_");
                // The semaphore starts with no permits, so the wait below blocks until the thread
                // releases one at the end of run.
                Semaphore signal = new Semaphore(0);
                
                // Start thread
                new ReportThread(context, versionName, 1/*request codec exception only*/, signal).start();
                
                try
                {
                    // The wait ends after 5000 ms even if the thread is still running, and both
                    // the timeout result and an interrupt are ignored. A thread that finishes
                    // later still writes the cache for the next call.
                    signal.tryAcquire(5000, TimeUnit.MILLISECONDS);
                }
                catch(InterruptedException e)
                {
                }
                
                prefs  = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
                // Reads whatever the thread committed before the wait ended. If the thread failed
                // or is still running, this is the earlier cached type or -1.
                codecException = prefs.getInt("lastCodecExceptionType", -1);
            }
            else
            {            
                prefs = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
            
                if(prefs.contains("lastCodecExceptionType"))
                {
                    codecException = prefs.getInt("lastCodecExceptionType", -1);
                }
                else
                {
                    codecException = -1;
                }
            }
        }
        else
        {
            // When the caller forbids network use, only the cache is consulted, giving -1 when
            // nothing was ever stored.
            final SharedPreferences prefs  = context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE);
            
            if(prefs.contains("lastCodecExceptionType"))
            {
                codecException = prefs.getInt("lastCodecExceptionType", -1);
            }
        }
        
        return codecException;
    }
    
    public static boolean isFragmentationReportRequired(Context context, String versionName)
    {
        // These preferences are written only after a successful fragmentation report.
        final SharedPreferences prefs = context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE);
        
        // Missing keys default to "", so the first call returns true. After that, a report is
        // required again only when the OS release or version name differs, ignoring case, from the
        // last successful one.
        return !prefs.getString("lastFrag_OSSignature", "").equalsIgnoreCase(Build.VERSION.RELEASE) ||
               !prefs.getString("lastFrag_SdkVersion", "").equalsIgnoreCase(versionName);
    }
    
    public static void sendFragmentationReport(Context context, String versionName)
    {
        // Passing null selects the Semaphore constructor, since null cannot convert to int, and
        // nobody waits for this thread.
        new ReportThread(context, versionName, 0, null).start();
    }
    
    public static void sendExperienceReport(Context context, String versionName, int failLimit, int successLimit)
    {
        // The (int, int) overload builds an experience-report thread (type 2) that also records
        // the app's package name.
        new ReportThread(context, versionName, failLimit, successLimit).start();
    }
    
    private static final class ReportThread extends Thread
    {
        private Context context;
        private String sdkVersion;
        /**
         * Set only by the experience constructor and used only in that report's path.
         */
        private String appPackageName = null;
        private int reportType = -1;
        
        /**
         * Sent and stored by the experience report only.
         */
        private int successLimit = -1;
        private int failLimit = -1;
        /**
         * Null except for codec-exception requests started by getCodecTypeException.
         */
        private Semaphore doneSignal;
        
        /*REPORT_TYPE
        0: Fragmentation report
        1: Codec exception report
        2: Experience report
        -1: Not type yet
        */
        
        // Experience constructor
        ReportThread(Context context, String sdkVersion, int failLimit, int successLimit)
        {
            this.context = context;
            this.sdkVersion = sdkVersion;            
            
            this.appPackageName = context.getPackageName();
            this.reportType = 2;
            this.doneSignal = null;
            
            this.successLimit = successLimit;
            this.failLimit = failLimit;
        }
        
        // Fragmentation and codec exception constructor
        ReportThread(Context context, String sdkVersion, int reportType, Semaphore signal)
        {
            this.context = context;
            this.sdkVersion = sdkVersion;
            this.reportType = reportType;
            this.doneSignal = signal;
        }
        
        @Override
        public final void run()
        {
            if(reportType == 0)
            {
                // Sent only when runCpuBenchmarkOnce returns true. Otherwise nothing is sent and
                // the stored signature is untouched, so isFragmentationReportRequired keeps
                // returning true.
                if( VOSystemInfoRetriever.runCpuBenchmarkOnce() )
                {
                    VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
                    
                    String deviceModel = systemInfo.deviceModel;
                    deviceModel = deviceModel.replace(" ", "_");
                    
                    try
                    {
                        deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        // nothing to do
                    }
                    
                    int osVersion = android.os.Build.VERSION.SDK_INT;
                    
                    // For version "3_2" on API 21 with model "M" this is "/3_2/M/21/", the same
                    // string that is hashed below.
                    String reportPath = "/" + sdkVersion + "/" + deviceModel + "/" + osVersion + "/";
                    
                    String url = "http://cdc.player-sdk.example/v1/market_info" + reportPath;
                    
                    // The body is newline-separated key=value lines; the color format goes as hex,
                    // so 21 becomes "0x15".
                    String payload = "ColorFormat=0x" + Integer.toHexString(systemInfo.codecColorFormat) + "\n";
                    payload += "CodecName=" + systemInfo.codecName + "\n";
                    payload += "ScreenWidth=" + systemInfo.screenWidth + "\n";
                    payload += "ScreenHeight=" + systemInfo.screenHeight + "\n";                    
                    payload += "CPUCount=" + systemInfo.cpuCount + "\n";
                    payload += "CPUFrequency=" + systemInfo.cpuMaxFrequency + "\n";                    
                    payload += "CPUArch=" + systemInfo.osArch + "\n";
                    payload += "DevicePlatform=" + systemInfo.devicePlatform + "\n";
                    payload += "DeviceBrand=" + Build.BRAND + "\n";
                    payload += "GPUBenchmark=" + systemInfo.gpuTextureUpScore + "\n";
                    payload += "CPUBenchmark=" + systemInfo.cpuBenchmarkScore + "\n";
                    payload += "MemcopyBenchmark=" + systemInfo.copyBenchmarkScore;
                    
                    
                    // The body is signed together with the path, so both must be sent exactly as
                    // hashed.
                    String payloadHash = signPayload("/v1/market_info", reportPath, payload);
                    
                    HashMap<String, String> headerfields = new HashMap<String, String>(0);
                    headerfields.put("payload-hash", payloadHash);
                    
                    VOUtils.HttpResponse response = VOUtils.sendHTTPRequest(url, "PUT", payload.getBytes(), headerfields);
                    
                    // The OS release and version are recorded only after a 2xx response, so a
                    // failed report still counts as not sent.
                    if( response != null && response.statusCode >= HttpURLConnection.HTTP_OK && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE)
                    {
                        SharedPreferences.Editor editor = this.context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE).edit();
                        editor.putString("lastFrag_OSSignature", Build.VERSION.RELEASE);
                        editor.putString("lastFrag_SdkVersion", sdkVersion);
                        editor.commit();
                    }
                }
            }
            else if(1 == reportType)
            {
                int codecException = -1;
                
                VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
                
                String versionName = VOPlayer.getSdkVersionName(context);
                
                // Without offline mode, HTTPS is tried first and HTTP only when HTTPS yields -1,
                // so there are at most two requests.
                if(offlineMode == null)
                {
                    // Send HTTPS request first
                    codecException = requestCodecException(systemInfo, versionName, true/*HTTPS*/);
                    
                    // Check if we received a response
                    if(-1 == codecException)
                    {
                        // Retry using HTTP
                        codecException = requestCodecException(systemInfo, versionName, false/*HTTP*/);
                    }
                }
                else
                {
                    // Offline mode is used here and then cleared, so the next request goes to the
                    // servers unless setOfflineMode is called again.
                    codecException = OfflineBenchmark.getCodecException(context, systemInfo, versionName, offlineMode);
                    offlineMode = null;
                }
                
                // Only a real answer updates the cache. A failure keeps the earlier type and
                // timestamp, so the next due check can try again.
                if(-1 != codecException)
                {
                    // Store data
                    SharedPreferences.Editor editor = this.context.getSharedPreferences("VOPlayerBenchmarkPrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("lastFAAS_OSSignature", Build.VERSION.RELEASE);
                    // Stored through getSdkVersion, the same source getCodecTypeException compares
                    // against, so an unchanged version does not trigger a new request.
                    editor.putString("lastFAAS_SdkVersion", getSdkVersion(context));
                    // This timestamp starts the 24-hour window that getCodecTypeException checks.
                    editor.putLong("lastFAAS_RequestTime", System.currentTimeMillis());
                    editor.putInt("lastCodecExceptionType", codecException);
                    editor.commit();
                }
            }
            else if(2 == reportType)
            {
                if( VOSystemInfoRetriever.runCpuBenchmarkOnce() )
                {
                    // The editor is created before the request but committed only on success, so a
                    // failed report leaves the stored limits unchanged.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                    
                    VOSystemInfo systemInfo = VOSystemInfoRetriever.getSystemInfo(context);
                    
                    String deviceModel = systemInfo.deviceModel;
                    deviceModel = deviceModel.replace(" ", "_");
                    
                    try
                    {
                        deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        // nothing to do
                    }
                    
                    int osVersion = android.os.Build.VERSION.SDK_INT;
                    
                    // Unlike the fragmentation path, this one ends with the package name, e.g.
                    // "/3_2/M/21/com.app/".
                    String reportPath = "/" + sdkVersion + "/" + deviceModel + "/" + osVersion + "/" + appPackageName + "/";
                    
                    String url = "http://evalvexp.player-sdk.example/v1/ExperienceEvaluation" + reportPath;
                    
                    String payload = "limit_fail=" + this.failLimit + "\n";
                    payload += "limit_success=" + this.successLimit;
                    
                    String payloadHash = signPayload("/v1/ExperienceEvaluation", reportPath, payload);
                    
                    HashMap<String, String> headerfields = new HashMap<String, String>(0);
                    headerfields.put("payload-hash", payloadHash);
                    
                    VOUtils.HttpResponse response = VOUtils.sendHTTPRequest(url, "PUT", payload.getBytes(), headerfields);
                    
                    if( response != null && response.statusCode >= HttpURLConnection.HTTP_OK && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE)
                    {
                        // Store the reported limits
                        editor.putInt("SUCCESS_BUFFER", this.successLimit);
                        editor.putInt("FAIL_BUFFER", this.failLimit);
                        editor.commit();
                    }
                }
            }
            
            // The release happens only when run reaches its end. An exception thrown in a branch
            // skips it, and the waiting caller returns after its 5-second timeout.
            if(doneSignal != null)
            {
                doneSignal.release();
            }
        }
        
    }
    
    public static void setOfflineMode(String mode)
    {
        // A null mode makes the next codec-exception request use the servers again.
        offlineMode = mode;
    }
}
