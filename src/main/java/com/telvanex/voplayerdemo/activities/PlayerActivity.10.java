package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSubtitleTrack;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.adapters.SubtitleListAdapter;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.MediaTypeMapper;
import com.telvanex.voplayerdemo.quickaction.ActionItem;
import com.telvanex.voplayerdemo.quickaction.QuickAction;
import com.telvanex.voplayerdemo.quickaction.SliderPopup;

import java.io.IOException;
import java.util.List;

/**
 *
 * demo activity showing how to use the VOPlayer API
 */
public class PlayerActivity extends AppCompatActivity implements  View.OnClickListener, 
                                                                  VOPlayer.OnInfoListener,
                                                                  VOPlayer.OnPreparedListener,
                                                                  VOPlayer.OnSeekCompleteListener,
                                                                  VOPlayer.OnCompletionListener, 
                                                                  VOPlayer.OnVideoSizeChangedListener,
                                                                  VOPlayer.OnBufferingUpdateListener,
                                                                  VOPlayer.OnDownloadUpdateListener,
                                                                  VOPlayer.OnErrorListener,
                                                                  SeekBar.OnSeekBarChangeListener,
                                                                  SurfaceHolder.Callback,
                                                                  SliderPopup.OnSliderPopupDismissListener,
                                                                  SliderPopup.OnSliderPopupUpdateListener,
                                                                  SliderPopup.OnSliderButtonClickListener,
                                                                  QuickAction.OnActionItemClickListener,
                                                                  DownloaderWrapper.OnInfoListener,
                                                                  Animation.AnimationListener,
                                                                  View.OnTouchListener {

    private enum    StreamType { LOCAL_FILE       /**< Indicate that media source is a local file. */
                               , HTTPSTR_UNKNOWN  /**< Indicate that we can't guess if stream is a VOD or a Live. */
                               , HTTPSTR_VOD      /**< Indicate that stream is a VOD. */
                               , HTTPSTR_LIVE     /**< Indicate that stream is a LIVE. */
                               , HTTPSTR_EVENT    /**< Indicate that stream is a LIVE event. */
                               , HTTP_PGDL        /**< Indicate that stream is Progressive download. ( A subtype for a VOD stream. ) */
                               , UNKNOWN }; /**< A catch-all stream type == error */


	private Button   mSubtitleActionBtn = null;
	private TextView mMediaNameUIText = null;

	private VOPlayer mMediaPlayer = null;
	private Uri      mMediaUri = null;
	private StreamType mMediaType = StreamType.UNKNOWN;

	private double mResumePlaybackPosition = 0.0;
	
	private boolean mIsInErrorState = false;
	
	private long[] mPlaylistDuration; 
	private int    mCurrentStream = 0;
 	private boolean mbPreparedCBReceived = false;
 	
	private String mSubtitleFilePath = null;
	private String mSubtitleTrackName = null;
	private int mSubtitleTrackType = 0;
	private List<MediaItem> mSubtitleFilesList = null;
	private SubtitleListAdapter mSubtitlesListAdapter = null;
	private String mCurrentMediaId = null;
	private int    mMediaListSize = 0;
	
	long mTimeAtStart = 0;
	long mCurrentTime = 0; 

	private QuickAction mQuickAction = null;
	private Dialog      mListDialog = null;
	private int         mCurrentDialogType = -1;    //0 for subtitle list
	private ListAdapterListener mInternalDialogListListener = new ListAdapterListener();


	// Asks where to start an HTTP live-event stream, then starts playback. The dialog can't be
	// cancelled, so internalStart() runs only after one of the two choices.
	private void askForStartPositionForHTTPStrEvent()
	{
		final CharSequence[] posItems = {"Begin", "Live"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_start_pos);
		builder.setCancelable(false);
		builder.setItems(posItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();


			// "Begin" stores 1.0 as the resume position. "Live" leaves mResumePlaybackPosition as
			// it was.
			if ( item == 0 )
			{
				mResumePlaybackPosition = 1.0;
			}
			internalStart();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}



	// Moves to the next or previous playlist entry, treating the list as cyclic. It saves the
	// current duration first, then recycles or drops the player, then creates and prepares a new
	// one.
	private void switchChannel(boolean channelUp)
	{

		// An empty playlist only shows a toast. Player and index stay untouched.
		if ( mMediaListSize <= 0 )
		{
			Log.v("PlayerActivity", "switch channel will not be possible");
			Toast.makeText(getApplicationContext(), "Channel Switch not available for this media", Toast.LENGTH_SHORT).show();
			return;
		}

		//save duration of current one
		mPlaylistDuration[mCurrentStream] = mMediaPlayer.getDuration();
		// Cleared so the next prepared callback is seen as belonging to the new stream.
		mbPreparedCBReceived = false;
		// A player in error state is released instead of reset. mMediaPlayer stays null until
		// createMediaplayer() below.
		if ( mIsInErrorState == true )
		{
			Log.w("PlayerActivity", "switchChannel - player is is error state, we need to create a new one");
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		else
		{
			mMediaPlayer.reset();
		}

		//find the next index for mediaplayer; we can have Stream switch forwards or backwards, the list is seen as cyclic
		if ( channelUp )
		{
			// Wraps around at both ends. With 3 entries, going up from 2 gives 0, and going down
			// from 0 gives 2.
			if ( ++mCurrentStream >= mMediaListSize )
			{
				mCurrentStream = 0;
			}
		}
		else if ( --mCurrentStream < 0 )
		{
			mCurrentStream = mMediaListSize - 1;
		}

		updatePrivateValues(mCurrentStream);

		Log.d("PlayerActivity", "NEW URI : " + mMediaUri);
		Log.d("PlayerActivity", "Stream Type  : " + mMediaType);
		if ( StreamType.HTTPSTR_UNKNOWN == mMediaType )
		{
			// For streams of unknown kind, the resume offset is time elapsed since mTimeAtStart,
			// folded into this entry's saved duration. For example, 95000 ms elapsed with a 30000
			// ms duration resumes at 5000. A zero duration (never saved) skips the modulo, so a
			// long modulo by zero can't throw. Casting to int truncates the value before it is
			// stored as a double.
			mCurrentTime = System.currentTimeMillis();
			//we will try to resume at a similar offset as last one; so we have to adapt to current item list duration: (mCurrentTime - mTimeAtStart) % durationof this item in playlist
			if (mPlaylistDuration[mCurrentStream] != 0)
				mResumePlaybackPosition = (int)((mCurrentTime - mTimeAtStart) % mPlaylistDuration[mCurrentStream]);
			else
				mResumePlaybackPosition = (int)(mCurrentTime - mTimeAtStart);
		}
		setSeekBarVisibility(false);
		createMediaplayer();
		preparePlayback();
	}

	private void setMediaName(String strName)
	{
		mMediaNameUIText.setText(strName);

	}

	   // Replaces mListDialog on each call. mCurrentDialogType tells the shared item listener
	   // which list was clicked (0 means the subtitle file list).
	   private void createAndShowCustomListDialog(int dialogType, int resId, ListAdapter adapter)
	    {
		   // Creating the custom dialog
		   mListDialog = new Dialog(this, R.style.dialog_qp_fullscreen_notitle);
		   mListDialog.setContentView(R.layout.custom_list_dialog);
		   mListDialog.setCancelable(true);
		   // set the custom dialog components - title and list
		   TextView titleText = (TextView) mListDialog.findViewById(R.id.custom_dialog_title);
		   titleText.setText(resId);
		   ListView dialogList = (ListView) mListDialog.findViewById(R.id.custom_dialog_listview);
		   dialogList.setAdapter(adapter);
		   mCurrentDialogType = dialogType;
		   dialogList.setOnItemClickListener(mInternalDialogListListener);
		   mListDialog.setTitle(resId);
		   // now that the dialog is set up, it's time to show it
		   mListDialog.show();

	    }

	// Builds the subtitle popup from the stream type and the current selection. HTTPSTR_VOD
	// matches both blocks below, so it gets file selection and track selection.
	private void displaySubtitleQuickActionMenu()
		{
			mQuickAction = new QuickAction(this, 1);
			ActionItem subSelectItem;
			boolean bShowSubTracks = false;
			boolean bShowSubFiles = false;
			if ( mMediaType == StreamType.LOCAL_FILE
					|| mMediaType == StreamType.HTTP_PGDL
					|| mMediaType == StreamType.HTTPSTR_VOD)
			{
				subSelectItem = new ActionItem(0,getString(R.string.select_subtitle_action));
				subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
				subSelectItem.setSticky(true);
				mQuickAction.addActionItem(subSelectItem);
				bShowSubFiles = true;
			}

			if (mMediaType == PlayerActivity.StreamType.HTTPSTR_UNKNOWN
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_LIVE
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_VOD
					|| mMediaType == PlayerActivity.StreamType.HTTPSTR_EVENT )
			{
				subSelectItem = new ActionItem(4,getString(R.string.select_closedcaption_channel_action));
				subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
				subSelectItem.setSticky(true);
				mQuickAction.addActionItem(subSelectItem);

				// Each per-format track item is added only when the player reports at least one
				// track of that type. A null result means none.
				String availableTracks[] = getAvailableSubtitleTracks(3);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(6,getString(R.string.select_webvtt_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}
				availableTracks = getAvailableSubtitleTracks(6);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(10,getString(R.string.select_ttml_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}

				availableTracks = getAvailableSubtitleTracks(4);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(8,getString(R.string.select_smpte_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}
				availableTracks = getAvailableSubtitleTracks(5);
				if ( availableTracks != null ) {
					if ( availableTracks.length > 0 ) {
						subSelectItem = new ActionItem(12,getString(R.string.select_dvb_track_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}
				}


				bShowSubTracks = true;
			}

			String subtitleFile = mSubtitleFilePath;
			int subTrackType = mSubtitleTrackType;

			Log.v("PlayerActivity", "displaySubtitleQuickActionMenu subtitleFile="+subtitleFile + ", subTrackType="+subTrackType + ", bShowSubTracks=" + bShowSubTracks + ", bShowSubFiles=" + bShowSubFiles);

			// "Close" entries appear only when no external subtitle file is set. The one shown
			// matches the stored track type.
			if (subtitleFile == null)
			{
				if ( bShowSubTracks == true )
				{
					if ( 2 == subTrackType)
					{
						subSelectItem = new ActionItem(5,
								getString(R.string.close_closedcaption_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 3 == subTrackType)
					{
						subSelectItem = new ActionItem(7,
								getString(R.string.close_webvtt_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 6 == subTrackType)
					{
						subSelectItem = new ActionItem(11,
								getString(R.string.close_ttml_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 4 == subTrackType)
					{
						subSelectItem = new ActionItem(9,
								getString(R.string.close_smpte_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 5 == subTrackType)
					{
						subSelectItem = new ActionItem(9,
								getString(R.string.close_dvb_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
					}else if ( 1 == subTrackType)
					{
						subSelectItem = new ActionItem(1,
								getString(R.string.close_subtitle_action));
						subSelectItem.setIcon(getResources().getDrawable(R.drawable.remove_action_icon));
						subSelectItem.setSticky(true);
						mQuickAction.addActionItem(subSelectItem);
						String availableTracks[] = getAvailableSubtitleTracks(1);
						// A track picker for type-1 tracks appears only when there is more than
						// one track to choose from.
						if ( ( availableTracks != null ) && ( availableTracks.length > 1) )
						{
							subSelectItem = new ActionItem(3,getString(R.string.select_subtitle_track_action));
							subSelectItem.setIcon(getResources().getDrawable(R.drawable.list_action_icon));
							subSelectItem.setSticky(true);
							mQuickAction.addActionItem(subSelectItem);
						}
					}
				}
			}

			mQuickAction.setOnActionItemClickListener((QuickAction.OnActionItemClickListener)this);
			mQuickAction.show(mSubtitleActionBtn,0);
		}


	// Reapplies the stored subtitle file and track once the player is prepared. Failures are only
	// printed, and playback goes on without subtitles.
	private void setSubtitlesOnPrepared(){
		Log.d("PlayerActivity", "setSubtitlesOnPrepared " + mSubtitleFilePath);
		if (mSubtitleFilePath != null)
		{
			try
			{
				mMediaPlayer.openSubtitleFile(mSubtitleFilePath);
				mMediaPlayer.setSubtitleVisibility(true);
				// The track name is not reapplied for types 3 and 6.
				if ( (3 != mSubtitleTrackType) && (6 != mSubtitleTrackType)) {
					if (mSubtitleTrackName != null ) {
						mMediaPlayer.setSubtitleTrack(mSubtitleTrackName, mSubtitleTrackType);
					}
				}
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedOperationException e)
			{
				e.printStackTrace();
			}
		}

	}

	private void setSubtitleFromDialogList(int itemId) {
		String subtitleFile = mSubtitleFilesList.get(itemId).getMediaUri();
		Log.d("PlayerActivity", "setSubtitleFile - " + subtitleFile);
		setSubtitleFile(subtitleFile);
	}
	// Selecting a file clears any stored track name. A null path is how callers drop the file.
	private void setSubtitleFile(String subtitleFile)
	{

		mSubtitleFilePath = subtitleFile;
		mSubtitleTrackName = null;
		mSubtitleTrackType = 1;

		if (mMediaPlayer != null)
		{
			// This call sets the track type to 0. So the type stays 1 only when there is no player
			// yet.
			setSubtitleTrack(null, 0);
			internalSetSubtitleFile();
		}

		// The database is updated even when no player exists.
		writeSubtitleFileInDb(subtitleFile);
	}

	// Stores the track and applies it to the player when both are non-null. A null name only
	// updates the fields and the database.
	private void setSubtitleTrack(String trackName, int trackType)
	{
		// Names are compared by reference, not by content. An equal string held in another object
		// counts as a change.
		if ( (mSubtitleTrackName != trackName) || (mSubtitleTrackType != trackType) )
		{
			mSubtitleTrackName = trackName;
			mSubtitleTrackType = trackType;

			if ((mMediaPlayer != null) && (trackName != null))
			{
				try
				{
						mMediaPlayer.setSubtitleTrack(trackName, trackType);
						mMediaPlayer.setSubtitleVisibility(true);
				}
				catch (UnsupportedOperationException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Written on every call, including when nothing changed.
		writeSubtitleTrackInDb(trackName,trackType);
	}

	// Pushes mSubtitleFilePath to the player. A null path only hides subtitles; no file is closed
	// in that case.
	private void internalSetSubtitleFile()
	{
		if (mMediaPlayer!=null){
			Log.d("PlayerActivity", "internalSetSubtitle - mediaplayer exists");
			if (mSubtitleFilePath!=null){
					mMediaPlayer.closeSubtitleFile();
			}


			if (mSubtitleFilePath != null)
			{
				try
				{
					Log.d("PlayerActivity", "internalSetSubtitle - open file");
					try {
						mMediaPlayer.openSubtitleFile(mSubtitleFilePath);
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}

					// Skipped if opening throws IOException or IllegalStateException. It still
					// runs after UnsupportedOperationException, which is caught inside.
					mMediaPlayer.setSubtitleVisibility(true);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					Log.w("PlayerActivity", "internalSetSubtitle - incorrect subtitle file");
				}
			}
			else
			{
				mMediaPlayer.setSubtitleVisibility(false);
			}
		}
	}

	private void writeSubtitleFileInDb(String subtitleFile)
	{
		MediaMetaInfoDB mediaMetaDB = MediaMetaInfoDB.getInstance(getApplicationContext());
		Log.d("PlayerActivity", "writeSubtitleFileInDb: "+subtitleFile);
		mediaMetaDB.setAssociateSubtitleFileForMedia(mCurrentMediaId, subtitleFile);
	}

	private void writeSubtitleTrackInDb(String subTrackName,int subTrackType)
	{
		MediaMetaInfoDB mediaMetaDB = MediaMetaInfoDB.getInstance(getApplicationContext());
		Log.d("PlayerActivity", "writeSubtitleTrackInDb: "+subTrackName + ", " + subTrackType);
		mediaMetaDB.setAssociatedSubtitleTrackForMedia(mCurrentMediaId, subTrackName, subTrackType);
	}



	private void displaySubtitleListAlert()
	{

		MediaTypeMapper mMediaTypeMapper = new MediaTypeMapper(LocalMediasFinder.getInstance(getApplicationContext()));
		// The file list and adapter are built once. Later calls only refresh the highlighted
		// entry, so files found afterwards don't appear.
		if (mSubtitleFilesList == null)
		{
			mSubtitleFilesList = mMediaTypeMapper.getMappedMedias().get("Subtitles");
			mSubtitlesListAdapter = new SubtitleListAdapter(getApplicationContext(), R.layout.list_basic_item, mSubtitleFilesList);
		}
		else
		{
			checkSubtitleList();
		}



		createAndShowCustomListDialog(0, R.string.title_subtitle_list, mSubtitlesListAdapter);


	}

	private void displaySubtitleTrackPopup()
	{
		final CharSequence[] langItems = getAvailableSubtitleTracks(1);

		if (langItems == null)
		{
			return;
		}
		if (langItems.length < 1)				// can pop a window to tell the user...
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_subtitle_lang);
		builder.setCancelable(true);
		builder.setItems(langItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
				{
					String trackname = (String) langItems[item];
					setSubtitleTrack(trackname, 1);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void checkSubtitleList()
	{
		int i = 0;
		int selected = -1;
		for (MediaItem mediaItem : mSubtitleFilesList)
		{
			// Matching ignores case. A null path never matches, and without a match the adapter
			// keeps its previous selection.
			boolean isSelectedMedia = mediaItem.getMediaUri().equalsIgnoreCase(mSubtitleFilePath);
			if (isSelectedMedia)
			{
				selected = i;
				break;
			}
			i++;
		}
		if (selected >= 0)
			mSubtitlesListAdapter.setSelectedItem(selected);
	}

	// Returns names of tracks whose type equals subtitletype. Returns null, never an empty array,
	// when there is no player, the type is 0, or nothing matches.
	private String[] getAvailableSubtitleTracks(int subtitletype)
	{
		String[] listTrack = null;
		if ((mMediaPlayer != null) && (subtitletype != 0))
		{
			VOSubtitleTrack[] subtitleTracks = mMediaPlayer.getSubtitleTracks();
			if (subtitleTracks != null)
			{
				int nbSubFileTracks = 0;
				// The first pass counts matches so the array can be sized exactly before the
				// second pass fills it in the same order.
				for (int i = 0; i < subtitleTracks.length; i++)
				{
					if (subtitletype == subtitleTracks[i].getSubtitleType())
						nbSubFileTracks++;
				}
				if (nbSubFileTracks > 0) {
					int idx = 0;
					listTrack = new String[nbSubFileTracks];
					for (int i = 0; i < subtitleTracks.length; i++) {
						if (subtitletype == subtitleTracks[i].getSubtitleType())
							listTrack[idx++] = subtitleTracks[i].getName();
					}
				}
			}
		}
		return listTrack;
	}

	private void displaySubtracksPopup( int subtype )
	{
		final CharSequence[] tracknameItems = getAvailableSubtitleTracks(subtype);

		if (tracknameItems == null)
		{
			return;
		}
		if (tracknameItems.length < 1)				// can pop a window to tell the user...
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ( 3 == subtype ) {
			builder.setTitle(R.string.title_select_webvtt_track);
		} else if ( 6 == subtype ) {
			builder.setTitle(R.string.title_select_ttml_track);
		} else if ( 5 == subtype ) {
			builder.setTitle(R.string.title_select_dvb_track);
		} else if ( 4 == subtype ) {
			builder.setTitle(R.string.title_select_smpte_track);
		}
		else {
			// Any type without its own title, such as closed captions, gets the channel title.
			builder.setTitle(R.string.title_select_channel);
		}
		builder.setCancelable(true);
		final int subtitletype = subtype;
		builder.setItems(tracknameItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
				{
					String trackname = (String) tracknameItems[item];
					//first close subfile in case it was already selected to propagate a closing of subfile to the player
					setSubtitleFile(null);
					// Must run after setSubtitleFile(null), which resets name and type and would
					// otherwise wipe this choice.
					setSubtitleTrack(trackname,subtitletype);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}






}
