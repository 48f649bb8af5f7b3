/*
 * Holds the settings of one HTTP streaming media item as plain fields with getters and setters.
 * These cover its HTTP authentication, SSL certificate files, DRM personalization and license
 * data, VAST and VMAP URLs, Chromecast alternates, scrubbing options and playback flags. The
 * constructor picks the media type from the embedded flag, and that type then drives both
 * compareTo and toString. compareTo orders embedded streams first, then playlists, then plain
 * streams. No setter checks or converts its argument, so each getter returns exactly the value
 * last stored, or the field's declared default if none was.
 */
package com.telvanex.voplayerdemo.mediamgt;

import java.io.Serializable;

public class StreamingMediaItem extends MediaItem implements Serializable {
    protected String mStoredName = null;
    /**
     * These flags all start false, so an item built only through the constructor is not
     * Marlin-protected, not fast-startup and not a local-server demo until the matching setter is
     * called.
     */
    protected boolean mbMarlinProtected = false;
    protected boolean mbFastStartup = false;
    protected boolean mbLocalServerDemo = false;
    protected String companyName = null;
    protected String bootAddress = null;
    protected String securedHLSParam3 = null;
    /**
     * VAST and VMAP URLs stay null unless set, so callers reading them must treat null as no URL
     * configured.
     */
    protected String mVastUrl = null;
    protected String mVmapUrl = null;
    protected String mSecondaryContentUri = null;
    /**
     * This field and dbFaasOffline have no initializer, so they start null like the explicit nulls
     * around them; both are kept as raw strings and any parsing is left to the reader.
     */
    protected String mAbrSensitivityValue;
    protected String dbFaasOffline;
    /**
     * Holds whatever array reference was passed to setStreamBitrates, not a copy, and stays null
     * until that setter runs.
     */
    protected int[] streamBitrates = null;
    /**
     * Private unlike its neighbours, so subclasses can reach it only through the overridden
     * getDescriptionFilePath and setDescriptionFilePath below.
     */
    private String descriptionFilePath;
    protected String thumbnailsZipUrl;
    /**
     * Two fields declared on one line; each has its own getter and setter, and either may be set
     * without the other.
     */
    protected String HttpAuthUsername, HttpAuthPassword;
    /**
     * The SSL settings come in path and type pairs for the CA certificate, client certificate and
     * client key; each of the six is set on its own and nothing here checks that a path has a
     * matching type.
     */
    protected String SSLCACertFilePath;
    protected String SSLCACertFileType;
    protected String SSLClientCertFilePath;
    protected String SSLClientCertFileType;
    protected String SSLClientKeyFilePath;
    protected String SSLClientKeyFileType;
    /**
     * All DRM settings default to null and are stored only as strings; the item holds them for
     * whoever sets up playback and does not interpret them.
     */
    protected String drmAgentType = null;
    protected String drmPersonalizationUrl = null;
    protected String drmPersonalizationAppVersion = null;
    protected String drmPersonalizationCustomData = null;
    protected String drmPersonalizationCustomerID = null;
    protected String drmLicenseAcquisitionUrl = null;
    protected String drmLicenseAcquisitionUrlParameters = null;
    protected String drmLicenseAcquisitionCustomData = null;
    protected String drmLicenseAcquisitionCookie = null;
    /**
     * A single string, so any number of headers must be packed into it by whoever sets it.
     */
    protected String HttpCustomHeader;    
    // Chromecast
    protected String chromeCastAlternateUrl = null;
    protected String chromeCastAlternateDrmAgentType = null;
    protected String chromeCastAlternateDrmLicenserUrl = null;
    protected String chromeCastAlternateDrmCustomData = null;
    protected String chromeCastAlternateDrmCookie = null;
    // Scrubbing
    protected String scrubbingOptionServer = null;
    protected String scrubbingOptionChannel = null;
    protected String scrubbingOptionAsset = null;
    protected String scrubbingOptionServiceType = null;
    protected String scrubbingOptionStart = null;
    protected String scrubbingOptionEnd = null;
    protected String scrubbingOptionSpriteResolution = null;
    protected String scrubbingOptionSpriteColums = null;
    protected String scrubbingOptionSpriteLines = null;
    protected String scrubbingOptionSpriteInterval = null;
    /**
     * Starts at -1, so getLiveLatencyValue returns -1 for any item whose value was never set.
     */
    protected int mLiveLatencyValue = -1;
    protected boolean mbForceMSSUpdateManifest = false;
    protected boolean m360Content = false;

