package com.telvanex.voplayerdemo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOFlat360Manager;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSecondaryContent;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.demo.VoDemo;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;

import java.io.IOException;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
    VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener, VOPlayer.OnCompletionListener,
    VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener,
    VOPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener,
    SurfaceHolder.Callback, SliderPopup.OnSliderPopupDismissListener, SliderPopup.OnSliderPopupUpdateListener,
    SliderPopup.OnSliderButtonClickListener, QuickAction.OnActionItemClickListener, DownloaderWrapper.OnInfoListener,
    Animation.AnimationListener, View.OnTouchListener
{
    private SeekBar mSeekbar = null;
    private VOSurfaceView mDisplaySurface = null;
    private TextView mAbrStreamingCurrentThroughPutBR = null;
    private LinearLayout mOverlayInfosLayout = null;

    private VOPlayer mMediaPlayer = null;

    private boolean mSurfaceCreated = false;
    private Uri mMediaUri = null;
    private String mStoredName = null;
    private boolean mbShowPlayerInfo = false;
    private boolean mbSetAdSeeToAllowed = false;

    private String mSubtitleTrackName = null;
    private int mSubtitleTrackType = 0;
    private String mCustomSubtitleCSSStyling = null;

    private String mCurrentAudioTrackName = null;
    private boolean mbPlatformAudioDecodingEnabled = false;

    // DRM parameters
    private int mDrmType = 0;
    private String mVmxBootAddress = null;
    private String mVmxCompanyName = null;
    private boolean mbMarlinProtected = false;

    // DRM personalization parameters
    private String mDrmPersonalizationUrl = null;
    private String mDrmPersonalizationAppVersion = null;
    private String mDrmPersonalizationCustomData = null;
    private String mDrmPersonalizationCustomerID = null;

    // DRM license acquisition parameters
    private String mDrmLicenseAcquisitionUrl = null;
    private String mDrmLicenseAcquisitionUrlParameters = null;
    private String mDrmLicenseAcquisitionCustomData = null;
    private String mDrmLicenseAcquisitionCookie = null;
    private String mDrmAgentType = null;
    private String mDrmContentIdentifier = null;
    private boolean mDrmUseVOSecurityGateway = false;

    // HTTP parameters
    private String mHttpAuthUsername = null;
    private String mHttpAuthPassword = null;
    private String mSSLCACertFilePath = null;
    /**
     * A type of -1 means no file type was configured; the same applies to the client certificate
     * and key types.
     */
    private int    mSSLCACertFileType = -1;
    private String mSSLClientCertFilePath = null;
    private int    mSSLClientCertFileType = -1;
    private String mSSLClientKeyFilePath = null;
    private int    mSSLClientKeyFileType = -1;
    private String mHttpCustomHeader = null;
    private String mProxyUrl = null;
    private int mProxyPort = 0;
    /**
     * Only values above 0 cause the proxy port and URL to be applied.
     */
    private int mProxyType = 0;
    private int mCustomNetworkMode = 0;

    // HTTP adaptive parameters
    private int mMinABRStreamingBitrate = -1;
    private int mMaxABRStreamingBitrate = -1;
    private int mTypicalABRStreamingBitrate = -1;
    private boolean mForceEventPlaylist = false;
    private boolean mbInEventMode = false;

    // Ad parameters
    private String mVastUrl = null;
    private String mVmapUrl = null;
    private String mSecondaryContentUri = null;

    // local server
    private boolean mStreamFromLocalServer = false;

    // 360 content
    private VOFlat360Manager mFlat360Manager = null;
    private boolean mb360Content = false;

    // chromecast alternate url parameters
    private String mCastAlternateUrl = null;
    private String mCastAlternateDrmAgentType = null;
    private String mCastAlternateDrmLicenserUrl = null;
    private String mCastAlternateDrmCustomData = null;
    private String mCastAlternateDrmCookie = null;

    private int mMediaListSize = 0;
    private int[] mZeroLagBitrates = null;
    /**
     * Index into mZeroLagBitrates; it must be valid whenever mZeroLagBitrates is non-null and no
     * sensitivity value is set.
     */
    private int mCurrentZeroLagBitrate = -1;
    private String mAbrStreamingSensitivityValue = null;

    // demo mode
    private VoDemo mDemoMode = null;

    // cast feature
    private SessionManager mSessionManager = null;
    /**
     * A single final callback instance is used, so every registration in preparePlayback() hands
     * the same object to the remote media client.
     */
    private final RemoteMediaClient.Callback mRemoteMediaClient = new RemoteMediaClientImpl();

    /**
     * Configures the player from this activity's fields and starts asynchronous preparation. It
     * returns early, without preparing, if the surface or player is missing or the DRM agent does
     * not match the build.
     */
    private void preparePlayback()
    {
        // Precondition: playback can only be prepared once the surface exists and the player has
        // been created. Otherwise nothing is configured.
        if (false == mSurfaceCreated)
        {
            Log.e("PlayerActivity", "preparePlayback - error, the surface does not exists");
            return;
        }

        if (null == mMediaPlayer)
        {
            Log.e("PlayerActivity", "playerSetup - error, the player does not exists");
            return;
        }

        // Stays empty if the SDK version cannot be read. The "vmx_" checks below then behave as
        // for a non-vmx build.
        String currentVersion = "";
        try
        {
            currentVersion = VOPlayer.getSdkVersion(getApplicationContext());
        }
        catch (VOException e)
        {
            e.printStackTrace();
        }

        Context appContext = getApplicationContext();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Boolean bSurfaceSecure = sharedPrefs.getBoolean("surfaceSecure", true);
        // The surface is only ever switched to non-secure here. With the preference absent or
        // true, the surface keeps its own setting.
        if(false == bSurfaceSecure)
            mDisplaySurface.setSecure(false);

        // mMediaUri must be non-null; it is dereferenced without a check.
        setMediaName(mMediaUri.getLastPathSegment());

        String mediaScheme = mMediaUri.getScheme();
        boolean dataConnectionAvailable = true;
        if (null != mediaScheme)
        {
            // Only remote http(s) sources are checked, not ones served by the local server. A
            // missing connection only warns; preparation continues.
            if(mediaScheme.startsWith("http") && false == mStreamFromLocalServer)
            {
                dataConnectionAvailable = isDataConnectionAvailable();

                if (false == dataConnectionAvailable)
                {
                    Log.w("PlayerActivity", "start - No data connection available !!");
                    Toast.makeText(getApplicationContext(),
                            "Warning, no data connection available.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Event mode is reset for each new preparation.
        mbInEventMode = false;

        // Listeners are registered before prepareAsync() so that prepared, error and info events
        // for this source reach this activity.
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnDownloadUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        try
        {
            // Configure cast when a cast session manager is available
            if (mSessionManager != null)
            {
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                // A fixed placeholder title is used when no stored name exists, so the cast
                // receiver always gets a title.
                if (mStoredName != null)
                {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, mStoredName);
                }
                else
                {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, "my content title");
                }

                // icon displayed on the cast receiver
                movieMetadata.addImage(new WebImage(Uri.parse("https://images.example/cast/logo.png")));

                // configure the media player for chromecast
                mMediaPlayer.setCastContext(CastContext.getSharedInstance(this));
                mMediaPlayer.setCastChannelName(getString(R.string.custom_receiver_channel_urn));
                mMediaPlayer.setCastMetadata(movieMetadata);

                // register callback cast events if supported
                if(mSessionManager != null &&
                        (mSessionManager.getCurrentCastSession() != null &&
                                mSessionManager.getCurrentCastSession().getRemoteMediaClient() != null))
                {
                    mSessionManager.getCurrentCastSession().getRemoteMediaClient().registerCallback(mRemoteMediaClient);
                }

                // Only Widevine and PlayReady are mapped for the cast receiver. Any other agent
                // name is logged and sent as DRM_TYPE_UNKNOWN.
                DrmAgent.EDrmType castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
                if(mCastAlternateDrmAgentType != null)
                {
                    if(mCastAlternateDrmAgentType.equals("DrmAgentTypeWidevine"))
                    {
                        castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_WIDEVINE;
                    }
                    else if(mCastAlternateDrmAgentType.equals("DrmAgentTypePlayready"))
                    {
                        castAlternateDrmAgentType = DrmAgent.EDrmType.DRM_TYPE_PLAYREADY;
                    }
                    else
                    {
                        Log.w("PlayerActivity", "DRM Agent Type " + mCastAlternateDrmAgentType + " not supported by chromecast");
                    }
                }

                mMediaPlayer.setChromeCastAlternateParameters(mCastAlternateUrl,
                                                              mCastAlternateDrmLicenserUrl,
                                                              castAlternateDrmAgentType,
                                                              mCastAlternateDrmCookie == null ? null : mCastAlternateDrmCookie.split(";"),
                                                              mCastAlternateDrmCustomData);
            }

            mMediaPlayer.setProxyType(mProxyType);

            // Proxy port and URL are only applied when a proxy type above 0 is chosen.
            if(mProxyType > 0)
            {
                mMediaPlayer.setProxyPort(mProxyPort);
                mMediaPlayer.setProxyUrl(mProxyUrl);
            }

            // set allowSeekIntoAds option
            mMediaPlayer.setAdSeekToAllowed(mbSetAdSeeToAllowed);

            // set usePlatformAudioDecoder option
            mMediaPlayer.setPlatformAudioDecodingEnabled(mbPlatformAudioDecodingEnabled);

            setMarlinDecryptorEnabled(mbMarlinProtected);

            if(null != mDrmAgentType)
            {
                // A build whose SDK version string contains "vmx_" cannot play PlayReady or VoDrm
                // content, so preparation stops here. The listeners are already set, but no data
                // source is set and prepareAsync() is never called. If the version lookup failed,
                // currentVersion stays empty and this check never triggers.
                if (currentVersion.contains("vmx_") &&
                        (mDrmAgentType.equals("DrmAgentTypePlayready") ||
                                mDrmAgentType.equals("DrmAgentTypeVoDrm")))
                {
                    Log.w("PlayerActivity", "Wrong file format for the player");
                    Toast.makeText(getApplicationContext(), "Wrong file format for the player", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(mDrmAgentType.equals("DrmAgentTypePlayready"))
                {
                    try
                    {
                        // With VERSION_1 agents, personalization uses the bundled asset folder,
                        // and the personalization URL, app version, customer ID and custom data
                        // fields are ignored.
                        if (VOPlayer.getDRMAgentVersion() == VOPlayer.DRMAgentVersion.VERSION_1)
                        {
                            mMediaPlayer.getAgentPlayready().setPersonalizationURL("file:///android_asset/PlayReady/");
                        }
                        else
                        {
                            if(null != mDrmPersonalizationUrl)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationURL(mDrmPersonalizationUrl);
                            }
                            else
                            {
                                // With no personalization URL configured, a local debug
                                // personalization URL is used instead.
                                mMediaPlayer.getAgentPlayready().setPersonalizationURL("debug://localpersonalization");
                            }

                            if (null != mDrmPersonalizationAppVersion)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationAppVersion(mDrmPersonalizationAppVersion);
                            }
                            if (null != mDrmPersonalizationCustomerID)
                            {
                                mMediaPlayer.getAgentPlayready().setPersonalizationCustomerIdentifier(mDrmPersonalizationCustomerID);
                            }
                            // Custom data is passed even when null, unlike the app version and
                            // customer ID above, which are only set when present.
                            mMediaPlayer.getAgentPlayready().setPersonalizationCustomData(mDrmPersonalizationCustomData);
                        }
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                        mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCustomData(mDrmLicenseAcquisitionCustomData);
                        if (null != mDrmLicenseAcquisitionCookie)
                        {
                            mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                        }
                        else
                        {
                            mMediaPlayer.getAgentPlayready().setLicenseAcquisitionCookies(null);
                        }
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
                else if(mDrmAgentType.equals("DrmAgentTypeWidevine"))
                {
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                    // Widevine licenses are always requested as persistent here, whatever the
                    // other settings.
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionType(VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT);

                    // The cookie is only set when present; a null cookie leaves any earlier
                    // Widevine cookie setting untouched.
                    if (null != mDrmLicenseAcquisitionCookie)
                    {
                        mMediaPlayer.getAgentWidevine().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                    }

                    try
                    {
                        mMediaPlayer.getAgentWidevine().setContentIdentifier(mDrmContentIdentifier);
                        mMediaPlayer.getAgentWidevine().useVOSecurityGateway(mDrmUseVOSecurityGateway);
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
                else if(mDrmAgentType.equals("DrmAgentTypeVoDrm"))
                {
                    try
                    {
                        mMediaPlayer.getAgentVodrm().setPersonalizationURL(mDrmPersonalizationUrl);
                        mMediaPlayer.getAgentVodrm().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                        mMediaPlayer.getAgentVodrm().setLicenseAcquisitionURLParameters(mDrmLicenseAcquisitionUrlParameters);
                        if(null != mDrmLicenseAcquisitionCookie)
                        {
                            mMediaPlayer.getAgentVodrm().setLicenseAcquisitionCookies(new String[]{mDrmLicenseAcquisitionCookie});
                        }
                    }
                    catch (VOException e)
                    {
                        Log.e("PlayerActivity", "exception during DRM parameters set" + e.getStatus().toString());
                    }
                }
            }
            else if(mVmxBootAddress != null && mVmxCompanyName != null)
            {
                // The Verimatrix path needs a "vmx_" build. If the version lookup failed, the
                // empty version string also ends preparation here.
                if (false == currentVersion.contains("vmx_"))
                {
                    Log.w("PlayerActivity", "Wrong file format for the player");
                    Toast.makeText(getApplicationContext(), "Wrong file format for the player", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    if (mMediaPlayer.getAgentVerimatrix() != null)
                    {
                        Log.v("PlayerActivity", "set verimatrix parameters:" + mVmxBootAddress + ", " + mVmxCompanyName);
                        if (null != mVmxBootAddress)
                            mMediaPlayer.getAgentVerimatrix().setBootAddress(mVmxBootAddress);

                        if (null != mVmxCompanyName)
                            mMediaPlayer.getAgentVerimatrix().setCompanyName(mVmxCompanyName);
                    }
                    mDrmType = 1;
                    setDRMType();
                }
            }

            // HTTP authentication is only set when both username and password are present.
            if (mHttpAuthUsername != null && mHttpAuthPassword != null)
            {
                mMediaPlayer.setHttpAuthentication(mHttpAuthUsername, mHttpAuthPassword);
            }

            // A file type of -1 means the type was never configured. The CA certificate is skipped
            // unless both path and type are set.
            if (null != mSSLCACertFilePath &&
                -1 != mSSLCACertFileType)
            {
                mMediaPlayer.setSSLCACert(mSSLCACertFilePath, mSSLCACertFileType);
            }

            // A client certificate is applied only when its key is also fully specified. Any
            // missing one of the four values skips it.
            if (null != mSSLClientCertFilePath &&
                    -1 != mSSLClientCertFileType &&
                    null != mSSLClientKeyFilePath &&
                    -1 != mSSLClientKeyFileType)
            {
                mMediaPlayer.setSSLClientCert(mSSLClientCertFilePath, mSSLClientCertFileType, mSSLClientKeyFilePath, mSSLClientKeyFileType);
            }

            if (null != mHttpCustomHeader)
                mMediaPlayer.setHttpCustomHeader(mHttpCustomHeader);

            try
            {
                mMediaPlayer.setHttpStreamingEventPlaylistEnabled(mForceEventPlaylist);

                // Bitrate settings are stored divided by 1000 and scaled up on the way to the
                // player: 2500 becomes 2500000. A value of -1 means no limit was configured.
                if(-1 != mMaxABRStreamingBitrate)
                    mMediaPlayer.setHttpStreamingMaximumBitrate(mMaxABRStreamingBitrate * 1000);

                if(-1 != mMinABRStreamingBitrate)
                    mMediaPlayer.setHttpStreamingMinimumBitrate(mMinABRStreamingBitrate * 1000);

                // The typical bitrate is always sent, so it must be computed first.
                computeABRStreamingTypicalBitrate();
                mMediaPlayer.setHttpStreamingTypicalBitrate(mTypicalABRStreamingBitrate * 1000);

                if (mCurrentAudioTrackName != null)
                {
                    Log.d("PlayerActivity", "preparePlayerForPlayback - audio track: " + mCurrentAudioTrackName);
                    mMediaPlayer.setAudioTrack(mCurrentAudioTrackName);
                }

                // Only subtitle track types 3, 6 and 5 are selected before preparation; other
                // types are not applied here.
                if (3 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if (6 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if (5 == mSubtitleTrackType && null != mSubtitleTrackName)
                {
                    mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
                }

                if(null != mVastUrl)
                {
                    // Each ad request has its own handler, so a failing VAST request does not
                    // prevent the VMAP request.
                    try
                    {
                        Log.d("PlayerActivity", "preparePlayerForPlayback - set Vast url " + mVastUrl);
                        mMediaPlayer.adSetRequest(mVastUrl, VOPlayer.AdRequestType.AD_REQUEST_VAST_URI);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if(null != mVmapUrl)
                {
                    try
                    {
                        Log.d("PlayerActivity", "preparePlayerForPlayback - set Vmap url " + mVmapUrl);
                        mMediaPlayer.adSetRequest(mVmapUrl, VOPlayer.AdRequestType.AD_REQUEST_VMAP_URI);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if(null != mSecondaryContentUri)
                {
                    Log.d("PlayerActivity", "preparePlayerForPlayback - add secondary content " + mSecondaryContentUri);
                    VOSecondaryContent preRollAdvertisement = new VOSecondaryContent(mSecondaryContentUri, 0, false);
                    mMediaPlayer.addSecondaryContent(preRollAdvertisement);
                }

                mMediaPlayer.setVideoExperienceBenchmarkEnabled(true);

                // An explicit sensitivity takes precedence over the zero-lag list. A sensitivity
                // other than "LOW" or "HIGH" leaves mCustomNetworkMode at its previous value.
                if(null != mAbrStreamingSensitivityValue)
                {
                    if (mAbrStreamingSensitivityValue.equals("LOW"))
                    {
                        mCustomNetworkMode = 1;
                    }
                    else if (mAbrStreamingSensitivityValue.equals("HIGH"))
                    {
                        mCustomNetworkMode = 2;
                    }
                }
                else if (null != mZeroLagBitrates)
                {
                    mCustomNetworkMode = 3;

                    mOverlayInfosLayout.setVisibility(View.VISIBLE);
                    // Zero-lag mode pins the adaptive range to 50 either side of the chosen
                    // bitrate: for 800 the limits become 750 and 850. mCurrentZeroLagBitrate must
                    // be a valid index into mZeroLagBitrates by this point.
                    setHttpBitratesLimits((mZeroLagBitrates[mCurrentZeroLagBitrate] - 50), (mZeroLagBitrates[mCurrentZeroLagBitrate] + 50));
                }

                mMediaPlayer.setDebugOption(VOPlayer.DebugOption.DBG_OPT_SHOW_PLAYER_INFO, mbShowPlayerInfo);

                setPlayerCustomModes();
            }
            catch (IllegalStateException ise)
            {
                Log.w("PlayerActivity", "preparePlayerForPlayback, state exception: " + ise.getMessage());
            }
            catch (UnsupportedOperationException uoe)
            {
                Log.w("PlayerActivity", "preparePlayerForPlayback, state exception: " + uoe.getMessage());
            }

            // The video view and data source are set after all stream options above, so the source
            // is opened with them in place.
            mMediaPlayer.setVideoView(mDisplaySurface);
            mMediaPlayer.setDataSource(getApplicationContext(), mMediaUri);

            // set 360 content status
            mFlat360Manager.setEnabled(mb360Content);

            // Video view clearing on reset is only enabled when there is a media list with at
            // least one item.
            if(mMediaListSize > 0)
            {
                mMediaPlayer.setClearVideoViewAtReset(true);
            }
        }
        catch (IllegalArgumentException | IOException e)
        {
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        // Demo mode is prepared against the fully configured player, before preparation starts.
        if(null != mDemoMode)
        {
            mDemoMode.prepare(mMediaPlayer, mMediaUri, mSeekbar, mAbrStreamingCurrentThroughPutBR);
        }

        try
        {
            mMediaPlayer.setScreenOnWhilePlaying(true);

            // set custom CSS
            mDisplaySurface.setSubtitleCustomCSSStyling(mCustomSubtitleCSSStyling);

            // set notification
            setNotification(true, "Opening");

            // Asynchronous preparation is started last; completion arrives through onPrepared or
            // onError.
            mMediaPlayer.prepareAsync();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }
}
