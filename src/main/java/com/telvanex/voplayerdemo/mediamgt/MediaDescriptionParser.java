/*
 * Builds playable media items from XML media descriptions. readMediaItemFromXMLDesc parses the
 * whole document and passes each Stream element to parseMediaItemFromXMLElement. That method maps
 * the element's child tags onto setters of a new StreamingMediaItem and keeps the item only if it
 * got a URL. The number of kept streams decides the result: none gives null, one gives that item
 * under the caller's media id, and more give a StreamingMediaList holding them in document order.
 */
package com.telvanex.voplayerdemo.mediamgt;

import android.util.Log;

import com.telvanex.voplayerdemo.Utils;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads media descriptions (.vop/.op files, vop: links, the Stream entries of vop_medias.xml).
 * A description holds one or more Stream elements, each with a name attribute and one child
 * element per setting: the tags of config.xml (uri, BootAddress, DrmAgentType, ...) and, for the
 * settings config.xml has none for, the intent key names of Constants (VmapUrl, FastStartup,
 * SSLCACertFilePath, ...). One Stream gives a StreamingMediaItem, several give a StreamingMediaList.
 */
public class MediaDescriptionParser {
    private static final String TAG = "MediaDescriptionParser";
    private static final String STREAM_TAG = "Stream";
    private static final String NAME_TAG = "name";

    /**
     * Returns null when the description holds no stream with a URL. Relative SSL file paths are
     * taken from certFolderPath when it is given.
     */
    public static MediaItem readMediaItemFromXMLDesc(String mediaId, InputStream xml, String certFolderPath) throws Exception {
        Document doc;
        try {
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The stream is closed in the finally block even when parsing fails; parse errors
            // propagate to the caller.
            doc = dBuilder.parse(xml);
        } finally {
            xml.close();
        }
        doc.getDocumentElement().normalize();
        // Finds Stream elements at any depth, in document order, not only direct children of the
        // root.
        NodeList streams = doc.getElementsByTagName(STREAM_TAG);
        // The list is named after the root's name attribute, or after mediaId when the root has
        // none.
        StreamingMediaList playlist = new StreamingMediaList(mediaId,
                getNameOrDefault(doc.getDocumentElement(), mediaId));
        for (int i = 0; i < streams.getLength(); i++) {
            Element streamElement = (Element) streams.item(i);
            // Streams without a name attribute are named after mediaId, so several unnamed streams
            // share one name and thus one derived id.
            StreamingMediaItem item = parseMediaItemFromXMLElement(streamElement,
                    getNameOrDefault(streamElement, mediaId), certFolderPath);
            if (item != null) {
                playlist.addItemToPlaylist(item);
            } else {
                Log.w(TAG, "readMediaItemFromXMLDesc - stream without URL in " + mediaId);
            }
        }
        // All streams lacked a URL, or the document had no Stream element.
        if (playlist.getStreamingMediaListLength() == 0) {
            return null;
        }
        if (playlist.getStreamingMediaListLength() == 1) {
            StreamingMediaItem item = playlist.getStreamingMediaItemFromList(0);
            // The single item takes the caller's media id in place of the hash of its name, so it
            // is stored and looked up under the description's own id.
            item.mediaId = mediaId;
            return item;
        }
        // Only reached with two or more items.
        playlist.setPlaylistUri();
        return playlist;
    }

