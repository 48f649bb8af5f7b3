/*
 * Reads the config.xml asset once into a process-wide singleton and turns each stream entry into a
 * StreamingMediaItem. On its first call, getInstance creates the instance and runs readAppConfig.
 * readAppConfig parses the file with DOM and passes the first voplayer element to
 * readEmbeddedStreams, which walks the children of the first embedded_streams element. For each
 * stream element it collects the text of known child elements and, when a uri is present, copies
 * them onto a new item added to embeddedStreams. Parser and I/O failures clear validConfig, which
 * callers can check alongside getEmbeddedStreams.
 */
package com.telvanex.voplayerdemo;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppConfig {
    private final String TAG = "AppConfig";
    /**
     * Starts true and is cleared only by the three exception types caught in readAppConfig, so a
     * file with no stream section still counts as valid.
     */
    private boolean validConfig = true;
    private static final String VOPLAYER_TAG = "voplayer";
    private static final String EMBEDDED_STREAMS_TAG = "embedded_streams";
    private static final String STREAM_TAG = "stream";
    private static final String URI_KEY = "uri";
    private static final String NAME_TAG = "name";
    private static final String VMX_BOOTADDRESS = "BootAddress";
    private static final String VMX_COMPANYNAME = "CompanyName";
    private static final String SECONDARY_CONTENT_URI = "SecondaryContentUri";

    /**
     * Set by the first getInstance call and kept for the life of the process.
     */
    private static AppConfig instance = null;

    /**
     * Filled in file order by readEmbeddedStreams and returned as the same object by
     * getEmbeddedStreams.
     */
    private List<StreamingMediaItem> embeddedStreams = new ArrayList<StreamingMediaItem>();

    protected AppConfig() {

    }

    private void readAppConfig(Context context) {
        InputStream iStream = null;
        try {
            AssetManager amanager = context.getResources().getAssets();
            // ACCESS_BUFFER asks the asset manager for a stream suited to reading the whole small
            // file at once.
            iStream = amanager.open("config.xml", AssetManager.ACCESS_BUFFER);
        }
        catch (IOException e) {
            // A missing file is only logged here; the stream stays null and the parse below still
            // runs.
            Log.w(TAG, "Warning: no configuration file in assets");
        }
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(iStream);

            //optional, but recommended
            doc.getDocumentElement().normalize();

            // Only the first voplayer element is used; any later ones are ignored.
            Element voplayerElement = (Element) doc.getElementsByTagName(VOPLAYER_TAG).item(0);
            readEmbeddedStreams(voplayerElement, context);

        }
        catch (ParserConfigurationException pce) {
            validConfig = false;
            pce.printStackTrace();
        }
        catch (SAXException saxe) {
            validConfig = false;
            saxe.printStackTrace();
        }
        catch (IOException ioe) {
            validConfig = false;
            ioe.printStackTrace();
        }
    }

    /**
     * getChildNodes returns text nodes as well as elements, so both loops filter by node name.
     * Values are kept as raw text, with no trimming or conversion.
     */
    private void readEmbeddedStreams(Element voplayerElement, Context context) {
        // Only the first embedded_streams element is read; without one the method returns and the
        // list stays empty.
        Element embeddedElement = (Element)voplayerElement.getElementsByTagName(EMBEDDED_STREAMS_TAG).item(0);
        if (embeddedElement == null) {
            Log.i(TAG, "no embedded streams section found");
            return;
        }
        NodeList embeddedStreams = embeddedElement.getChildNodes();
        if (embeddedStreams == null) {
            Log.i(TAG, "no embedded streams found");
            return;
        }
        // All collected values are reset for each child node, so a parameter missing from one
        // stream never carries over the previous stream's value.
        for (int i = 0; i < embeddedStreams.getLength(); i++) {
            String storedUri = null;
            String storedVmxBootAddress = null;
            String storedVmxCompanyName = null;
            String storedSecondaryContentUri = null;
            String storedDrmAgentType = null;
            String storedDrmPersonalizationURL = null;
            String storedDrmPersonalizationAppVersion = null;
            String storedDrmPersonalizationCustomData = null;
            String storedDrmLicenseAcquisitionURL = null;
            String storedDrmLicenseAcquisitionURLParameters = null;
            String storedDrmLicenseAcquisitionCustomData = null;
            String storedDrmLicenseAcquisitionCookie = null;
            String storedVastUrl = null;
            boolean storedDrmUseVOSecurityGateway = false;
            String storedDrmContentIdentifier = null;
            String storedScrubbingOptionServer = null;
            String storedScrubbingOptionChannel = null;
            String storedScrubbingOptionAsset = null;
            String storedScrubbingOptionServiceType = null;
            String storedScrubbingOptionStart = null;
            String storedScrubbingOptionEnd = null;
            String storedScrubbingOptionSpriteResolution = null;
            String storedScrubbingOptionSpriteColums = null;
            String storedScrubbingOptionSpriteLines = null;
            String storedScrubbingOptionSpriteInterval = null;

            boolean stored360Content = false;
            Node streamNode = embeddedStreams.item(i);
            // Whitespace text between tags has the node name #text and is skipped here, along with
            // any element not named stream.
            if (streamNode.getNodeName().equals("stream")) {

                Element streamElement = (Element) streamNode;
                String storedName = streamElement.getAttribute(NAME_TAG);
                Log.i(TAG, "readEmbeddedStreams 1");
                NodeList streamParameters = streamElement.getChildNodes();
                // Extract the nodes below the stream tag
                for (int j = 0; j < streamParameters.getLength(); j++) {
                    Node streamParameterNode = streamParameters.item(j);
                    String nodeName = streamParameterNode.getNodeName();
                    Log.i(TAG,"readEmbeddedStreams nodeName = "+nodeName);
                    // Each child is matched by its exact, case-sensitive element name; when a name
                    // repeats inside one stream, the last occurrence wins.
                    if (nodeName.equals("uri")) {
                        storedUri = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals(VMX_BOOTADDRESS)) {
                        storedVmxBootAddress = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals(VMX_COMPANYNAME)) {
                        storedVmxCompanyName = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals(SECONDARY_CONTENT_URI)) {
                        storedSecondaryContentUri = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmAgentType")) {
                        storedDrmAgentType = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmPersonalizationUrl")) {
                        storedDrmPersonalizationURL = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmPersonalizationAppVersion")) {
                        storedDrmPersonalizationAppVersion = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmPersonalizationCustomData")) {
                        storedDrmPersonalizationCustomData = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmLicenseAcquisitionUrl")) {
                        storedDrmLicenseAcquisitionURL = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmLicenseAcquisitionUrlParameters")) {
                        storedDrmLicenseAcquisitionURLParameters = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmLicenseAcquisitionCustomData")) {
                        storedDrmLicenseAcquisitionCustomData = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmLicenseAcquisitionCookie")) {
                        storedDrmLicenseAcquisitionCookie = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("Flat360PlaybackSupport")) {
                        // Only the presence of this element matters and its text is not read, so
                        // even a text of false turns 360 playback on.
                        stored360Content = true;
                    }
                    else if (nodeName.equals("VastUrl")) {
                        storedVastUrl = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("SrubbingOptionServer")) {
                        storedScrubbingOptionServer = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionChannel")) {
                        storedScrubbingOptionChannel = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionAsset")) {
                        storedScrubbingOptionAsset = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionServiceType")) {
                        storedScrubbingOptionServiceType = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionStart")) {
                        storedScrubbingOptionStart = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionEnd")) {
                        storedScrubbingOptionEnd = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionSpriteResolution")) {
                        storedScrubbingOptionSpriteResolution = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionSpriteColums")) {
                        storedScrubbingOptionSpriteColums = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionSpriteLines")) {
                        storedScrubbingOptionSpriteLines = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("ScrubbingOptionSpriteInterval")) {
                        storedScrubbingOptionSpriteInterval = streamParameterNode.getTextContent();
                    }
                    else if (nodeName.equals("DrmUseVOSecurityGateway")) {
                        // Only the exact text true sets the flag; True, TRUE or a value with
                        // surrounding spaces leaves it false.
                        storedDrmUseVOSecurityGateway = streamParameterNode.getTextContent().equals("true");
                    }
                    else if (nodeName.equals("DrmContentIdentifier")) {
                        storedDrmContentIdentifier = streamParameterNode.getTextContent();
                    }
                    else {
                        // Whitespace text nodes also reach this branch; their getLocalName is
                        // null, so the log shows null.
                        Log.i(TAG, "readEmbeddedStreams - stream parameter not supported: " + streamParameterNode.getLocalName());
                    }
                }


                // A stream without a uri child is dropped without any log entry.
                if (storedName != null && storedUri != null) {
                    // The item's id is the MD5 hash of the name from Utils.getMD5Hash, so two
                    // streams with the same name get the same id.
                    StreamingMediaItem streamingMediaItem = new StreamingMediaItem(Utils.getMD5Hash(storedName),
                            storedUri, storedName,
                            true);
                    streamingMediaItem.setStoredName(storedName);
                    streamingMediaItem.setCompanyName(storedVmxCompanyName);
                    streamingMediaItem.setBootAddress(storedVmxBootAddress);
                    streamingMediaItem.setSecondaryContentUri(storedSecondaryContentUri);
                    streamingMediaItem.setDrmAgentType(storedDrmAgentType);
                    streamingMediaItem.setDrmPersonalizationUrl(storedDrmPersonalizationURL);
                    streamingMediaItem.setDrmPersonalizationAppVersion(storedDrmPersonalizationAppVersion);
                    streamingMediaItem.setDrmPersonalizationCustomData(storedDrmPersonalizationCustomData);
                    streamingMediaItem.setDRMLicenseAcquisitionUrl(storedDrmLicenseAcquisitionURL);
                    streamingMediaItem.setDRMLicenseAcquisitionUrlParameters(storedDrmLicenseAcquisitionURLParameters);
                    streamingMediaItem.setDRMLicenseAcquisitionCustomData(storedDrmLicenseAcquisitionCustomData);
                    streamingMediaItem.setDRMLicenseAcquisitionCookie(storedDrmLicenseAcquisitionCookie);
                    streamingMediaItem.set360Content(stored360Content);
                    // The scrubbing options, including columns, lines and interval, are passed on
                    // as the raw strings read from the file.
                    streamingMediaItem.setScrubbingOptionServer(storedScrubbingOptionServer);
                    streamingMediaItem.setScrubbingOptionChannel(storedScrubbingOptionChannel);
                    streamingMediaItem.setScrubbingOptionAsset(storedScrubbingOptionAsset);
                    streamingMediaItem.setScrubbingOptionServiceType(storedScrubbingOptionServiceType);
                    streamingMediaItem.setScrubbingOptionStart(storedScrubbingOptionStart);
                    streamingMediaItem.setScrubbingOptionEnd(storedScrubbingOptionEnd);
                    streamingMediaItem.setScrubbingOptionSpriteResolution(storedScrubbingOptionSpriteResolution);
                    streamingMediaItem.setScrubbingOptionSpriteColums(storedScrubbingOptionSpriteColums);
                    streamingMediaItem.setScrubbingOptionSpriteLines(storedScrubbingOptionSpriteLines);
                    streamingMediaItem.setScrubbingOptionSpriteInterval(storedScrubbingOptionSpriteInterval);
                    streamingMediaItem.setDrmUseVOSecurityGateway(storedDrmUseVOSecurityGateway);
                    streamingMediaItem.setDrmContentIdentifier(storedDrmContentIdentifier);

                    this.embeddedStreams.add(streamingMediaItem);
                }
            }
        }
    }

    /**
     * Method to return Singleton instance
     */
    public static AppConfig getInstance(Context context) {
        // The context is used only on the first call; later calls return the instance already
        // read, whatever context is passed.
        if (instance == null) {
            instance = new AppConfig();
            instance.readAppConfig(context);
        }
        return instance;
    }

    /**
     * Returns the internal list itself, so changes made through it are seen by every later caller.
     */
    public List<StreamingMediaItem> getEmbeddedStreams() {
        return embeddedStreams;
    }

    /**
     * Also true when the file had no stream section or no usable stream.
     */
    public boolean isConfigValid() {
        return validConfig;
    }
}
