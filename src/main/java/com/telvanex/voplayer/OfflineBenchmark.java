package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import com.telvanex.common.VOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the FAAS codec exception request from an offline database instead of the server.
 * The database is a zip file; an entry named like the start of the server's request path,
 * sdk_version/os_version/device_model, holds the server's answer for that device:
 * {"codecException": N}.
 */
final class OfflineBenchmark
{
    /**
     * Returns the codec exception, or -1 when the database has no valid entry for this device.
     */
    static int getCodecException(Context context, VOSystemInfo systemInfo, String versionName, String databasePath)
    {
        String entryName = versionName + "/" + Build.VERSION.SDK_INT + "/" + systemInfo.deviceModel.replace(" ", "_");
        
        try (ZipFile database = new ZipFile(databasePath))
        {
            ZipEntry entry = database.getEntry(entryName);
            
            if(entry != null)
            {
                try (InputStream input = database.getInputStream(entry))
                {
                    return new JSONObject(new String(VOUtils.toByteArray(input), "UTF-8")).getInt("codecException");
                }
            }
        }
        catch(IOException | JSONException e)
        {
            // no valid entry
        }
        
        return -1;
    }
}
