package com.telvanex.voplayerdemo.activities;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.common.VOUtils;
import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.adapters.BasicStringAdapter;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;
import com.telvanex.voplayerdemo.utils.LVID3MetadataParser;
import java.util.TimerTask;

/**
 * @class PlayerActivity.java
 * @short Activity for VoPlayerDemo player screen. Instantiates the VOPlayer, sets a surface for video
 *                 output, forwards the player commands and notifications.
 */
public class PlayerActivity extends AppCompatActivity implements
        View.OnClickListener /// To handle buttons click events
        , VOPlayer.OnInfoListener                           /// To catch player event
        , VOPlayer.OnPreparedListener                       /// To catch prepared state
        , VOPlayer.OnSeekCompleteListener                   /// To catch end of seek request
        , VOPlayer.OnCompletionListener                     /// To catch end of playback
        , VOPlayer.OnVideoSizeChangedListener               /// To catch video size change information
        , VOPlayer.OnBufferingUpdateListener                /// To update the buffering level
        , VOPlayer.OnDownloadUpdateListener                 /// To update PGDL download progress
        , VOPlayer.OnErrorListener                          //   to be notified of errors
        , SeekBar.OnSeekBarChangeListener                   /// To control the seekbar slider
        , SurfaceHolder.Callback
        , SliderPopup.OnSliderPopupDismissListener          /// To handle dismiss event on slider popup
        , SliderPopup.OnSliderPopupUpdateListener           /// To read the cursor value change on slider popup
        , SliderPopup.OnSliderButtonClickListener           /// To handle end slider popup on button click
        , QuickAction.OnActionItemClickListener
        , DownloaderWrapper.OnInfoListener
        , Animation.AnimationListener
        , View.OnTouchListener
{

    /// Timer to update the progress bar (seek bar) periodically
    private class ProgressUpdateCDT extends CountDownTimer
    {
        public ProgressUpdateCDT(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        /**
         * This also runs when cancelProgressTimer calls it by hand, and it refreshes the control
         * buttons as well as the progress.
         */
        @Override
        public void onFinish()
        {
            internalUpdateProgress(); /// Progress value update
            updateMediaControls();   /// UI buttons indication update
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            /// Update the seekbar progress and elapsed time indicator
            internalUpdateProgress();
        }
    }

    private class ABRGraphUpdateTimer extends CountDownTimer
    {

        public ABRGraphUpdateTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long l) {updateABRGraph();}

        @Override public void onFinish() {updateABRGraph();}
    }

    /// Stream type of the opened media
    private enum StreamType {
        LOCAL_FILE,             // Local Mp4, Mp3, ...
        HTTPSTR_UNKNOWN,        // Any other HTTP stream fitting none of type below
        HTTPSTR_VOD,            // Http Vod Stream
        HTTPSTR_LIVE,           // Http Live Stream
        HTTPSTR_EVENT,          // Http Event Stream
        HTTP_PGDL,              // HTTP Progressive Download stream

        UNKNOWN                 //  No media or wrong media type
    }

    /* Define graphic Component */

    private Button mSkipAdBtn = null;           /// Button to skip vast ad

    private SeekBar mSeekbar = null;            /// Playback Progress indication
    private TextView mElapsedTimeTxt = null;    /// Playback time indication

    private ProgressUpdateCDT mProgressUpdateTimer = null;  /// Progress bar update Timer
    private ABRGraphUpdateTimer abrGraphUpdateTimer;

    private VOSurfaceView mDisplaySurface = null;       /// Surface used as output for the media player

    private VOPlayer mMediaPlayer = null;               /// VOPlayer
    private Uri mMediaUri = null;                       /// Media URI
    private StreamType mMediaType = StreamType.UNKNOWN; /// Type of opened media (file, stream)

    private boolean mbBufferingIndicationEnabled = true;    /// used to avoid buffering indication during seek
    /**
     * A value of -1, or any value that is zero or below, leaves this side unbounded.
     */
    private int mJumpAllowedRangeStartTime = -1;            /// Time (expressed in ms) below which any jump is forbidden
    private int mJumpAllowedRangeEndTime = -1;              /// Time (expressed in ms) beyond which any jump is forbidden
    private boolean mbSetAdSeeToAllowed = false;            /// if false, the seek bar is disabled while an ad is playing

    private int mDrmType = 0;
    private ImageView mDrmUIImg = null;
    private ImageView mDrmSeparatorUIImg = null;
    private boolean mbMarlinProtected = false;

    /**
     * This is in milliseconds and is also used as the live edge when computing the remaining and
     * relative times.
     */
    private int mSeekableRangeLength = 0;         /// Keep a local copy of seekable range length for Live stream. Expressed in milliseconds
    private boolean mLiveSeekingEnabled = false;  /// Option to enable seek during Live stream
    private boolean mbIsScrubbingAvailable = false; /// real-time seeking availability
    private boolean mbIsScrubbingAvailableCache = false;
    private String mCurrentMediaId = null;          /// id of the current media, used as key in the media db
    private boolean isAndroidTV = false;            /// true if running on Android TV

    private boolean seekingInAndroidTV = false;     /// value used to handle seeking in  Android TV player

    /// block of data used by :  ID3 support
    private TextView mId3TextView = null;
    private ImageView mId3ImageView = null;
    private LinearLayout mId3Layout = null;
    private Button mId3MetadataBtn = null;


    /// block of data used by : Multiple Audio Tracks
    private String mCurrentAudioTrackName = null;      // string containing the name of the currently playing audio track
    String[] mAudioTrackNameList = null;     /// list of audio track names

    // Auto hide controls task
    private AutoHideControlsTask mAutoHideTask = null;

    /// QuickAction dialog
    private QuickAction mQuickAction = null;



    /**
     * Timer task linked to auto hide controls : posts to the Handler because the timer runs on a thread
     * different from the UI thread
     */
    private class AutoHideControlsTask extends TimerTask
    {
        @Override
        public void run()
        {
            // If no handler has been set, this hide is skipped.
            if(mAsyncHandler != null) {
                /// run hideControls
                mAsyncHandler.post(new AutoHideRunnable());
            }
        }
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId)
    {
        // Action ids do not map directly to popup arguments: 10 opens 6 and 12 opens 5. The odd
        // ids from 5 to 13 all reset both the subtitle file and the subtitle track.
        switch (actionId) {
        case 0:    /// handling subtitle settings
            this.displaySubtitleListAlert();
            break;
        case 1:    /// remove subtitle file
            this.setSubtitleFile(null);

            break;
        case 3:    /// handling subtitle track
            this.displaySubtitleTrackPopup();
            break;
        case 4:
            this.displaySubtracksPopup(2);
            break;
        case 6:
            this.displaySubtracksPopup(3);
            break;
        case 8:
            this.displaySubtracksPopup(4);
            break;
        case 10:
            this.displaySubtracksPopup(6);
            break;
        case 12:
            this.displaySubtracksPopup(5);
            break;
        case 5:
        case 7:
        case 9:
        case 11:
        case 13: /// reset subtitle file and track
            this.setSubtitleFile(null);
            this.setSubtitleTrack(null,0);
            break;
        default:
            break;
        }

        // The popup is dismissed for every id, including unhandled ones.
        mQuickAction.dismiss();

    }
    /**
     * resetID3Views : clear all content related to ID3 display
     */
    private void resetID3Views(){
        mId3TextView.setText(null);
        mId3TextView.setVisibility(View.GONE);

        mId3ImageView.setImageBitmap(null);
        mId3ImageView.setVisibility(View.GONE);
    }
    /**
     * handleID3Metadata : parse and updateUI according to ID3 parsed content
     */
    private void handleID3Metadata() {
        LVID3MetadataParser id3Parser = new LVID3MetadataParser();

        // On a parse failure the views keep whatever they showed before.
        boolean success = id3Parser.parse(mMediaPlayer.getHttpStreamingMetadataId3());

        if (!success) {
            Log.e("PlayerActivity", "handleID3Metadata parsing error!!");
            return;
        }

        String ConcatenatedText = getID3ConcatenatedText(id3Parser);

        mId3TextView.setTextColor(Color.WHITE);

        if (ConcatenatedText != null) {
            // Text starting with "type:dvbs" is hidden. When there is text, the image view is left
            // unchanged.
            if(ConcatenatedText.startsWith("type:dvbs"))
            {
                mId3TextView.setVisibility(View.GONE);
            } else {
                mId3TextView.setText(ConcatenatedText);
                mId3TextView.setVisibility(View.VISIBLE);
            }
        } else {
            mId3TextView.setVisibility(View.GONE);

            // The picture is shown only when no text fields were found.
            mId3ImageView.setImageBitmap(id3Parser.getEmbeddedPicture());

            if (id3Parser.getEmbeddedPicture() != null) {
                mId3ImageView.setVisibility(View.VISIBLE);
            } else {
                mId3ImageView.setVisibility(View.GONE);
            }
        }
    }




    /// Joins the available ID3 text fields with "/" (null if none)
    private String getID3ConcatenatedText(LVID3MetadataParser id3Parser){
        // This stays null when none of the five fields is present.
        String concatenatedText = null;
        String concatSeparator = "/";

        if (id3Parser.getArtist() != null) {
            concatenatedText = id3Parser.getArtist() + concatSeparator;
        }

        if (id3Parser.getTitle() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getTitle() + concatSeparator;
        }

        if (id3Parser.getTextInfo() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getTextInfo() + concatSeparator;
        }

        if (id3Parser.getPrivOwnerIdentifier() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getPrivOwnerIdentifier() + concatSeparator;
        }

        if (id3Parser.getGeobSubtitle() != null) {
            concatenatedText = (concatenatedText != null ? concatenatedText : "") +
                    id3Parser.getGeobSubtitle() + concatSeparator;
        }

        if (concatenatedText != null) {
            // Each appended field ends with the separator, so removing one separator length trims
            // only the trailing "/". For example, artist "A" and title "T" give "A/T/", which
            // becomes "A/T".
            concatenatedText = concatenatedText.substring(0, concatenatedText.length() - concatSeparator.length());
        }
        return concatenatedText;
    }
    /**
     * toggleId3MetadataRetrieval : used to toggle ON / OFF the ID3 TAG retrieval
     */
    private void toggleId3MetadataRetrieval()
    {
        // The button label holds the current state. The off label means retrieval is disabled, so
        // a click turns it on.
        if(mId3MetadataBtn.getText().toString().compareTo(getString(R.string.metadata_id3_off)) == 0)
        {
            setId3MetadataRetrieval(true);
        }
        else
        {
            setId3MetadataRetrieval(false);
        }
    }

    private void setId3MetadataRetrieval(boolean enabled)
    {
        // Without a player, neither the retrieval setting nor the views change.
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setHttpStreamingMetadataId3Enabled(enabled);

            if (enabled) {
                mId3Layout.setVisibility(View.VISIBLE);
                mId3MetadataBtn.setText(R.string.metadata_id3_on);
            } else {
                mId3Layout.setVisibility(View.GONE);

                mId3TextView.setVisibility(View.GONE);
                mId3ImageView.setVisibility(View.GONE);

                mId3TextView.setText(null);
                mId3ImageView.setImageBitmap(null);

                mId3MetadataBtn.setText(R.string.metadata_id3_off);
            }
            // Subtitles are cleared in both cases.
            mDisplaySurface.clearAllSubtitles();
        }
    }
    /**
     * getAudioTracks : return the list recovered from API
     * @return the audio tracks of the player, or null if there is no player
     */
    private VOAudioTrack[] getAudioTracks()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.getAudioTracks();
        else
            return null;
    }
    /**
     * displayAudioTracksListAlert : display a dialog listing the available audio tracks
     */
    private void displayAudioTracksListAlert()
    {
        VOAudioTrack [] tracks = getAudioTracks();

        // Clearing the names first means that when no tracks are found, a later index-based
        // selection shows the toast instead of using stale names.
        mAudioTrackNameList = null;

        if (null != tracks && tracks.length > 0)
        {
            String[] trackNameList = new String[tracks.length];
            // If no track reports being selected, the first one is highlighted. If several do, the
            // last one wins.
            int selectedIndex = 0;
            int curIndex = 0;

            // The raw names are kept apart from the labels shown in the dialog, because tracks are
            // selected by their plain name. For example, a displayed label might be "English - en
            // *".
            mAudioTrackNameList = new String[tracks.length];

            for (VOAudioTrack track : tracks)
            {
                mAudioTrackNameList[curIndex] = track.getName();
                trackNameList[curIndex] = track.getName();
                Log.d("PlayerActivity", "displayAudioTracksListAlert track: " + trackNameList[curIndex]);

                if (track.getLanguage() != null)
                    trackNameList[curIndex] += " - " + track.getLanguage();
                if (track.IsDefault())
                    trackNameList[curIndex] += " *";
                if (track.IsSelected())
                    selectedIndex = curIndex;

                curIndex ++;
            }
            /// mark the currently selected track
            BasicStringAdapter Adapter = new BasicStringAdapter(getApplicationContext(),
                    R.layout.list_basic_item,
                    trackNameList);
            Adapter.setSelectedItem(selectedIndex);

            this.createAndShowCustomListDialog(1,R.string.title_select_audio,Adapter);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No audio track option", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * setAudioTrack : change Audio track according to index in track list
     * @param indexInTrackList: zero to n-1 position in the audio track name list
     */
    private void setAudioTrack(int indexInTrackList)
    {
        Log.d("PlayerActivity", "setAudioTrack: "+indexInTrackList);

        // indexInTrackList must lie between 0 and length-1 of the list built by
        // displayAudioTracksListAlert. Otherwise the array access throws.
        if(mAudioTrackNameList != null && mAudioTrackNameList.length > 0)
        {
            setAudioTrack(mAudioTrackNameList[indexInTrackList]);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Invalid language",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * setAudioTrack : set the track with given name
     * @param name : name of the audio track
     */
    private void setAudioTrack(String name)
    {
        Log.d("PlayerActivity", "setAudioTrack: "+name);

        // The name is recorded before the player call, so a repeated request for the same name
        // does nothing, even when the player was absent or threw.
        if(mCurrentAudioTrackName == null || !mCurrentAudioTrackName.equals(name)) {
            mCurrentAudioTrackName = name;

            if (mMediaPlayer != null) {
                try {
                    /// set new selected track and save it in DB
                    mMediaPlayer.setAudioTrack(name);

                    MediaMetaInfoDB infoDB = MediaMetaInfoDB.getInstance(getApplicationContext());

                    /// associate the track with the current media
                    infoDB.setAssociatedAudioTrackForMedia(mCurrentMediaId, mCurrentAudioTrackName);

                } catch (UnsupportedOperationException e)
                { e.printStackTrace(); }
            }
        }

    }

    private void handleDRMInfoEvent(int extra)
    {
        if (3004 == extra) {
            setNotification(true, "Personalization ongoing...");
        } else if (3005 == extra) {
            setNotification(true, "Opening");
        } else if (3001 == extra) {
            setNotification(true, "License acquisition ongoing...");
        } else if (3002 == extra) {
            setNotification(true, "Opening");
        } else {
            // Values not listed above are only logged, and the notification stays unchanged.
            Log.w("PlayerActivity", "handleDRMInfoEvent - unknown extra value: " + extra);
        }
    }

    private void setDRMType()
    {
        // Values outside 1 to 3 keep the previous image resource.
        switch (mDrmType)
        {
            case 1:
                mDrmUIImg.setImageResource(R.drawable.secured_httpstr_flag);
                break;
            case 2:
                mDrmUIImg.setImageResource(R.drawable.lock_closed_flag);
                break;
            case 3:
                mDrmUIImg.setImageResource(R.drawable.lock_open_flag);
                break;
            default:
                break;
        }
        // Only 0 hides the flag and its separator. Any other value, even an unhandled one, shows
        // them.
        if (mDrmType == 0)
        {
            mDrmUIImg.setVisibility(View.GONE);
            mDrmSeparatorUIImg.setVisibility(View.GONE);
        }
        else
        {
            mDrmUIImg.setVisibility(View.VISIBLE);
            mDrmSeparatorUIImg.setVisibility(View.VISIBLE);
        }
    }

    private void setMarlinDecryptorEnabled(boolean bEnabled)
    {
        // The flag is stored even when there is no player yet.
        mbMarlinProtected = bEnabled;

        if(mMediaPlayer != null)
        {

            try
            {
                // The second argument is true only when the media URI contains "content-access".
                // mMediaUri must be set whenever a player exists.
                mMediaPlayer.getAgentMarlin().setDecryptor(bEnabled, mMediaUri.toString().contains("content-access"));
            }
            catch (UnsupportedOperationException e)
            {
                Log.v("PlayerActivity", "Marlin not supported");
            }
        }
    }

    private void handleVastInfoEvent(int extra)
    {
        if(11001 == extra)
        {
            // The seekbar is disabled only when seeking during ads is not allowed. The end-of-ad
            // branch re-enables it in every case.
            if (!mbSetAdSeeToAllowed) {
                // disable the progress bar
                mSeekbar.setSecondaryProgress(0);
                mSeekbar.setEnabled(false);
            }

            // disable real-time seeking
            mbIsScrubbingAvailableCache = mbIsScrubbingAvailable;
            mbIsScrubbingAvailable = false;

            Toast.makeText(getApplicationContext(), getText(R.string.ad_playing_advertisment), Toast.LENGTH_SHORT).show();
        }
        else if(11002 == extra)
        {
            mSkipAdBtn.setEnabled(false);
            mSkipAdBtn.setVisibility(View.GONE);

            // re-enable real time seeking
            mbIsScrubbingAvailable = mbIsScrubbingAvailableCache;

            // re-enable the progress bar
            mSeekbar.setSecondaryProgress(0);
            mSeekbar.setEnabled(true);
            Toast.makeText(getApplicationContext(), getText(R.string.ad_playing_primary_content), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleVastSkippableEvent(int extra)
    {
        Log.i("PlayerActivity", "Ad skippable in " + extra + "second(s).");

        mSkipAdBtn.setVisibility(View.VISIBLE);

        // extra is the number of seconds left before skipping is allowed. For example, 5 shows
        // "You can skip ad\n in 5 seconds" on a disabled button.
        if (extra == 0) {/// if 0 ==> the ad can be skipped now

            mSkipAdBtn.setEnabled(true);
            mSkipAdBtn.setText(null);   /// remove the text... at this point the button is ready
        }
        else
        {
            mSkipAdBtn.setEnabled(false);

            String messageSkipable = "You can skip ad\n in "+extra+" seconds";
            mSkipAdBtn.setText(messageSkipable);
        }
    }
    /**
     * Implementation of the seekbar callbacks defined by OnSeekBarChangeListener
     */

    /**
     * Callback on SeekBar progress change : update elapsed (played) time indicator and seek
     * @param seekBar
     * @param progress  progress value in media timeline
     * @param fromUser indicates if change is user initiated
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {

            // On Android TV the first user-driven change pauses playback and stops the periodic
            // progress refresh, so timer ticks do not move the cursor during the seek.
            if (isAndroidTV && !seekingInAndroidTV) {
                seekingInAndroidTV = true;
                Log.e("PlayerActivity", "first progress found, pause player");
                internalPause();
                cancelProgressTimer();
            }
            if (mElapsedTimeTxt != null) {
                if (StreamType.HTTPSTR_LIVE == mMediaType) {
                    // Live streams show the time left to the live edge. For example, a range of
                    // 60000 and progress of 45000 gives "-" followed by the text for 15000 ms.
                    String str = "-" + VOUtils.convertTimeToText(mSeekableRangeLength - progress); /// display remaining time
                    mElapsedTimeTxt.setText(str);
                } else {
                    mElapsedTimeTxt.setText(VOUtils.convertTimeToText(progress));
                }
            }

            /// Call seek here for real time seeking, only inside the authorized range
            if (0 < mJumpAllowedRangeStartTime && progress < mJumpAllowedRangeStartTime
                    ||
                    0 < mJumpAllowedRangeEndTime && progress > mJumpAllowedRangeEndTime)
            {
                Log.w("PlayerActivity", "Trying to jump outside authorized range");
            }
            else
            {
                seekTo(progress, false);

            }
        }
    }
    /**
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("PlayerActivity", "onStartTrackingTouch");

        // This is set back to true in applySeekToAtEndOfSeekAction when the drag ends.
        mbBufferingIndicationEnabled = false;  /// this is to avoid buffering animation during fast seek

        /// cancel auto hide timer while interaction is ongoing
        if (mAutoHideTask != null) {
            mAutoHideTask.cancel();
            mAutoHideTask = null;
        }
    }
    /**
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        applySeekToAtEndOfSeekAction();

    }

    /**
     * Applies the final seek at the end of a seek bar interaction
     */
    private void applySeekToAtEndOfSeekAction() {
        int position = mSeekbar.getProgress();
        Log.d("PlayerActivity", "internalStopTracking: " + position);

        mbBufferingIndicationEnabled = true;

        startAutoHideTimer();

        // This is the same allowed-range rule as in onProgressChanged, applied to the final cursor
        // position.
        if (0 < mJumpAllowedRangeStartTime && position < mJumpAllowedRangeStartTime
                ||
                0 < mJumpAllowedRangeEndTime && position > mJumpAllowedRangeEndTime) {
            Log.w("PlayerActivity", "Trying to jump outside authorized range");
        } else {
            seekTo(position, true);
        }
    }

    /**
     * Update the playback cursor, live button and playback time from the current player position
     */
    private void internalUpdateProgress()
    {
        if (mMediaPlayer != null)
        {
            int currentPosition = mMediaPlayer.getCurrentPosition();

            // A live stream without live seeking enabled takes the else branch, so it shows the
            // absolute position and hides the live button.
            if (StreamType.HTTPSTR_LIVE == mMediaType && mLiveSeekingEnabled)
            {
                setPlaybackCursorPosition(currentPosition);
                setLiveBtnVisible(true);
                // This value is zero or negative behind the live edge. For example, a position of
                // 45000 in a 60000 ms range gives -15000.
                setPlaybackTime(currentPosition - mSeekableRangeLength); /// time relative to live edge
            }
            else
            {
                setPlaybackCursorPosition(currentPosition);
                setLiveBtnVisible(false);
                setPlaybackTime(currentPosition);
            }
        }
    }

    private void setMaxPlaybackCursorProgressValue(int maxCursorValue)
    {
        mSeekbar.setMax(maxCursorValue);
    }

    private void setProgressBarDrawable(Drawable d)
    {
        mSeekbar.setProgressDrawable(d);
    }

    private void setSeekBarVisibility(boolean visible)
    {
        if (visible)
            mSeekbar.setVisibility(View.VISIBLE);
        else
            mSeekbar.setVisibility(View.GONE);
    }

    /// Start the ABR graph refresh, every 2 seconds
    private void startABRGraphUpdateTimer()
    {
        if (abrGraphUpdateTimer == null)
        {
            // Long.MAX_VALUE keeps the ABR graph refreshing every 2000 ms until it is cancelled.
            // Only one timer runs at a time because of the null check.
            abrGraphUpdateTimer = new ABRGraphUpdateTimer(Long.MAX_VALUE, 2000L);
            abrGraphUpdateTimer.start();
        }
    }

    /// Stop the ABR graph refresh after a last update
    private void cancelABRGraphUpdateTimer()
    {
        if (abrGraphUpdateTimer != null)
        {
            // One final graph update is run by hand before the timer is cancelled and dropped.
            abrGraphUpdateTimer.onFinish();
            abrGraphUpdateTimer.cancel();
            abrGraphUpdateTimer = null;
        }
    }

    /// Start the progress refresh, every 500 ms
    private void startProgressTimer()
    {
        if (mProgressUpdateTimer == null)
        {
            // Long.MAX_VALUE as the duration keeps the timer ticking every 500 ms until
            // cancelProgressTimer runs. The null check stops a second timer from being started
            // over a running one.
            mProgressUpdateTimer = new ProgressUpdateCDT(Long.MAX_VALUE, 500L);
            mProgressUpdateTimer.start();
        }
    }

    /// Stop the progress refresh after a last update
    private void cancelProgressTimer()
    {
        if (mProgressUpdateTimer != null)
        {
            // onFinish is called by hand so the seekbar, time and control buttons get one last
            // refresh before the ticks stop. Nulling the field lets startProgressTimer create a
            // new timer later.
            mProgressUpdateTimer.onFinish();
            mProgressUpdateTimer.cancel();
            mProgressUpdateTimer = null;
        }
    }
}