    /**
     * Returns null when the element has no uri (or URL) child. The id is derived from the name.
     */
    public static StreamingMediaItem parseMediaItemFromXMLElement(Element streamElement, String streamName, String certFolderPath) {
        // The id is the MD5 hash of the name, so equal names give equal ids.
        StreamingMediaItem item = new StreamingMediaItem(Utils.getMD5Hash(streamName), null, streamName, false);
        item.setStoredName(streamName);
        // Only direct children are read; text, comment and other non-element nodes are skipped
        // below.
        NodeList parameters = streamElement.getChildNodes();
        for (int j = 0; j < parameters.getLength(); j++) {
            Node parameter = parameters.item(j);
            if (parameter.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // The whole text content, untrimmed: only LiveLatency and the bitrate list are trimmed
            // before parsing.
            String value = parameter.getTextContent();
            // Tag names must match exactly. When a tag repeats, the later value overwrites the
            // earlier one; uri and URL both set the same field, so the last of them wins.
            switch (parameter.getNodeName()) {
                case "uri":
                case "URL": item.mediaUri = value; break;
                case "BootAddress": item.setBootAddress(value); break;
                case "CompanyName": item.setCompanyName(value); break;
                case "SecondaryContentUri": item.setSecondaryContentUri(value); break;
                case "DrmAgentType": item.setDrmAgentType(value); break;
                case "DrmPersonalizationUrl": item.setDrmPersonalizationUrl(value); break;
                case "DrmPersonalizationAppVersion": item.setDrmPersonalizationAppVersion(value); break;
                case "DrmPersonalizationCustomData": item.setDrmPersonalizationCustomData(value); break;
                case "DrmPersonalizationCustomerID": item.setDrmPersonalizationCustomerID(value); break;
                case "DrmLicenseAcquisitionUrl": item.setDRMLicenseAcquisitionUrl(value); break;
                case "DrmLicenseAcquisitionUrlParameters": item.setDRMLicenseAcquisitionUrlParameters(value); break;
                case "DrmLicenseAcquisitionCustomData": item.setDRMLicenseAcquisitionCustomData(value); break;
                case "DrmLicenseAcquisitionCookie": item.setDRMLicenseAcquisitionCookie(value); break;
                // Flags are set only for the exact text "true"; "True" or " true" give false.
                case "DrmUseVOSecurityGateway": item.setDrmUseVOSecurityGateway(value.equals("true")); break;
                case "DrmContentIdentifier": item.setDrmContentIdentifier(value); break;
                // The tag's presence alone turns 360 playback on; its text is ignored.
                case "Flat360PlaybackSupport": item.set360Content(true); break;
                case "VastUrl": item.setVastUrl(value); break;
                case "VmapUrl": item.setVmapUrl(value); break;
                case "SrubbingOptionServer": item.setScrubbingOptionServer(value); break;
                case "ScrubbingOptionChannel": item.setScrubbingOptionChannel(value); break;
                case "ScrubbingOptionAsset": item.setScrubbingOptionAsset(value); break;
                case "ScrubbingOptionServiceType": item.setScrubbingOptionServiceType(value); break;
                case "ScrubbingOptionStart": item.setScrubbingOptionStart(value); break;
                case "ScrubbingOptionEnd": item.setScrubbingOptionEnd(value); break;
                case "ScrubbingOptionSpriteResolution": item.setScrubbingOptionSpriteResolution(value); break;
                case "ScrubbingOptionSpriteColums": item.setScrubbingOptionSpriteColums(value); break;
                case "ScrubbingOptionSpriteLines": item.setScrubbingOptionSpriteLines(value); break;
                case "ScrubbingOptionSpriteInterval": item.setScrubbingOptionSpriteInterval(value); break;
                // A value such as "true" or "false" is handled the same way as
                // DrmUseVOSecurityGateway above.
                case "MarlinProtected": item.setMarlinProtected(value.equals("true")); break;
                case "FastStartup": item.setFastStartup(value.equals("true")); break;
                case "LocalServerDemo": item.setLocalServerDemo(value.equals("true")); break;
                case "ForceMSSUpdateManifest": item.setForceMSSUpdateManifest(value.equals("true")); break;
                case "enableAbrSensitivity": item.setAbrSensitivityValue(value); break;
                // A non-numeric value throws NumberFormatException, which propagates out of
                // readMediaItemFromXMLDesc and fails the whole description.
                case "LiveLatency": item.setLiveLatencyValue(Integer.parseInt(value.trim())); break;
                case "dbFaasOffline": item.setDbFaasOffline(value); break;
                case "HttpAuthUsername": item.setHttpAuthUsername(value); break;
                case "HttpAuthPassword": item.setHttpAuthPassword(value); break;
                case "HttpCustomHeader": item.setHttpCustomHeader(value); break;
                // Relative paths are joined to certFolderPath, for example folder "/data/certs"
                // and "ca.pem" give "/data/certs/ca.pem".
                case "SSLCACertFilePath": item.setSSLCACertFilePath(resolvePath(certFolderPath, value)); break;
                case "SSLCACertFileType": item.setSSLCACertFileType(value); break;
                case "SSLClientCertFilePath": item.setSSLClientCertFilePath(resolvePath(certFolderPath, value)); break;
                case "SSLClientCertFileType": item.setSSLClientCertFileType(value); break;
                case "SSLClientKeyFilePath": item.setSSLClientKeyFilePath(resolvePath(certFolderPath, value)); break;
                case "SSLClientKeyFileType": item.setSSLClientKeyFileType(value); break;
                // For example "800000, 1200000" gives {800000, 1200000}.
                case "hls_zerolag_bitrates": item.setStreamBitrates(parseBitrates(value)); break;
                case "ext_thumbnailzip_url": item.setThumbnailsZipUrl(value); break;
                case "CCastAlternateURL": item.setChromeCastAlternateUrl(value); break;
                case "CCastAlternateDrmAgentType": item.setChromeCastAlternateDrmAgentType(value); break;
                case "CCastAlternateDrmLicenserUrl": item.setChromeCastAlternateDrmLicenserUrl(value); break;
                case "CCastAlternateDrmCustomData": item.setChromeCastAlternateDrmCustomData(value); break;
                case "CCastAlternateDrmCookie": item.setChromeCastAlternateDrmCookie(value); break;
                // Unknown tags are logged and ignored, so a description with extra settings still
                // loads.
                default:
                    Log.i(TAG, "parseMediaItemFromXMLElement - stream parameter not supported: " + parameter.getNodeName());
                    break;
            }
        }
        // Only the absence of both uri and URL gives null; an empty uri element sets an empty
        // string and the item is kept.
        if (item.mediaUri == null) {
            return null;
        }
        return item;
    }

    private static String getNameOrDefault(Element element, String defaultName) {
        // The DOM returns an empty string for a missing attribute, so a missing name and an empty
        // name both fall back to the default.
        String name = element.getAttribute(NAME_TAG);
        return name.isEmpty() ? defaultName : name;
    }

    private static String resolvePath(String folder, String path) {
        // A null folder or an absolute path leaves the path unchanged.
        if (folder == null || new File(path).isAbsolute()) {
            return path;
        }
        return new File(folder, path).getPath();
    }

    /** "800000,1200000" gives {800000, 1200000} */
    private static int[] parseBitrates(String list) {
        // Trailing empty pieces are dropped by split, so "800000," gives one entry, but ",800000"
        // gives an empty first entry.
        String[] values = list.split(",");
        int[] bitrates = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // An empty or non-numeric entry throws NumberFormatException to the caller.
            bitrates[i] = Integer.parseInt(values[i].trim());
        }
        return bitrates;
    }
}
