/*
 * Static helpers with no shared state, used by the player demo. The largest copies a media item's
 * playback settings into an Intent as string-keyed extras plus a data URI, so whatever receives
 * the Intent must read them back under exactly these keys. The rest are standalone conversions:
 * SSL type names to Constants codes, the proxy port preference to an int, a path to its extension
 * or parent folder, a string to an MD5 hex digest, a content URI to a file path, list membership,
 * and a file's bytes to a ByteBuffer.
 */
package com.telvanex.voplayerdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.MediaItem.MediaType;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    /**
     * Fills the Intent in place and returns nothing. Uri.parse is called first, so a null media
     * URI fails before any extra is written. Only the two streaming types and the playlist type
     * add extras; every other type gets just the data URI.
     */
    public static void fillIntentWithMediaItem(Intent i, MediaItem mediaItem) {
        Uri mediaUri = Uri.parse(mediaItem.getMediaUri());
        MediaType type = mediaItem.getMediaType();
        if (MediaType.HTTP_STREAMING_MEDIA == type || MediaType.HTTP_STREAMING_MEDIA_EBD == type) {
            // The cast relies on every item of either streaming type being a StreamingMediaItem;
            // any other class throws ClassCastException here.
            StreamingMediaItem streamingItem = (StreamingMediaItem) mediaItem;
            // Paired values are written only when both halves are non-null, so a receiver never
            // sees a boot address without a company name, or the reverse.
            if (streamingItem.getBootAddress() != null && streamingItem.getCompanyName() != null) {
                i.putExtra("vmxBootAddress", streamingItem.getBootAddress());
                i.putExtra("vmxCompanyName", streamingItem.getCompanyName());
            }
            if (streamingItem.getSecondaryContentUri() != null) {
                i.putExtra("SecondaryContentUri", streamingItem.getSecondaryContentUri());
            }
            if (streamingItem.getDrmAgentType() != null) {
                i.putExtra("DrmAgentType", streamingItem.getDrmAgentType());
            }
            if (streamingItem.getDrmPersonalizationUrl() != null) {
                i.putExtra("DrmPersonalizationUrl", streamingItem.getDrmPersonalizationUrl());
            }
            if (streamingItem.getDrmPersonalizationAppVersion() != null) {
                i.putExtra("DrmPersonalizationAppVersion", streamingItem.getDrmPersonalizationAppVersion());
            }
            if (streamingItem.getDrmPersonalizationCustomData() != null) {
                i.putExtra("DrmPersonalizationCustomData", streamingItem.getDrmPersonalizationCustomData());
            }
            if (streamingItem.getDrmPersonalizationCustomerID() != null) {
                i.putExtra("DrmPersonalizationCustomerID", streamingItem.getDrmPersonalizationCustomerID());
            }
            if (streamingItem.getDRMLicenseAcquisitionUrl() != null) {
                i.putExtra("DrmLicenseAcquisitionUrl", streamingItem.getDRMLicenseAcquisitionUrl());
            }
            if (streamingItem.getDRMLicenseAcquisitionUrlParameters() != null) {
                i.putExtra("DrmLicenseAcquisitionUrlParameters", streamingItem.getDRMLicenseAcquisitionUrlParameters());
            }
            if (streamingItem.getDRMLicenseAcquisitionCustomData() != null) {
                i.putExtra("DrmLicenseAcquisitionCustomData", streamingItem.getDRMLicenseAcquisitionCustomData());
            }
            if (streamingItem.getDRMLicenseAcquisitionCookie() != null) {
                i.putExtra("DrmLicenseAcquisitionCookie", streamingItem.getDRMLicenseAcquisitionCookie());
            }
            if (streamingItem.getDrmContentIdentifier() != null) {
                i.putExtra("DrmContentIdentifier", streamingItem.getDrmContentIdentifier());
            }
            // The next three values are written unconditionally, unlike the null-checked strings
            // around them, so a receiver always finds these keys on a streaming Intent.
            i.putExtra("DrmUseVOSecurityGateway", streamingItem.useVOSecurityGateway());
            i.putExtra("Flat360PlaybackSupport", streamingItem.get360Content());
            i.putExtra("MarlinProtected", streamingItem.getMarlinProtected());
            if (streamingItem.getVastUrl() != null) {
                i.putExtra("VastUrl", streamingItem.getVastUrl());
            }
            if (streamingItem.getVmapUrl() != null) {
                i.putExtra("VmapUrl", streamingItem.getVmapUrl());
            }
            i.putExtra("FastStartup", streamingItem.getFastStartup());
            i.putExtra("LocalServerDemo", streamingItem.getLocalServerDemo());
            if (streamingItem.getDbFaasOffline() != null) {
                i.putExtra("dbFaasOffline", streamingItem.getDbFaasOffline());
            }
            // Credentials, like each SSL path and type below, are added only as a complete pair; a
            // username with a null password sends neither.
            if (streamingItem.getHttpAuthUsername() != null && streamingItem.getHttpAuthPassword() != null) {
                i.putExtra("HttpAuthUsername", streamingItem.getHttpAuthUsername());
                i.putExtra("HttpAuthPassword", streamingItem.getHttpAuthPassword());
            }
            if (streamingItem.getSSLCACertFilePath() != null && streamingItem.getSSLCACertFileType() != null) {
                i.putExtra("SSLCACertFilePath", streamingItem.getSSLCACertFilePath());
                i.putExtra("SSLCACertFileType", streamingItem.getSSLCACertFileType());
            }
            if (streamingItem.getSSLClientCertFilePath() != null && streamingItem.getSSLClientCertFileType() != null) {
                i.putExtra("SSLClientCertFilePath", streamingItem.getSSLClientCertFilePath());
                i.putExtra("SSLClientCertFileType", streamingItem.getSSLClientCertFileType());
            }
            if (streamingItem.getSSLClientKeyFilePath() != null && streamingItem.getSSLClientKeyFileType() != null) {
                i.putExtra("SSLClientKeyFilePath", streamingItem.getSSLClientKeyFilePath());
                i.putExtra("SSLClientKeyFileType", streamingItem.getSSLClientKeyFileType());
            }
            if (streamingItem.getHttpCustomHeader() != null) {
                i.putExtra("HttpCustomHeader", streamingItem.getHttpCustomHeader());
            }
            if (streamingItem.getStreamBitrates() != null) {
                // The key name differs from the getter name; receivers look up
                // "hls_zerolag_bitrates", not a bitrate key.
                i.putExtra("hls_zerolag_bitrates", streamingItem.getStreamBitrates());
            }
            if (streamingItem.getAbrSensitivityValue() != null) {
                i.putExtra("enableAbrSensitivity", streamingItem.getAbrSensitivityValue());
            }
            // Latency and the forced manifest update flag are also put without a null check, so
            // both keys are always present for streaming items.
            i.putExtra("LiveLatency", streamingItem.getLiveLatencyValue());
            i.putExtra("ForceMSSUpdateManifest", streamingItem.isForceMSSUpdateManifest());
            if (streamingItem.getThumbnailsZipUrl() != null) {
                i.putExtra("ext_thumbnailzip_url", streamingItem.getThumbnailsZipUrl());
            }
            if (streamingItem.getChromeCastAlternateUrl() != null) {
                i.putExtra("CCastAlternateURL", streamingItem.getChromeCastAlternateUrl());
            }
            if (streamingItem.getChromeCastAlternateDrmAgentType() != null) {
                i.putExtra("CCastAlternateDrmAgentType", streamingItem.getChromeCastAlternateDrmAgentType());
            }
            if (streamingItem.getChromeCastAlternateDrmLicenserUrl() != null) {
                i.putExtra("CCastAlternateDrmLicenserUrl", streamingItem.getChromeCastAlternateDrmLicenserUrl());
            }
            if (streamingItem.getChromeCastAlternateDrmCustomData() != null) {
                i.putExtra("CCastAlternateDrmCustomData", streamingItem.getChromeCastAlternateDrmCustomData());
            }
            if (streamingItem.getChromeCastAlternateDrmCookie() != null) {
                i.putExtra("CCastAlternateDrmCookie", streamingItem.getChromeCastAlternateDrmCookie());
            }
            if (streamingItem.getStoredName() != null) {
                i.putExtra("storedName", streamingItem.getStoredName());
            }
            if (streamingItem.getScrubbingOptionServer() != null) {
                // The key is spelled "SrubbingOptionServer" while its siblings use "Scrubbing"; a
                // receiver must use this exact spelling to find the value.
                i.putExtra("SrubbingOptionServer", streamingItem.getScrubbingOptionServer());
            }
            if (streamingItem.getScrubbingOptionAsset() != null) {
                i.putExtra("ScrubbingOptionAsset", streamingItem.getScrubbingOptionAsset());
            }
            if (streamingItem.getScrubbingOptionChannel() != null) {
                i.putExtra("ScrubbingOptionChannel", streamingItem.getScrubbingOptionChannel());
            }
            if (streamingItem.getScrubbingOptionServiceType() != null) {
                i.putExtra("ScrubbingOptionServiceType", streamingItem.getScrubbingOptionServiceType());
            }
            if (streamingItem.getScrubbingOptionStart() != null) {
                i.putExtra("ScrubbingOptionStart", streamingItem.getScrubbingOptionStart());
            }
            if (streamingItem.getScrubbingOptionEnd() != null) {
                i.putExtra("ScrubbingOptionEnd", streamingItem.getScrubbingOptionEnd());
            }
            if (streamingItem.getScrubbingOptionSpriteResolution() != null) {
                i.putExtra("ScrubbingOptionSpriteResolution", streamingItem.getScrubbingOptionSpriteResolution());
            }
            if (streamingItem.getScrubbingOptionSpriteColums() != null) {
                i.putExtra("ScrubbingOptionSpriteColums", streamingItem.getScrubbingOptionSpriteColums());
            }
            if (streamingItem.getScrubbingOptionSpriteLines() != null) {
                i.putExtra("ScrubbingOptionSpriteLines", streamingItem.getScrubbingOptionSpriteLines());
            }
            if (streamingItem.getScrubbingOptionSpriteInterval() != null) {
                i.putExtra("ScrubbingOptionSpriteInterval", streamingItem.getScrubbingOptionSpriteInterval());
            }
        } else if (MediaType.MEDIA_PLAYLIST == type) {
            // A playlist travels as one byte array rather than as separate extras. If serialize
            // returns null, the "hls_playlist" key is left out entirely.
            StreamingMediaList streamingList = (StreamingMediaList) mediaItem;
            byte[] serializedList = streamingList.serialize();
            if (serializedList != null) {
                i.putExtra("hls_playlist", serializedList);
            }
        }
        // The data URI is set last and for every media type, including types that add no extras.
        i.setData(mediaUri);
    }

    /**
     * Matching ignores case, so "ssltypepem" and "SSLTypePEM" both map to SSL_TYPE_PEM. Null, and
     * any name other than the three listed, map to SSL_TYPE_UNKNOWN.
     */
    public static int getIntValueForSSLType(String type) {
        if (type == null) {
            return Constants.SSL_TYPE_UNKNOWN;
        }
        if (type.equalsIgnoreCase("SSLTypePEM")) {
            return Constants.SSL_TYPE_PEM;
        }
        if (type.equalsIgnoreCase("SSLTypeDER")) {
            return Constants.SSL_TYPE_DER;
        }
        if (type.equalsIgnoreCase("SSLTypeENG")) {
            return Constants.SSL_TYPE_ENG;
        }
        return Constants.SSL_TYPE_UNKNOWN;
    }

    /**
     * The proxyPort preference; a blank or non-numeric value is port 0.
     */
    public static int getProxyPort(SharedPreferences preferences) {
        try {
            // When the key is absent, the default "0" parses to port 0, the same result as a blank
            // or bad value.
            return Integer.parseInt(preferences.getString("proxyPort", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Takes the text after the last dot anywhere in the path and lowercases it, so "clip.MP4"
     * gives "mp4". A path with no dot, or whose only dot is the first character as in ".mp4",
     * throws.
     */
    public static String getFileLowerCaseExtension(String filePath) throws Exception {
        int lastDotInPath = filePath.lastIndexOf(".");
        if (lastDotInPath <= 0) {
            throw new Exception("impossible to find extension");
        }
        String extension = filePath.substring(lastDotInPath + 1);
        return extension.toLowerCase();
    }

    /**
     * Returns the 128-bit MD5 digest as 32 lowercase hex characters, or null if the runtime has no
     * MD5 provider. The input is encoded with the platform default charset, and a null input
     * throws.
     */
    public static String getMD5Hash(String s) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        m.update(s.getBytes());
        byte messageDigest[] = m.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // The mask turns the signed byte into 0..255 before conversion. Values under 16 yield
            // a single digit that the loop pads, so byte 0x0A becomes "0a" and every byte
            // contributes exactly two characters.
            String h = Integer.toHexString(0xFF & messageDigest[i]);
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Keeps everything up to and including the last '/', so "/sdcard/video/a.mp4" gives
     * "/sdcard/video/". With no slash, lastIndexOf returns -1, the end index becomes 0, and the
     * result is the empty string.
     */
    public static String getFileParentFolderFromPath(String path) {
        if (path != null) {
            return path.substring(0, path.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Queries only the DATA column through the activity's managed cursor and returns that column's
     * value from the first row. The projection and the column lookup use DATA constants from
     * different MediaStore classes.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Comparison is exact and case-sensitive. Null entries in the list never match, and a null
     * string or list gives false without scanning.
     */
    public static boolean isStringInList(String string, String[] list) {
        if (string == null || list == null) {
            return false;
        }
        for (String test : list) {
            if (string.equals(test))
                return true;
        }
        return false;
    }

    /**
     * Reads the whole file into memory and returns a ByteBuffer wrapping the bytes at position 0,
     * or null if any step throws, such as a missing file.
     */
    public static ByteBuffer fileToByteBuffer(String filePath) {
        FileInputStream is;
        ByteArrayOutputStream bos = null;
        try {
            is = new FileInputStream(filePath);
            File f = new File(filePath);
            // The read buffer is sized to the file's length, so most files need a single read. An
            // empty file gives a zero-length buffer, read returns 0, the loop ends at once, and
            // the result is an empty ByteBuffer.
            byte[] b = new byte[(int) f.length()];
            bos = new ByteArrayOutputStream(b.length);
            int bytesRead;
            // The loop stops when read returns -1 at end of file. A read of 0 stops it too, which
            // with a non-empty buffer happens only for a zero-length file.
            while ((bytesRead = is.read(b)) > 0) {
                bos.write(b, 0, bytesRead);
            }
            final ByteBuffer byteData = ByteBuffer.wrap(bos.toByteArray());
            is.close();
            return byteData;
        } catch (Exception e) {
            return null;
        }
    }
}
