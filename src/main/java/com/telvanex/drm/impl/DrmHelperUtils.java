/*
 * Static helpers shared by the DRM code: the stored application context and HTTP timeout, runtime
 * permission checks, subtitle type names, and per-cookie caching of remote files in the app data
 * folder. It also parses dates, copies assets once, and turns status codes into exceptions.
 * setContext must run before the methods that read appContext: checkPermissions(),
 * deleteContentCache, generateFileName and, through it, getLocalPath. getLocalPath combines
 * generateFileName and downloadFile to turn a URL into a cached local file. The static initializer
 * runs sanityCheck, so loading the class fails when VOStatusCode ordinals differ from the expected
 * numbering.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DrmHelperUtils {
    /**
     * Set by setContext and read through getContext, including by DrmBroadcastReceiver.
     */
    private static Context appContext =  null;
    /**
     * Only stored and returned here; downloadFile uses its own fixed 60000 ms timeouts.
     */
    private static int httpTimeoutInSec = 60;
    
    static {
        sanityCheck();
    }
    
    /**
     * Maps ids 1 to 6 to names; for example 3 gives "WEBVTT", and 0 or 7 give "UNKNOWN".
     */
    public static String _subtitleTypeStringFromSqId(final int sqId) {
        String retValue = "UNKNOWN";
        switch (sqId) {
        case 1:
            retValue = "EXTERNAL";
            break;
        case 2:
            retValue = "CEA608";
            break;
        case 3:
            retValue = "WEBVTT";
            break;
        case 4:
            retValue = "SMPTE";
            break;
        case 5:
            retValue = "DVB";
            break;
        case 6:
            retValue = "TTML";
            break;
        default:
            break;
        }
        return retValue;
    }
    
    /**
     * Checks four permissions and collects the missing ones in a six-slot array. It copies them
     * into an exact-size array before throwing; for example, with only BLUETOOTH_ADMIN missing,
     * markedIndex is 1 and the exception carries one name. A null context throws
     * ERROR_BAD_ARGUMENTS.
     */
    private static void verifyPermissions(final Context context) throws 
            VOException, ClassNotFoundException {
        
        String[] markedPermissions = new String[6];

        if (context == null)
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS, "Context is null");

        final String[] permissionArray = { android.Manifest.permission.ACCESS_NETWORK_STATE, 
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.BLUETOOTH, 
                android.Manifest.permission.BLUETOOTH_ADMIN };
        
        int markedIndex = 0;
        int i = 0;

        for (i = 0; i < permissionArray.length; i++) {
            final String permission = permissionArray[i];

            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED)
                markedPermissions[markedIndex++] = permission;
        }

        if (markedIndex > 0) {
            String[] missingPermissions = new String[markedIndex];
            for (i = 0; i < markedIndex; i++)
                missingPermissions[i] = markedPermissions[i];
            throw new VOMissingPermissionException(missingPermissions);
        }
    }
    
    /**
     * Checks against the stored context only on API 23 and later. A failure to resolve the
     * PermissionChecker class becomes ERROR_OPERATION_ABORTED.
     */
    public static void checkPermissions() throws VOException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DrmHelperUtils.verifyPermissions(appContext);
            }
        } catch (ClassNotFoundException ce) {
            throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
                    "Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
        } catch (NoClassDefFoundError de) {
            throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
                    "Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
        }
    }
    
    /**
     * androidErrorHandling set to true forces the check on any API level.
     */
    public static void checkPermissions(final Context context, boolean androidErrorHandling)
            throws VOException {
        
        try {
            if (androidErrorHandling || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                DrmHelperUtils.verifyPermissions(context);
        } catch (ClassNotFoundException ce) {
            throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
                    "Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
        } catch (NoClassDefFoundError de) {
            throw new VOException(VOStatusCode.ERROR_OPERATION_ABORTED,
                    "Failed resolution of: Landroid/support/v4/content/PermissionChecker;");
        }
    }

    /**
     * The directory name is the hashCode of the cookie's string form, the same one
     * generateFileName uses. Files directly inside it are deleted and then the directory itself.
     * Every exception is swallowed, including a null file listing.
     */
    public static void deleteContentCache(final Object cookie) {
        try {
            final String cookieName = String.format("%s", cookie);
            final String dirPath = appContext.getApplicationInfo().dataDir + "/" + cookieName.hashCode();

            File dir = new File(dirPath);
            if (dir.exists()) {
                // delete all files in directory
                for (File theFile : dir.listFiles())
                    theFile.delete();
                dir.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * URLs ending in ".ts" or ".eny" (any case) are limited to their first 1024 bytes; any other
     * URL is fetched whole (-1).
     */
    public static void downloadFile(final String url, final String localPath) throws IOException {
        
        if (url == null)
            throw new IOException("Url is null");
        
        downloadFile(url, localPath, (url.toLowerCase().endsWith(".ts") 
                || url.toLowerCase().endsWith(".eny")) ? 1024 : -1);
    }

    /**
     * A maxLength of -1 means no limit. The local file is created, or truncated, before the
     * connection opens, so a failed download leaves an empty or partial file.
     */
    public static void downloadFile(final String url, final String localPath, final int maxLength )
            throws IOException {
        
        boolean downloadAll = false;
        
        if (maxLength == -1){
            downloadAll = true;
        }
        
        final FileOutputStream fos = new FileOutputStream(localPath);
        final byte[] curBuf = new byte[4096];
        InputStream is = null;

        try {
            URL u = new URL(url);
            URLConnection connection = u.openConnection();

            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            
            is = connection.getInputStream();

            int counter;
            int totalLength = 0;
            while (downloadAll || totalLength < maxLength) {
                // Requests at most 4096 bytes, or the remainder. With maxLength 1024 the first
                // read asks for 1024; if it returns 600, the next asks for 424.
                counter = maxLength - totalLength;
                if (downloadAll || counter >= 4096)
                    counter = 4096;

                counter = is.read(curBuf, 0, counter);

                if (counter == -1)
                    break;
                totalLength += counter;
                fos.write(curBuf, 0, counter);
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Builds dataDir/<cookie hash>/<8 hex digits of the remote name's hash> plus the extension, or
     * "_" plus the name when there is none. For example, ".../seg.ts?x=1" is cut to "seg.ts" and
     * gives "<hex>.ts". Any failure is rethrown as IOException.
     */
    public static String generateFileName(final Object cookie, final String remoteFileName)
            throws IOException {
        String localName = null;
        try {
            final String cookieName = String.format("%s", cookie);
            final String dirPath = appContext.getApplicationInfo().dataDir + "/" + cookieName.hashCode();

            // create the root folder for current cookie
            boolean result = new File(dirPath).mkdirs();
            // mkdirs returns false when the directory already exists, so only a still-missing
            // directory is an error.
            if (!result && !new File(dirPath).exists()) {
                throw new IOException("Cannot create content directory on application folder");
            }

            localName = remoteFileName.substring(remoteFileName.lastIndexOf('/') + 1);

            if (localName.lastIndexOf('?') > 0)
                localName = localName.substring(0, localName.lastIndexOf('?'));

            // A dot must come after the first character to count as an extension; ".cfg" is
            // treated as having none.
            if (localName.lastIndexOf('.') > 0) {
                localName = String.format("%s/%08X%s", dirPath, remoteFileName.hashCode(),
                        localName.substring(localName.lastIndexOf('.')));
            } else {
                localName = String.format("%s/%08X_%s", dirPath, remoteFileName.hashCode(), localName);
            }
            return localName;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
    
    public static Context getContext(){
        return appContext;
    }
    
    public static int getHttpTimeoutInSec() {
        return httpTimeoutInSec;
    }
    
    /**
     * A name starting with "/" is returned untouched. Anything else is treated as a URL and mapped
     * to a cached file, which is downloaded only if absent. On failure the partial file is deleted
     * and ERROR_FILE_ACCESS is thrown.
     */
    public static String getLocalPath(final Object cookie, String fileName) throws VOException {
        
        if (fileName == null)
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS, "The filename is null");
        
        if (!fileName.startsWith("/")) {
            
            String normalizedFileName = null;
            File localFile = null;
            
            try {
                normalizedFileName = generateFileName(cookie, fileName);
                localFile = new File(normalizedFileName);

                if (!localFile.exists()) {
                    downloadFile(fileName, normalizedFileName);
                }
                fileName = normalizedFileName;
               
            } catch (IOException ex) {
                if (localFile != null && localFile.exists()) {
                    localFile.delete();
                }
                throw new VOException(VOStatusCode.ERROR_FILE_ACCESS, 
                        "cannot get local path of "+fileName);
            }        
        }
        return fileName;
    }
    
    /**
     * Parses "yyyy.MM.dd HH:mm:ss" with US locale in the default time zone and returns null when
     * the text does not match.
     */
    public static Date getTimeFromString(String value) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
    
    /**
     * Copies the asset into the files dir, or into the private app dir "name", only when the
     * target does not exist yet. An IOException becomes ERROR_BAD_ARGUMENTS.
     */
    public static void moveAssetFileInApplicationFolder(final Context context, final String targetFile,
            final String name) throws VOException {
        try {
            File targetFolderPath = null;
            if (name == null) {
                targetFolderPath = context.getFilesDir();
            } else {
                targetFolderPath = context.getDir(name, Context.MODE_PRIVATE);
            }
            
            final File outFile = new File(targetFolderPath + "/" + targetFile );

            // skip if the asset was already copied
            if (!outFile.exists()) {

                // copy the asset
                InputStream is = context.getAssets().open(targetFile);
                byte[] buffer = new byte[8000];

                int length = is.read(buffer);

                FileOutputStream fout;
                fout = new FileOutputStream(outFile);
                fout.write(buffer, 0, length);
                fout.close();
            }
        } catch (java.io.IOException e) {
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }
    }

    /**
     * Checks that these enum ordinals match the numbering that native code uses, and throws
     * otherwise; run from the static initializer, this stops the class from loading.
     */
    public static void sanityCheck(){
        if ( (VOStatusCode.ERROR_BAD_ARGUMENTS.ordinal() != 2)
          || (VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION.ordinal() != 8)
          || (VOStatusCode.ERROR_DRM_TRUSTED_TIME_NOT_SET.ordinal() != 15)
          || (VOStatusCode.ERROR_FILE_ACCESS.ordinal() != 24)
          || (VOStatusCode.INVALID_CODE.ordinal() != 27)){
            throw new RuntimeException("Check the VOStatusCode from native and Java");
        }

        return;
    }
    
    public static void setContext(Context context){
        appContext = context;
    }
    
    public static void setHttpTimeoutInSec(int timeInSec){
        httpTimeoutInSec = timeInSec;
    }
    
    /**
     * SUCCESS returns normally. Missing permission is reported as READ_PHONE_STATE, and every
     * other code is wrapped in VOException.
     */
    public static void throwVOException(VOStatusCode err) throws VOException {

        switch (err) {
        case SUCCESS:
        return;
        case ERROR_SECURITY_MISSING_PERMISSION:
        throw new VOMissingPermissionException("android.permission.READ_PHONE_STATE");
        default:
            throw new VOException(err);
        }
    }
}