    /**
     * Starts false; it is read through useVOSecurityGateway and written through
     * setDrmUseVOSecurityGateway, whose names differ.
     */
    protected boolean drmUseVOSecurityGateway = false;
    protected String drmContentIdentifier = null;

    /**
     * Passes id, URI and name up to MediaItem, then sets mediaType, which compareTo and toString
     * both depend on.
     */
    public StreamingMediaItem(String mediaId, String mediaUri, String displayName, boolean embedded) {
        super(mediaId, mediaUri, displayName);
        // The embedded flag is kept only as the media type: HTTP_STREAMING_MEDIA_EBD when true,
        // HTTP_STREAMING_MEDIA when false.
        if (embedded)
            mediaType = MediaType.HTTP_STREAMING_MEDIA_EBD;
        else
            mediaType = MediaType.HTTP_STREAMING_MEDIA;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBootAddress() {
        return this.bootAddress;
    }

    public void setBootAddress(String bootAddress) {
        this.bootAddress = bootAddress;
    }

    public String getSecondaryContentUri() {
        return this.mSecondaryContentUri;
    }

    public void setSecondaryContentUri(String SecondaryContentUri) {
        this.mSecondaryContentUri = SecondaryContentUri;
    }
    
    public boolean getMarlinProtected() {
        return this.mbMarlinProtected;
    }

    public void setMarlinProtected(boolean mbProtected) {
        this.mbMarlinProtected = mbProtected;
    }

    public String getStoredName() {
        return this.mStoredName;
    }

    public void setStoredName(String StoredName) {
        this.mStoredName = StoredName;
    }

    public String getVastUrl() {
        return this.mVastUrl;
    }

    public void setVastUrl(String vastUrl) {
        this.mVastUrl = vastUrl;
    }

    public String getVmapUrl() {
        return this.mVmapUrl;
    }

    public void setVmapUrl(String vmapUrl) {
        this.mVmapUrl = vmapUrl;
    }

    public boolean getFastStartup() {
        return this.mbFastStartup;
    }

    public void setFastStartup(boolean mbFastStartup) {
        this.mbFastStartup = mbFastStartup;
    }

    public boolean getLocalServerDemo() {
        return this.mbLocalServerDemo;
    }

    public void setLocalServerDemo(boolean mbLocalServerDemo) {
        this.mbLocalServerDemo = mbLocalServerDemo;
    }

    public String getAbrSensitivityValue() {
        return this.mAbrSensitivityValue;
    }

    public void setAbrSensitivityValue(String abrSensitivityValue) {
        this.mAbrSensitivityValue = abrSensitivityValue;
    }

    /**
     * Returns -1 when setLiveLatencyValue was never called.
     */
    public int getLiveLatencyValue() {
        return this.mLiveLatencyValue;
    }

    public void setLiveLatencyValue(int liveLatencyValue) {
        this.mLiveLatencyValue = liveLatencyValue;
    }

    public boolean isForceMSSUpdateManifest() {
        return this.mbForceMSSUpdateManifest;
    }

    public void setForceMSSUpdateManifest(boolean bforceMSSUpdateManifest) {
        this.mbForceMSSUpdateManifest = bforceMSSUpdateManifest;
    }
    
    public String getDbFaasOffline() {
        return this.dbFaasOffline;
    }

    public void setDbFaasOffline(String dbFaasOffline) {
        this.dbFaasOffline = dbFaasOffline;
    }

    /**
     * Overrides the MediaItem accessor pair but reads and writes this class's own private field.
     */
    @Override
    public String getDescriptionFilePath() {
        return this.descriptionFilePath;
    }

    @Override
    public void setDescriptionFilePath(String descriptionFilePath) {
        this.descriptionFilePath = descriptionFilePath;
    }

    public void setHttpAuthUsername(String HttpAuthUsername) {
        this.HttpAuthUsername = HttpAuthUsername;
    }
    public String getHttpAuthUsername() {
        return this.HttpAuthUsername;
    }
    public void setHttpAuthPassword(String HttpAuthPassword) {
        this.HttpAuthPassword = HttpAuthPassword;
    }
    public String getHttpAuthPassword() {
        return this.HttpAuthPassword;
    }
    public void setSSLCACertFilePath(String SSLCACertFilePath) {
        this.SSLCACertFilePath = SSLCACertFilePath;
    }
    public String getSSLCACertFilePath() {
        return this.SSLCACertFilePath;
    }
    public void setSSLCACertFileType(String SSLCACertFileType) {
        this.SSLCACertFileType = SSLCACertFileType;
    }
    public String getSSLCACertFileType() {
        return this.SSLCACertFileType;
    }
    public void setSSLClientCertFilePath(String SSLClientCertFilePath) {
        this.SSLClientCertFilePath = SSLClientCertFilePath;
    }
    public String getSSLClientCertFilePath() {
        return this.SSLClientCertFilePath;
    }
    public void setSSLClientCertFileType(String SSLClientCertFileType) {
        this.SSLClientCertFileType = SSLClientCertFileType;
    }
    public String getSSLClientCertFileType() {
        return this.SSLClientCertFileType;
    }
    public void setSSLClientKeyFilePath(String SSLClientKeyFilePath) {
        this.SSLClientKeyFilePath = SSLClientKeyFilePath;
    }
    public String getSSLClientKeyFilePath() {
        return this.SSLClientKeyFilePath;
    }
    public void setSSLClientKeyFileType(String SSLClientKeyFileType) {
        this.SSLClientKeyFileType = SSLClientKeyFileType;
    }
    public String getSSLClientKeyFileType() {
        return this.SSLClientKeyFileType;
    }

    public void setHttpCustomHeader(String HttpCustomHeader) {
        this.HttpCustomHeader = HttpCustomHeader;
    }
    public String getHttpCustomHeader() {
        return this.HttpCustomHeader;
    }
    
    /**
     * Returns the stored array itself, so writing into it changes the item's bitrates.
     */
    public int[] getStreamBitrates() {
        return streamBitrates;
    }

    /**
     * Keeps the caller's array reference; later changes by the caller show through
     * getStreamBitrates.
     */
    public void setStreamBitrates(int [] streamBitrates) {
        this.streamBitrates = streamBitrates;
    }

    public String getThumbnailsZipUrl() {
        return this.thumbnailsZipUrl;
    }

    public void setThumbnailsZipUrl(String remoteThumbnailsZipUrl) {
        this.thumbnailsZipUrl = remoteThumbnailsZipUrl;
    }
    
    public String getDRMLicenseAcquisitionUrl() {
        return this.drmLicenseAcquisitionUrl;
    }
    public void setDRMLicenseAcquisitionUrl(String DRMLicenseAcquisitionUrl) {
        this.drmLicenseAcquisitionUrl = DRMLicenseAcquisitionUrl;
    }
    public String getDRMLicenseAcquisitionUrlParameters() {
        return this.drmLicenseAcquisitionUrlParameters;
    }
    public void setDRMLicenseAcquisitionUrlParameters(String DRMLicenseAcquisitionUrlParameters) {
        this.drmLicenseAcquisitionUrlParameters = DRMLicenseAcquisitionUrlParameters;
    }
    public String getDRMLicenseAcquisitionCustomData() {
        return this.drmLicenseAcquisitionCustomData;
    }
    public void setDRMLicenseAcquisitionCustomData(String DRMLicenseAcquisitionCustomData) {
        this.drmLicenseAcquisitionCustomData = DRMLicenseAcquisitionCustomData;
    }
    public String getDRMLicenseAcquisitionCookie() {
        return this.drmLicenseAcquisitionCookie;
    }
    public void setDRMLicenseAcquisitionCookie(String DRMLicenseAcquisitionCookie) {
        this.drmLicenseAcquisitionCookie = DRMLicenseAcquisitionCookie;
    }
    public String getDrmAgentType() {
        return this.drmAgentType;
    }
    public void setDrmAgentType(String mDrmAgentType) {
        this.drmAgentType = mDrmAgentType;
    }
    public String getDrmPersonalizationUrl() {
        return this.drmPersonalizationUrl;
    }
    public void setDrmPersonalizationUrl(String mDrmPersonalizationUrl) {
        this.drmPersonalizationUrl = mDrmPersonalizationUrl;
    }
    public String getDrmPersonalizationAppVersion() {
        return this.drmPersonalizationAppVersion;
    }
    public void setDrmPersonalizationAppVersion(String mDrmPersonalizationAppVersion) {
        this.drmPersonalizationAppVersion = mDrmPersonalizationAppVersion;
    }
    public String getDrmPersonalizationCustomData() {
        return this.drmPersonalizationCustomData;
    }
    public void setDrmPersonalizationCustomData(String mDrmPersonalizationCustomData) {
        this.drmPersonalizationCustomData = mDrmPersonalizationCustomData;
    }
    public String getDrmPersonalizationCustomerID() {
        return this.drmPersonalizationCustomerID;
    }
    public void setDrmPersonalizationCustomerID(String mDrmPersonalizationCustomerID) {
        this.drmPersonalizationCustomerID = mDrmPersonalizationCustomerID;
    }
    
    // Chromecast
    public void setChromeCastAlternateUrl(String mChromeCastAlternateUrl) {
        this.chromeCastAlternateUrl = mChromeCastAlternateUrl;
    }
    public String getChromeCastAlternateUrl() {
        return this.chromeCastAlternateUrl;
    }
    public void setChromeCastAlternateDrmAgentType(String mChromeCastAlternateDrmAgentType) {
        this.chromeCastAlternateDrmAgentType = mChromeCastAlternateDrmAgentType;
    }
    public String getChromeCastAlternateDrmAgentType() {
        return this.chromeCastAlternateDrmAgentType;
    }
    public void setChromeCastAlternateDrmLicenserUrl(String mChromeCastAlternateDrmLicenserUrl) {
        this.chromeCastAlternateDrmLicenserUrl = mChromeCastAlternateDrmLicenserUrl;
    }
    public String getChromeCastAlternateDrmLicenserUrl() {
        return this.chromeCastAlternateDrmLicenserUrl;
    }
    public void setChromeCastAlternateDrmCustomData(String mChromeCastAlternateDrmCustomData) {
        this.chromeCastAlternateDrmCustomData = mChromeCastAlternateDrmCustomData;
    }
    public String getChromeCastAlternateDrmCustomData() {
        return this.chromeCastAlternateDrmCustomData;
    }
    public void setChromeCastAlternateDrmCookie(String mChromeCastAlternateDrmCookie) {
        this.chromeCastAlternateDrmCookie = mChromeCastAlternateDrmCookie;
    }
    public String getChromeCastAlternateDrmCookie() {
        return this.chromeCastAlternateDrmCookie;
    }

    // Scrubbing
    public void setScrubbingOptionServer(String mServer) {
        this.scrubbingOptionServer = mServer;
    }
    public String getScrubbingOptionServer() {
        return this.scrubbingOptionServer;
    }
    public void setScrubbingOptionChannel(String mChannel) {
        this.scrubbingOptionChannel = mChannel;
    }
    public String getScrubbingOptionChannel() {
        return this.scrubbingOptionChannel;
    }
    public void setScrubbingOptionAsset(String mAsset) {
        this.scrubbingOptionAsset = mAsset;
    }
    public String getScrubbingOptionAsset() {
        return this.scrubbingOptionAsset;
    }
    public void setScrubbingOptionServiceType(String mServiceType) {
        this.scrubbingOptionServiceType = mServiceType;
    }
    public String getScrubbingOptionServiceType() {
        return this.scrubbingOptionServiceType;
    }
    public void setScrubbingOptionStart(String mStart) {
        this.scrubbingOptionStart = mStart;
    }
    public String getScrubbingOptionStart() {
        return this.scrubbingOptionStart;
    }
    public void setScrubbingOptionEnd(String mEnd) {
        this.scrubbingOptionEnd = mEnd;
    }
    public String getScrubbingOptionEnd() {
        return this.scrubbingOptionEnd;
    }
    public void setScrubbingOptionSpriteResolution(String mSpriteResolution) {
        this.scrubbingOptionSpriteResolution = mSpriteResolution;
    }
    public String getScrubbingOptionSpriteResolution() {
        return this.scrubbingOptionSpriteResolution;
    }
    public void setScrubbingOptionSpriteColums(String mSpriteColums) {
        this.scrubbingOptionSpriteColums = mSpriteColums;
    }
    public String getScrubbingOptionSpriteColums() {
        return this.scrubbingOptionSpriteColums;
    }
    public void setScrubbingOptionSpriteLines(String mscrubbingOptionSpriteLines) {
        this.scrubbingOptionSpriteLines = mscrubbingOptionSpriteLines;
    }
    public String getScrubbingOptionSpriteLines() {
        return this.scrubbingOptionSpriteLines;
    }
    public void setScrubbingOptionSpriteInterval(String mscrubbingOptionSpriteInterval) {
        this.scrubbingOptionSpriteInterval = mscrubbingOptionSpriteInterval;
    }
    public String getScrubbingOptionSpriteInterval() {
        return this.scrubbingOptionSpriteInterval;
    }

    public boolean get360Content() {
        return this.m360Content;
    }

    public void set360Content(boolean b360Content) {
        this.m360Content = b360Content;
    }

    /**
     * Orders embedded streams first, then playlists, then plain streams, and places this item
     * after any other media type. Within the same type, items are ordered by display name ignoring
     * case, so both display names must be non-null when they are compared.
     */
    @Override
    public int compareTo(MediaItem other) {
        // The case is chosen from the other item's type, and each branch then checks whether this
        // item is embedded.
        switch (other.mediaType) {
            case HTTP_STREAMING_MEDIA:
                // An embedded item always sorts before a plain one, whatever the names: embedded
                // "zeta" against plain "alpha" returns -1.
                if (MediaType.HTTP_STREAMING_MEDIA_EBD == this.mediaType) {
                    return -1;
                }
                //for the same type of MediaItemType we compare the name
                return this.displayName.compareToIgnoreCase(other.displayName);
            // Against an embedded item, a plain item returns 1 and sorts after it; two embedded
            // items fall back to the name comparison.
            case HTTP_STREAMING_MEDIA_EBD:
                if (MediaType.HTTP_STREAMING_MEDIA_EBD == this.mediaType) {
                    return this.displayName.compareToIgnoreCase(other.displayName);
                } else {
                    return 1;
                }
            // Playlists sit between the two streaming types: an embedded item returns -1 and sorts
            // before the playlist, a plain item returns 1 and sorts after it.
            case MEDIA_PLAYLIST:
                if (MediaType.HTTP_STREAMING_MEDIA_EBD == this.mediaType) {
                    return -1;
                } else {
                    return 1;
                }
            // Any other media type sorts before this item.
            default:
                return 1;
        }
    }

    /**
     * Prints only the URI and whether the item is embedded, for example "StreamingMediaItem: [Uri:
     * <uri>, Emb: true, ...]". The credentials, DRM data and every other field are left out of the
     * string.
     */
    @Override
    public String toString() {
        return new StringBuilder("StreamingMediaItem: [Uri: ")
                        .append(this.mediaUri)
                        .append(", Emb: ")
                        .append(mediaType == MediaType.HTTP_STREAMING_MEDIA_EBD)
                        .append(", ...]")
                        .toString();
    }
    
    /**
     * Getter for drmUseVOSecurityGateway; it returns false until the setter below stores true.
     */
    public boolean useVOSecurityGateway() {
        return this.drmUseVOSecurityGateway;
    }
    public void setDrmUseVOSecurityGateway(boolean storedDrmUseVOSecurityGateway) {
        this.drmUseVOSecurityGateway = storedDrmUseVOSecurityGateway;
    }
    public String getDrmContentIdentifier() {
        return this.drmContentIdentifier;
    }
    public void setDrmContentIdentifier(String storedDrmContentIdentifier) {
        this.drmContentIdentifier = storedDrmContentIdentifier; 
    }
}
