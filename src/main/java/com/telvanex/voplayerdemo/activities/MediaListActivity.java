/*
 * Lists the app's media in an expandable list and handles the user's actions on a row. A tap plays
 * the row, and the resume button plays it from the saved position. A long-press context menu
 * offers info, deletion, download start, pause, resume and data removal, key expiry and renewal, a
 * DRM manager screen and a Vmx client toggle. Download actions go through the shared
 * DownloadManager: a method stores the pending action in ongoingDownloadAction and
 * resumeDlBitrate, calls asyncPrepare, and onPrepared finishes the work, while onInfo and onError
 * keep rows and the processing dialog in step. Download and Cast listeners are registered in
 * onResume and removed in onPause, and DLMgr is only assigned in onResume, so menu and download
 * methods rely on onResume having run.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOVerimatrixAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOMissingPermissionException;
import com.telvanex.vodownloader.VODownloader;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSystemInfo;
import com.telvanex.voplayer.VOSystemInfoRetriever;
import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.adapters.MediaListAdapter;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.downloader.DownloadManager;
import com.telvanex.voplayerdemo.downloader.DownloadService;
import com.telvanex.voplayerdemo.downloader.DownloaderWrapper;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;
import com.telvanex.voplayerdemo.mediamgt.MediaCustomListMapper;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.MediaItem.MediaType;
import com.telvanex.voplayerdemo.mediamgt.MediaTypeMapper;
import com.telvanex.voplayerdemo.mediamgt.MediasMapperInterface;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity is the list's child-click and resume-button listener and also the error, info and
 * prepared listener of download wrappers, so all of those callbacks land here and share the fields
 * below.
 */
public class MediaListActivity extends AppCompatActivity
        implements ExpandableListView.OnChildClickListener, MediaListAdapter.onResumeButtonListener, DownloaderWrapper.OnPreparedListener, DownloaderWrapper.OnInfoListener, DownloaderWrapper.OnErrorListener {

    /**
     * Ids passed to showDialog and dismissDialog and matched in onCreateDialog to decide which
     * dialog to build.
     */
    private static final int REMOVE_ITEM_DIALOG = 1;
    private static final int ABOUT_DIALOG = 2;
    private static final int PROCESSING_DL_DIALOG = 4;
    private static final int RIGHT_ACQUISITION_DIALOG = 5;
    private static final String TAG = "MediaListActivity";
    /**
     * Item ids added to the row context menu and matched again in executeActionOnMediaItem; each
     * value must stay distinct for that switch to pick the right action.
     */
    private static final int CONTEXT_MENU_ACTION_INFO = 1;
    private static final int CONTEXT_MENU_ACTION_DELETE = 2;
    private static final int CONTEXT_MENU_ACTION_START_DL = 3;
    private static final int CONTEXT_MENU_ACTION_PAUSE_DL = 4;
    private static final int CONTEXT_MENU_ACTION_RESUME_DL = 5;
    private static final int CONTEXT_MENU_ACTION_DELETE_DL = 6;
    private static final int CONTEXT_MENU_ACTION_GET_KEY_EXPIRATION = 7;
    private static final int CONTEXT_MENU_ACTION_RENEW_KEY = 8;
    private static final int CONTEXT_MENU_ACTION_DRM_MANAGER = 9;
    private static final int CONTEXT_MENU_ACTION_CLIENT_VMX = 10;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them. It
     * is set from the background thread of the client creation task once createClient returns, and
     * cleared in HandleVmxClient on release. It picks the Create or Release label in the context
     * menu.
     */
    private static boolean bClientVerimatrixInitialized = false;

    private MediaListAdapter listAdapter = null;

    private ExpandableListView mediaListView;
    /**
     * Group titles, kept index-aligned with mediaItems: entry i here names list i there, and the
     * adapter, the context menu and the click handlers all index both with the same group
     * position.
     */
    private ArrayList<String> mediaGroups;

    /**
     * Rows of each group; rows are looked up as mediaItems.get(group).get(child) from positions
     * the list reports.
     */
    private ArrayList<List<MediaItem>> mediaItems;
    private SessionManager mSessionManager;
    /**
     * Which download request is waiting for onPrepared. Only one can be pending, because a newer
     * request writes this field before an earlier prepare has completed.
     */
    private enum OngoingDLActionType {
        NONE,
        RESUME,
        DELETE,
        RENEW_KEY,
        GET_EXPIRATION
    };
    /**
     * Download manager shared through getInstance, fetched in onResume; methods that use it assume
     * onResume has already run.
     */
    private DownloadManager DLMgr;
    private Intent DownloaderServiceIntent;

    /**
     * Row chosen for deletion, stored before REMOVE_ITEM_DIALOG opens and read by
     * removeMediaFromList when the user confirms; -1 in either field means no row is targeted.
     */
    private int targetedGroup = -1;
    private int targetedPosition = -1;
    private OngoingDLActionType ongoingDownloadAction = OngoingDLActionType.NONE;
    /**
     * Bitrate saved in the database for the item's download, used once the downloader is prepared
     * to find the quality with the same bitrate; reset to 0 when an action finishes or fails.
     */
    private int resumeDlBitrate = 0;
    /**
     * Last progress dialog built in onCreateDialog; both progress dialog ids assign it.
     */
    private ProgressDialog processingDialog = null;

    /**
     * Vmx boot address and company name of the last streaming row whose context menu opened with
     * both values present; the client creation task reads them, so the client is created for that
     * row.
     */
    private String mStaticClientBootAddress = null;
    private String mStaticClientCompanyName = null;
    /**
     * Player kept only to reach its Vmx agent; created lazily in HandleVmxClient and released
     * together with the client.
     */
    private VOPlayer mPlayerForVmxInit = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medialist_activity);

        mediaListView = (ExpandableListView) findViewById(R.id.medialist);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row layout, inflated with no parent, becomes the list's empty view.
        final View emptyItemView = inflater.inflate(R.layout.medialist_item, null);
        mediaListView.setEmptyView(emptyItemView);
        listAdapter = new MediaListAdapter(this);
        listAdapter.setOnResumeButtonListener(this);
        // The activity itself builds the context menu on long-press and handles plain taps through
        // onChildClick.
        mediaListView.setOnCreateContextMenuListener(this);
        mediaListView.setOnChildClickListener(this);

        mediaListView.setAdapter(listAdapter);

        // getSharedInstance throws a RuntimeException when the Cast framework cannot start;
        // mSessionManager then stays null and onResume and onPause skip the session listener.
        try {
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        }
        catch(RuntimeException e) {
            Toast.makeText(this,"Cast service not initialized",Toast.LENGTH_SHORT).show();
        }

        // A started service keeps running until it is stopped, which onDestroy does only when the
        // activity is finishing.
        DownloaderServiceIntent = new Intent(this, DownloadService.class);
        startService(DownloaderServiceIntent);
    }
    /**
     * Undoes the registrations made in onResume so download callbacks and Cast toasts stop while
     * the activity is not in front; DLMgr is already set here because onResume precedes onPause in
     * the lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DLMgr.unregisterOnErrorListener(this);
        DLMgr.unregisterOnInfoListener(this);
        DLMgr.unregisterOnPreparedListener(this);

        if(mSessionManager!=null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
    }

    @Override
    protected void onStop() {
        //force sync of local DB cache with persistent DB data
        MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
        // Runs on every stop, including the one before a finish, so the persistent store is
        // written before onDestroy releases downloads.
        db.storeLocalCacheToPersistent();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //clean-up download manager if no user action on-going (finishing == true)
        if(DLMgr != null && isFinishing()) {
            // Order: stop the local server that serves downloaded data, release every downloader,
            // then stop the service started in onCreate. A configuration change, where isFinishing
            // is false, skips all three steps.
            DLMgr.stopLocalServer();
            DLMgr.releaseAllDownloaders();
            stopService(DownloaderServiceIntent);
        }
        super.onDestroy();
    }

    /**
     * The first resume builds the lists from scratch; later resumes refresh the media source and
     * rebuild the same list objects, then each row is re-linked to its database record.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(null == mediaItems) {
            fillMappedMedias();
        } else {
            refreshMediaList();
        }
        // Hands both lists to the adapter again and redraws; expandGroup(0) expects at least one
        // group to exist.
        listAdapter.setData(mediaGroups, mediaItems);
        listAdapter.notifyDataSetChanged();
        //first group always expanded
        mediaListView.expandGroup(0);
        updateDlList();

        // DLMgr is assigned after updateDlList, which only reads the database, so nothing above
        // uses it.
        DLMgr = DownloadManager.getInstance(getApplicationContext());
        DLMgr.registerOnErrorListener(this);
        DLMgr.registerOnInfoListener(this);
        DLMgr.registerOnPreparedListener(this);
        if(mSessionManager!=null) {
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
    }

    /**
     * Creates new group and row lists from the media source, skipping any group whose key equals
     * Subtitles in any letter case, then appends one fixed live streaming row to the first group.
     * refreshMediaList does the same work on the existing lists but does not add that extra row.
     */
    private void fillMappedMedias()
    {
        mediaGroups = new ArrayList<>();
        mediaItems = new ArrayList<>();

        MediasMapperInterface mediaHolder = getRequiredMediaHolder();

        if(null != mediaHolder) {
            Map<String, List<MediaItem>> mappedMediaItems = mediaHolder.getMappedMedias();
            for (String mapKey : mappedMediaItems.keySet()) {
                //subtitles are not listed as a group
                if (!mapKey.equalsIgnoreCase("Subtitles")) {
                    this.mediaGroups.add(mapKey);
                    this.mediaItems.add(mappedMediaItems.get(mapKey));
                }
            }

            //add a direct http stream item to the first group
            MediaItem mediaItem = new StreamingMediaItem("20",
                    "http://cdn3.viblast.com/streams/hls/airshow/playlist.m3u8",
                    "Live HLS Planes",
                    false);
            // Group 0 is whichever group the map iteration returned first.
            this.mediaItems.get(0).add(mediaItem);
        }
    }

    /**
     * When the override file exists, rows come from that custom list; otherwise they come from
     * local media grouped by type. Both branches return a new object, so the result is never null.
     */
    private MediasMapperInterface getRequiredMediaHolder()
    {
        File listOverrideFile=new File(Constants.MEDIA_LIST_OVERRIDE_FILE);

        if(listOverrideFile.exists())
            return new MediaCustomListMapper(Constants.MEDIA_LIST_OVERRIDE_FILE);
        else
            return new MediaTypeMapper(LocalMediasFinder.getInstance(getApplicationContext()));
    }


    /**
     * Builds the menu only for child rows; a long-press on a group header adds nothing. Media info
     * is the first item for every child, streaming rows get their extra actions from
     * populateContextMenuForStreamingItem, and local media and subtitle files get only file
     * deletion.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (menuInfo instanceof ExpandableListContextMenuInfo) {
            ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

            if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == type) {
                MediaItem mediaItem = mediaItems.get(group).get(child);

                // Setup the menu header
                menu.setHeaderTitle("Select action");
                // Every menu item uses group 0 and order 0, so items appear in the order they are
                // added.
                menu.add(0, CONTEXT_MENU_ACTION_INFO, 0, "Media info");
                if ((MediaType.HTTP_STREAMING_MEDIA == mediaItem.getMediaType()) ||
                        (MediaType.HTTP_STREAMING_MEDIA_EBD == mediaItem.getMediaType())) {

                    populateContextMenuForStreamingItem((StreamingMediaItem) mediaItem, menu);
                } else if ((MediaType.LOCAL_MEDIA == mediaItem.getMediaType()) ||
                        (MediaType.SUBTITLE_FILE == mediaItem.getMediaType())) {
                    menu.add(0, CONTEXT_MENU_ACTION_DELETE, 0, "Delete file");
                }
            }
        }
    }

    /**
     * Menu rules for a streaming row. Rows with a local server URL get Pause when a downloader is
     * actively DOWNLOADING, and Resume when DlStatus is not 1. Such rows also get Delete
     * downloaded data, and the key actions when Verimatrix parameters or the AES agent type are
     * present. Other rows get Downloader. EBD rows, downloaded rows and rows without a description
     * file never get "Delete description file".
     */
    private void populateContextMenuForStreamingItem(StreamingMediaItem item, Menu menu) {
        // Cleared for EBD rows and for rows with download data, so only a plain streaming row
        // never downloaded can offer deleting its description file.
        boolean addDeleteItemAction = true;
        DatabaseInfo dbInfo = item.getAssociatedDBInfo();
        if(MediaType.HTTP_STREAMING_MEDIA_EBD == item.getMediaType()) {
            addDeleteItemAction = false;
        }
        //test if download available
        if((null != dbInfo) && (null != dbInfo.DlLocalServerUrl)) {
            // When DlStatus is 1 neither Pause nor Resume is offered; the detail dialog labels
            // that status Locally available.
            if (1 != dbInfo.DlStatus) {
                // test dl state to provide pause / resume option
                DownloaderWrapper downloader =
                        DLMgr.getDownloaderForMediaId(item.getMediaId());
                if ((downloader != null) &&
                        (downloader.getState() == DownloaderWrapper.State.DOWNLOADING)) {
                    menu.add(0, CONTEXT_MENU_ACTION_PAUSE_DL, 0, "Pause download");
                } else {
                    menu.add(0, CONTEXT_MENU_ACTION_RESUME_DL, 0, "Resume download");

                }
            }
            //in any case propose download delete
            menu.add(0, CONTEXT_MENU_ACTION_DELETE_DL, 0, "Delete downloaded data");
            // Key actions need both Vmx values, or an agent type equal to DrmAgentTypeAES; a row
            // with only one Vmx value and another agent type gets neither key action.
            if(((null != item.getCompanyName()) && (null != item.getBootAddress())) ||
                    ((null != item.getDrmAgentType()) && item.getDrmAgentType().equals("DrmAgentTypeAES"))) {
                menu.add(0, CONTEXT_MENU_ACTION_GET_KEY_EXPIRATION, 0, "Get key expiration");
                menu.add(0, CONTEXT_MENU_ACTION_RENEW_KEY, 0, "Renew key");
            }
            // Downloaded rows never offer description file deletion, even plain streaming ones.
            addDeleteItemAction = false;

        } else {
            menu.add(0, CONTEXT_MENU_ACTION_START_DL, 0, "Downloader");
        }
        // Added for any row with a DRM agent type, downloaded or not.
        if(null != item.getDrmAgentType()) {
            menu.add(0, CONTEXT_MENU_ACTION_DRM_MANAGER, 0, "DRM Manager");
        }
        if ((item.getBootAddress() != null) &&
                (item.getCompanyName() != null) )  {

            // Opening this menu records the row's Vmx values, so a later Create Vmx client uses
            // whichever row was long-pressed last.
            mStaticClientBootAddress = item.getBootAddress();
            mStaticClientCompanyName = item.getCompanyName();

            if(bClientVerimatrixInitialized == false) {
                menu.add(0, CONTEXT_MENU_ACTION_CLIENT_VMX, 0, "Create Vmx client");
            } else {
                menu.add(0, CONTEXT_MENU_ACTION_CLIENT_VMX, 0, "Release Vmx client");
            }
        }

        // A row without a description file path never gets this item.
        if(addDeleteItemAction && (null != item.getDescriptionFilePath())) {
            menu.add(0, CONTEXT_MENU_ACTION_DELETE, 0, "Delete description file");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "onContextItemSelected start");

        // Only the media list registers this context menu, so the info is the expandable list
        // kind; the packed position is decoded into type, group and child.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();

        String title = "Context menu - action:" + item.getItemId() + " ";

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        // Child rows are dispatched by item id; a group position only shows a toast, and any other
        // type falls through to return false.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // Get the group and child positions
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

            //call the job handling function
            executeActionOnMediaItem(item.getItemId(), groupPos, childPos);
            return true;
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            // Get the group position
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            // The toast text includes the action id built into title above.
            Toast.makeText(this, title + ": Group " + groupPos + " clicked",
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        Log.d(TAG, "onContextItemSelected end");
        return false;
    }
    //executed action according to menu content
    private void executeActionOnMediaItem(int action, int groupId, int childId) {
        MediaItem mediaItem = mediaItems.get(groupId).get(childId);
        DownloadManager downloadManager;

        switch(action) {
            // Info is only displayed for streaming rows; other types do nothing in this case.
            case CONTEXT_MENU_ACTION_INFO:
                MediaType mediaType = mediaItem.getMediaType();
                if ((MediaType.HTTP_STREAMING_MEDIA == mediaType) ||
                        (MediaType.HTTP_STREAMING_MEDIA_EBD == mediaType)) {
                    displayStreamingMediaDetailDialog((StreamingMediaItem) mediaItem);
                }
                break;
            case CONTEXT_MENU_ACTION_DELETE:
                // The row is remembered and the confirmation dialog opens; removeMediaFromList
                // does the deletion when the user answers yes.
                targetedGroup = groupId;
                targetedPosition = childId;
                showDialog(REMOVE_ITEM_DIALOG);
                break;
            case CONTEXT_MENU_ACTION_START_DL:
                Log.d(TAG, "executeActionOnMediaItem - Action = CONTEXT_MENU_ACTION_START_DL");
                downloadManager = DownloadManager.getInstance(getApplicationContext());
                // Starting a download needs a free downloader slot; with none free, a toast asks
                // the user to cancel another download and no picker opens.
                if(downloadManager.getNbAvailableDownloaders() > 0) {
                    Log.d(TAG, "executeActionOnMediaItem - forward to alt picker");
                    startDownloadAltPickerActivity((StreamingMediaItem) mediaItem);
                } else {
                    Log.d(TAG, "executeActionOnMediaItem - no downloader available, cancel another download first");
                    targetedGroup = groupId;
                    targetedPosition = childId;
                    Toast.makeText(getApplicationContext(), "No downloader available, cancel another download first",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case CONTEXT_MENU_ACTION_PAUSE_DL:
                // Pause, resume, delete data, key expiry and key renewal all act on the same row
                // id and work through DLMgr.
                stopDownloadForItem(mediaItem);
                break;
            case CONTEXT_MENU_ACTION_RESUME_DL:
                resumeDownload(mediaItem);
                break;
            case CONTEXT_MENU_ACTION_DELETE_DL:
                deleteDownloadData(mediaItem);
                break;
            case CONTEXT_MENU_ACTION_GET_KEY_EXPIRATION:
                showKeyExpirationForMedia((StreamingMediaItem) mediaItem);
                break;
            case CONTEXT_MENU_ACTION_RENEW_KEY:
                renewOfflineKey((StreamingMediaItem) mediaItem);
                break;
            case CONTEXT_MENU_ACTION_DRM_MANAGER:
                startDRMManagerActivity((StreamingMediaItem) mediaItem);
                break;
            case CONTEXT_MENU_ACTION_CLIENT_VMX:
                HandleVmxClient();
                break;
            default:
                Log.w(TAG, "unsupported action " + action);
                break;
        }
    }

    /**
     * Opens the DRM manager on the row's URI with each DRM value passed as an extra only when set.
     * For a row with DlStatus above 0 the local HTTP server must start first; the intent then
     * points at the local server URL and carries the item's text as dlOriginalUri. If the server
     * fails to start, a toast is shown and nothing is launched.
     */
    private void startDRMManagerActivity(StreamingMediaItem streamingItem)
    {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), DrmManagerActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        Uri mediaUri = Uri.parse(streamingItem.getMediaUri());
        MediaType type = streamingItem.getMediaType();
        DatabaseInfo dbInfo = streamingItem.getAssociatedDBInfo();

        if( (MediaType.HTTP_STREAMING_MEDIA == type) ||
                (MediaType.HTTP_STREAMING_MEDIA_EBD == type) ) {
            // pass the DRM parameters of HTTP streaming items

            if (streamingItem.getDrmAgentType() != null)
            {
                i.putExtra("DrmAgentType", streamingItem.getDrmAgentType());
            }
            if (streamingItem.getDrmPersonalizationUrl() != null)
            {
                i.putExtra("DrmPersonalizationUrl", streamingItem.getDrmPersonalizationUrl());
            }
            if (streamingItem.getDrmPersonalizationAppVersion() != null)
            {
                i.putExtra("DrmPersonalizationAppVersion", streamingItem.getDrmPersonalizationAppVersion());
            }
            if (streamingItem.getDrmPersonalizationCustomData() != null)
            {
                i.putExtra("DrmPersonalizationCustomData", streamingItem.getDrmPersonalizationCustomData());
            }
            if (streamingItem.getDrmPersonalizationCustomerID() != null)
            {
                i.putExtra("DrmPersonalizationCustomerID", streamingItem.getDrmPersonalizationCustomerID());
            }
            if (streamingItem.getDRMLicenseAcquisitionUrl() != null)
            {
                i.putExtra("DrmLicenseAcquisitionUrl", streamingItem.getDRMLicenseAcquisitionUrl());
            }
            if (streamingItem.getDRMLicenseAcquisitionUrlParameters() != null)
            {
                i.putExtra("DrmLicenseAcquisitionUrlParameters", streamingItem.getDRMLicenseAcquisitionUrlParameters());
            }
            if (streamingItem.getDRMLicenseAcquisitionCustomData() != null)
            {
                i.putExtra("DrmLicenseAcquisitionCustomData", streamingItem.getDRMLicenseAcquisitionCustomData());
            }
            if (streamingItem.getDRMLicenseAcquisitionCookie() != null)
            {
                i.putExtra("DrmLicenseAcquisitionCookie", streamingItem.getDRMLicenseAcquisitionCookie());
            }
            if (streamingItem.getDrmContentIdentifier() != null)
            {
                i.putExtra("DrmContentIdentifier", streamingItem.getDrmContentIdentifier());
            }
            // Unlike the extras above, this flag is sent for every streaming row.
            i.putExtra( "DrmUseVOSecurityGateway", streamingItem.useVOSecurityGateway());
        }

        if((dbInfo != null) &&
                (dbInfo.DlStatus > 0)) {
            Log.d(TAG, "startPlayback - THIS IS AN DL STREAM > need to start server first");
            boolean started = startLocalHttpServer();
            if(!started) {
                Log.e(TAG,"startPlayback - Error with local HTTP server");
                Toast.makeText(getApplicationContext(),
                        "Error when starting local HTTP server.\nget info impossible.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            i.putExtra("dlOriginalUri", streamingItem.toString());
            // replace strips every single quote, so a stored value written as 'x' is parsed as x.
            mediaUri = Uri.parse(dbInfo.DlLocalServerUrl.replace("'",""));
            i.putExtra("localServer", true);
        }

        Log.d(TAG, "starting DRM manager for uri: " + mediaUri);
        i.setData(mediaUri);
        startActivity(i);
    }
    /**
     * Shows the offline key expiry for a downloaded row that has both Vmx values. An existing
     * downloader is reused, or one is created if a slot is free. A downloader still INITIALIZED is
     * prepared asynchronously and onPrepared shows the value under GET_EXPIRATION; otherwise the
     * quality matching the saved bitrate is selected and the value is shown at once. A row with no
     * local server URL gets no response.
     */
    private void showKeyExpirationForMedia(StreamingMediaItem item) {
        if ((item.getCompanyName() == null) ||
                (item.getBootAddress() == null)) {
            Toast.makeText(getApplicationContext(), "Wrong media type", Toast.LENGTH_SHORT).show();
            return;
        }
        DatabaseInfo dbInfo =
                item.getAssociatedDBInfo();
        if (dbInfo == null) {
            Log.e(TAG, "Database info should not be null at this point"
                    + item.getDisplayName());
            return;
        }
        // Zero or negative status means no download was recorded, so there are no keys to query.
        if (dbInfo.DlStatus <= 0) {
            Log.e(TAG, "Invalid download status " + item.getDisplayName());
            return;
        }
        //test download available
        if (dbInfo.DlLocalServerUrl != null) {
            DownloaderWrapper downloader = DLMgr.getDownloaderForMediaId(item.getMediaId());
            // Records whether this call made the downloader, so the immediate path releases only a
            // wrapper it created and leaves a running download's wrapper in place.
            boolean downloaderCreatedHere = false;

            if ((downloader == null) && (DLMgr.getNbAvailableDownloaders() > 0)) {
                //create downloader
                downloader = DLMgr.createDownloaderForMediaId(item.getMediaId(), item.getMediaUri(),
                        item.getBootAddress(), item.getCompanyName());
                downloaderCreatedHere = true;
            }
            if (downloader != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Maps the proxy preference to the code passed to setProxy: HTTP gives 1, SOCKS v4
                // gives 2, SOCKS v5 gives 3, and the default No proxy or any other text gives 0.
                // renewOfflineKey and resumeDownload repeat this mapping.
                String proxyTypePref = prefs.getString("proxyType","No proxy");
                int proxyType;
                if(proxyTypePref.equals("HTTP")) {
                    proxyType = 1;
                } else if(proxyTypePref.equals("SOCKS v4")) {
                    proxyType = 2;
                } else if(proxyTypePref.equals("SOCKS v5")) {
                    proxyType = 3;
                } else {
                    proxyType = 0;
                }
                String proxyUrl = prefs.getString("proxyURL", "");
                int proxyPort = Utils.getProxyPort(prefs);
                downloader.setProxy(proxyUrl, proxyPort, proxyType);
                //update action type to prevent onPrepared to override some action
                ongoingDownloadAction = OngoingDLActionType.GET_EXPIRATION;
                // Stored before any prepare so onPrepared can find the quality with the same
                // bitrate.
                resumeDlBitrate = dbInfo.DLBitrate;
                int nbQualities = downloader.getNbQualities();
                int selectedQualityId = -1;
                // Linear search for the first quality whose bitrate equals the saved one: a saved
                // 1500000 with bitrates 800000, 1500000 and 3000000 gives index 1, and no exact
                // match leaves -1.
                for (int i = 0; i < nbQualities; i++) {
                    if (resumeDlBitrate == downloader.getBitrateByIndex(i)) {
                        selectedQualityId = i;
                        break;
                    }
                }
                // After asyncPrepare the wrapper is released by onPrepared, not here.
                if (downloader.getState() == DownloaderWrapper.State.INITIALIZED) {
                    //downloader is not initialized yet, must asynch prepare it
                    downloader.asyncPrepare();
                } else {
                    // With no matching quality nothing is shown, and the user gets no message.
                    if (selectedQualityId >= 0) {
                        downloader.selectQualityByIndex(selectedQualityId);
                        int expires = downloader.getOfflineKeysExpiration();
                        Toast.makeText(getApplicationContext(), "expiration: " + expires, Toast.LENGTH_SHORT).show();
                    }
                    //release a downloader created only for this request
                    if (downloaderCreatedHere) {
                        DLMgr.releaseDownloaderForMediaId(item.getMediaId());
                    }
                }
            }
            else {
                Toast.makeText(getApplicationContext(),
                        "Action impossible now.\nTry with less parallel downloads", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the Vmx client. Creating runs in a background task with the Vmx values captured from
     * the last opened menu; releasing frees the agent's client, then the player, and clears the
     * static flag so the menu offers Create again.
     */
    private void HandleVmxClient()
    {
        if(null == mPlayerForVmxInit) {
            mPlayerForVmxInit = new VOPlayer(getApplicationContext());
        }

        if(bClientVerimatrixInitialized == false) {
            new RunVerimatrixCreateClientAsyncTask().execute();
        } else {
            VOVerimatrixAgent verimatrixAgent;
            verimatrixAgent = mPlayerForVmxInit.getAgentVerimatrix();
            try {
                // An IllegalStateException from releaseClient is only printed; the player is still
                // released and the flag cleared.
                verimatrixAgent.releaseClient();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mPlayerForVmxInit.release();
            mPlayerForVmxInit = null;
            bClientVerimatrixInitialized = false;
        }
    }


    /**
     * Creates the Vmx client off the main thread; the static flag is set only when createClient
     * returns without throwing, and onPostExecute shows its toast only in that case.
     */
    private class RunVerimatrixCreateClientAsyncTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "RunVerimatrixCreateClientAsyncTask";

        @Override
        protected Void doInBackground(Void... nothing)
        {
            try {
                //get the Verimatrix agent from the player
                VOVerimatrixAgent verimatrixAgent = mPlayerForVmxInit.getAgentVerimatrix();

                // The agent is given the captured boot address and company name before
                // createClient is called.
                verimatrixAgent.setBootAddress(mStaticClientBootAddress);
                verimatrixAgent.setCompanyName(mStaticClientCompanyName);

                verimatrixAgent.createClient();

                bClientVerimatrixInitialized = true;
            }
            catch(com.telvanex.exceptions.VOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if( bClientVerimatrixInitialized == true) {
                Toast.makeText(getApplicationContext(),
                        "Verimatrix Client created", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Renews offline keys for a downloaded row with both Vmx values. It reuses or creates a
     * downloader, applies the proxy preference, shows the processing dialog and stores RENEW_KEY.
     * An INITIALIZED downloader is prepared first and onPrepared renews after selecting the saved
     * quality without starting a download; otherwise renewal starts at once. The dialog closes on
     * the renewal completed or offline not allowed info, or here when renewOfflineKeys throws.
     */
    private void renewOfflineKey(StreamingMediaItem item) {
        if ((item.getBootAddress() == null) ||
                (item.getCompanyName() == null)) {
            Log.w(TAG, "renewOfflineKey - Invalid media item");
            return;
        }
        DatabaseInfo dbInfo =
                item.getAssociatedDBInfo();
        if (dbInfo == null) {
            Log.e(TAG, "Database info should not be null at this point"
                    + item.getDisplayName());
            return;
        }
        if (dbInfo.DlStatus <= 0) {
            Log.e(TAG, "Invalid download status " + item.getDisplayName());
            return;
        }
        if (dbInfo.DlLocalServerUrl != null) {
            DownloaderWrapper downloader = DLMgr.getDownloaderForMediaId(item.getMediaId());

            // Unlike showKeyExpirationForMedia, this method never releases a downloader it
            // creates; onInfo releases a wrapper when renewal ends while it is in the RENEWINGKEYS
            // state.
            if ((downloader == null) && (DLMgr.getNbAvailableDownloaders() > 0)) {
                //create downloader
                downloader = DLMgr.createDownloaderForMediaId(item.getMediaId(), item.getMediaUri(),
                        item.getBootAddress(), item.getCompanyName() );
            }
            if (downloader != null) {
                //set downloader proxy setting from preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String proxyTypePref = prefs.getString("proxyType","No proxy");
                int proxyType;
                if(proxyTypePref.equals("HTTP")) {
                    proxyType = 1;
                } else if(proxyTypePref.equals("SOCKS v4")) {
                    proxyType = 2;
                } else if(proxyTypePref.equals("SOCKS v5")) {
                    proxyType = 3;
                } else {
                    proxyType = 0;
                }
                String proxyUrl = prefs.getString("proxyURL", "");
                int proxyPort = Utils.getProxyPort(prefs);
                downloader.setProxy(proxyUrl, proxyPort, proxyType);

                // Shown before the action is stored, so the dialog covers both the prepared path
                // and the immediate one.
                showDialog(PROCESSING_DL_DIALOG);
                //update action type to prevent onPrepared to override some action
                ongoingDownloadAction = OngoingDLActionType.RENEW_KEY;
                resumeDlBitrate = dbInfo.DLBitrate;

                Log.d(TAG, "renewOfflineKey - downloader state: " + downloader.getState());
                if(downloader.getState() == DownloaderWrapper.State.INITIALIZED) {
                    //downloader is not initialized yet, must asynch prepare it
                    downloader.asyncPrepare();
                } else {
                    try {
                        // An IllegalStateException here becomes a toast, and the pending action
                        // and dialog are cleared so a new action can start.
                        downloader.renewOfflineKeys();
                    } catch (IllegalStateException e) {
                        Toast.makeText(getApplicationContext(), "Error while renewing key", Toast.LENGTH_SHORT).show();
                        ongoingDownloadAction = OngoingDLActionType.NONE;
                        dismissDialog(PROCESSING_DL_DIALOG);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "No downloader available, please cancel another download first",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w(TAG, "resumeDownload - DL bitrate <= 0, corruption ??");
        }
    }
    /**
     * Deletes a row's downloaded data in three steps: stop and release any live downloader, create
     * a fresh wrapper when a slot is free, then prepare it with DELETE pending. onPrepared calls
     * deleteData, clears the download fields in the database and in matching rows, releases the
     * wrapper and closes the processing dialog.
     */
    private void deleteDownloadData(MediaItem item) {
        if ((MediaType.HTTP_STREAMING_MEDIA != item.getMediaType()) &&
                (MediaType.HTTP_STREAMING_MEDIA_EBD != item.getMediaType()) ) {
            Log.w(TAG, "deleteDownloadData - Invalid media item");
            return;
        }
        StreamingMediaItem strItem = (StreamingMediaItem) item;
        DatabaseInfo dbInfo =
                strItem.getAssociatedDBInfo();
        if (dbInfo == null) {
            Log.e(TAG, "Database info should not be null at this point"
                    + item.getDisplayName());
            return;
        }
        //test dl state
        if (dbInfo.DlLocalServerUrl != null) {
            //show processing dialog
            showDialog(PROCESSING_DL_DIALOG);
            //stop download if ongoing
            DownloaderWrapper downloader = DLMgr.getDownloaderForMediaId(item.getMediaId());
            // stopDownloadForItem releases the wrapper, so its slot is free again before the slot
            // count below is read.
            if (downloader != null) {
                //stop DL
                stopDownloadForItem(item);
            }
            // The fresh wrapper is created with id and URI only, without Vmx values, and deletion
            // waits for onPrepared.
            if (DLMgr.getNbAvailableDownloaders() > 0) {
                //update action type
                ongoingDownloadAction = OngoingDLActionType.DELETE;
                resumeDlBitrate = dbInfo.DLBitrate;
                //create downloader for selected item
                DownloaderWrapper deletionDownloader = DLMgr.createDownloaderForMediaId(item.getMediaId(), item.getMediaUri());
                //do asynch prepare
                deletionDownloader.asyncPrepare();
            } else {
                //try closing processing dialog
                try {
                    dismissDialog(PROCESSING_DL_DIALOG);
                } catch (IllegalArgumentException e) {
                    //was not displayed, no need to care
                }
                // With no free slot the data is kept and nothing is pending.
                Toast.makeText(getApplicationContext(), "No downloader available, cancel another download first",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w(TAG, "resumeDownload - DL bitrate <= 0, corruption ??");
        }
    }
    private void displayDownloadErrorToast() {
        Toast.makeText(getApplicationContext(), "Download error",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the download picker on the row's URI with the media id, so the new downloader is bound
     * to the same database entry, plus subtitle, DRM, transport and header settings. Paired
     * settings, the Vmx values, HTTP credentials and each SSL file with its type, are passed only
     * when both halves are set; the three boolean flags are always passed.
     */
    private void startDownloadAltPickerActivity(StreamingMediaItem streamingItem ) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent i = new Intent();
        i.setClass(getApplicationContext(), DownloadActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        Log.d(TAG, "starting Download alt picker for uri: " + streamingItem.getMediaUri());
        i.setData(Uri.parse(streamingItem.getMediaUri()));
        //add media Id to be able to bind same to new downloader instance
        i.putExtra("mediaId", streamingItem.getMediaId());
        //put selected subtitle resource, seams logical to prefill alt picker
        DatabaseInfo dbInfo =
                streamingItem.getAssociatedDBInfo();
        if(dbInfo != null) {
            if(dbInfo.associatedSubtitleFile != null) {
                i.putExtra("subtitleFile", dbInfo.associatedSubtitleFile);
            }
            if (dbInfo.associatedTimedTextTrack != null) {
                i.putExtra("subtitleTrack", dbInfo.associatedTimedTextTrack);
            }
            // The timed text type is sent whenever a record exists, even with no track stored.
            i.putExtra("subtitleTrackType", dbInfo.associatedTimedTextType);
        }
        if((streamingItem.getBootAddress() != null) &&
                (streamingItem.getCompanyName() != null)) {
            i.putExtra("vmxBootAddress", streamingItem.getBootAddress());
            i.putExtra("vmxCompanyName", streamingItem.getCompanyName());
        }
        if(null != streamingItem.getDrmAgentType()) {
            i.putExtra("DrmAgentType", streamingItem.getDrmAgentType());
        }
        if(null != streamingItem.getDrmPersonalizationUrl()) {
            i.putExtra("DrmPersonalizationUrl", streamingItem.getDrmPersonalizationUrl());
        }
        if(null != streamingItem.getDrmPersonalizationAppVersion()) {
            i.putExtra("DrmPersonalizationAppVersion", streamingItem.getDrmPersonalizationAppVersion());
        }
        if(null != streamingItem.getDrmPersonalizationCustomData()) {
            i.putExtra("DrmPersonalizationCustomData", streamingItem.getDrmPersonalizationCustomData());
        }
        if(null != streamingItem.getDrmPersonalizationCustomerID()) {
            i.putExtra("DrmPersonalizationCustomerID", streamingItem.getDrmPersonalizationCustomerID());
        }
        if(null != streamingItem.getDRMLicenseAcquisitionUrl()) {
            i.putExtra("DrmLicenseAcquisitionUrl", streamingItem.getDRMLicenseAcquisitionUrl());
        }
        if(null != streamingItem.getDRMLicenseAcquisitionUrlParameters()) {
            i.putExtra("DrmLicenseAcquisitionUrlParameters", streamingItem.getDRMLicenseAcquisitionUrlParameters());
        }
        if(null != streamingItem.getDRMLicenseAcquisitionCustomData()) {
            i.putExtra("DrmLicenseAcquisitionCustomData", streamingItem.getDRMLicenseAcquisitionCustomData());
        }
        if(null != streamingItem.getDRMLicenseAcquisitionCookie()) {
            i.putExtra("DrmLicenseAcquisitionCookie", streamingItem.getDRMLicenseAcquisitionCookie());
        }

        // These flags are passed as the row reports them, set or not.
        i.putExtra("MarlinProtected", streamingItem.getMarlinProtected());
        i.putExtra("FastStartup", streamingItem.getFastStartup());
        i.putExtra("LocalServerDemo", streamingItem.getLocalServerDemo());
        if(null != streamingItem.getDbFaasOffline()){
            i.putExtra("dbFaasOffline", streamingItem.getDbFaasOffline());
        }
        // A username without a password, or the reverse, sends neither.
        if((streamingItem.getHttpAuthUsername() != null) &&
                (streamingItem.getHttpAuthPassword() != null)) {
            i.putExtra("HttpAuthUsername", streamingItem.getHttpAuthUsername());
            i.putExtra("HttpAuthPassword", streamingItem.getHttpAuthPassword());
        }
        if( (streamingItem.getSSLCACertFilePath()        != null) &&
            (streamingItem.getSSLCACertFileType()    != null))  {
                i.putExtra("SSLCACertFilePath",     streamingItem.getSSLCACertFilePath());
                i.putExtra("SSLCACertFileType",     streamingItem.getSSLCACertFileType());
        }
        if( (streamingItem.getSSLClientCertFilePath()    != null) &&
            (streamingItem.getSSLClientCertFileType()    != null))  {
                i.putExtra("SSLClientCertFilePath", streamingItem.getSSLClientCertFilePath());
                i.putExtra("SSLClientCertFileType", streamingItem.getSSLClientCertFileType());
        }
        if( (streamingItem.getSSLClientKeyFilePath()    != null) &&
            (streamingItem.getSSLClientKeyFileType()    != null))  {
                i.putExtra("SSLClientKeyFilePath",  streamingItem.getSSLClientKeyFilePath());
                i.putExtra("SSLClientKeyFileType",  streamingItem.getSSLClientKeyFileType());
        }

        if(null != streamingItem.getHttpCustomHeader()) {
            i.putExtra("HttpCustomHeader", streamingItem.getHttpCustomHeader());
        }

        // The picker is started even when the row has no DRM or transport settings.
        startActivity(i);
    }

    /**
     * Function called to show pop-up or dialog on user action request
     * This defines content depending on provided id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case REMOVE_ITEM_DIALOG :
                AlertDialog.Builder rmItemBuilder = new AlertDialog.Builder(this);
                // Back cannot dismiss this dialog; Yes deletes the targeted row through
                // removeMediaFromList and No cancels.
                rmItemBuilder.setMessage(this.getText(R.string.delete_file_text)).setCancelable(false)
                        .setPositiveButton(this.getText(R.string.yes_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        removeMediaFromList();
                                    }
                                })
                        .setNegativeButton(this.getText(R.string.no_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                return rmItemBuilder.create();
            case ABOUT_DIALOG :
                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
                aboutBuilder.setTitle(R.string.about);
                aboutBuilder.setIcon(R.drawable.icon_nbg);
                // Dialogs opened with showDialog are kept by the activity after creation, so this
                // text is built the first time the dialog opens in this activity.
                CharSequence aboutMsg = getAboutMessage();
                aboutBuilder.setMessage(aboutMsg);

                return aboutBuilder.create();
            case RIGHT_ACQUISITION_DIALOG :
                Log.d(TAG, "create right acquisition dialog");
                //display an indeterminate progress dialog
                processingDialog = new ProgressDialog(this);
                processingDialog.setCancelable(false);
                processingDialog.setTitle(R.string.wait);
                processingDialog.setMessage("Right acquisition on going");
                processingDialog.setIndeterminate(true);
                processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return processingDialog;
            case PROCESSING_DL_DIALOG:
                Log.d(TAG, "create processing dialog");
                //display an indeterminate progress dialog
                processingDialog = new ProgressDialog(this);
                processingDialog.setCancelable(false);
                processingDialog.setTitle(R.string.wait);
                processingDialog.setMessage("Processing Download action");
                processingDialog.setIndeterminate(true);
                processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return processingDialog;
            default :
                return super.onCreateDialog(id);
        }
    }

    /**
     * Pauses a streaming row's download: stops the wrapper unless it is in ERROR, stores the
     * downloaded duration as DLProgress with DlStatus 3, releases the wrapper and gives the
     * updated record to matching plain streaming rows. EBD rows with the same id keep their old
     * in-memory record.
     */
    private void stopDownloadForItem( MediaItem item) {
        if((MediaType.HTTP_STREAMING_MEDIA != item.getMediaType()) &&
                (MediaType.HTTP_STREAMING_MEDIA_EBD != item.getMediaType()) ) {
            Log.w(TAG, "resumeDownload - Invalid media item");
            return;
        }
        // The wrapper is obtained through the manager by id and URI; a null result only logs.
        DownloaderWrapper downloader = DLMgr.createDownloaderForMediaId(item.getMediaId(), item.getMediaUri());

        if(downloader != null) {
            //stop if we think a download is ongoing
            if(downloader.getState() != DownloaderWrapper.State.ERROR) {
                downloader.stop();
            }
            //update dl progress in DB
            MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
            DatabaseInfo dbInfo = db.getAssociatedDataForMedia(item.getMediaId());
            if(dbInfo == null) {
                Log.w(TAG, "Error, at this place database info should never be null" + item.getMediaId());
                return;
            }
            // Read before releaseDownloaderForMediaId below drops the wrapper.
            dbInfo.DLProgress = downloader.getDownloadedDuration();
            dbInfo.DlStatus = 3;
            db.setDbInfoForMedia(item.getMediaId(), dbInfo);
            //release downloader instance
            DLMgr.releaseDownloaderForMediaId(item.getMediaId());
            //refresh list
            List<MediaItem> matchItems = findStreamingItemsMatchingMediaId(item.getMediaId());
            Log.d(TAG, "stopCurrentDownload - found " + matchItems.size()
                    + " items matching url: " + item.getMediaUri());
            for(MediaItem i : matchItems) {
                Log.d(TAG, "stopCurrentDownload for item: " + i.toString());
                // Only plain streaming rows take the new record.
                if(i.getMediaType() != MediaType.HTTP_STREAMING_MEDIA) {
                    continue;
                }
                i.setAssociatedDBInfo(dbInfo);
            }
            listAdapter.notifyDataSetChanged();
        } else {
            Log.w(TAG, "stopDownloadForItem - no downloader found for mediaId: " + item.getMediaId());
        }
    }
    /**
     * Resumes a paused download: it needs a database record with DlStatus above 0, a local server
     * URL and a free slot. It creates the wrapper, applies proxy settings, shows the processing
     * dialog, stores RESUME with the saved bitrate and prepares; onPrepared selects the quality,
     * restores tracks and starts.
     */
    private void resumeDownload(MediaItem item) {
        if((MediaType.HTTP_STREAMING_MEDIA != item.getMediaType()) &&
                (MediaType.HTTP_STREAMING_MEDIA_EBD != item.getMediaType()) ) {
            Log.w(TAG, "resumeDownload - Invalid media item");
            return;
        }
        StreamingMediaItem strItem = (StreamingMediaItem) item;
        DatabaseInfo dbInfo =
                strItem.getAssociatedDBInfo();
        if(dbInfo == null) {
            Log.w(TAG, "Database info should not be null at this point"
                    + item.getDisplayName());
            return;
        }
        if(dbInfo.DlStatus <= 0) {
            Log.w(TAG, "Invalid download status " + item.getDisplayName());
            return;
        }
        if(dbInfo.DlLocalServerUrl != null) {
            if (DLMgr.getNbAvailableDownloaders() > 0) {

                showDialog(PROCESSING_DL_DIALOG);
                // A new wrapper is created even if the manager already holds one for this id.
                DownloaderWrapper downloader = DLMgr.createDownloaderForMediaId(item.getMediaId(), item.getMediaUri());
                //set downloader proxy setting from preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String proxyTypePref = prefs.getString("proxyType","No proxy");
                int proxyType;
                if(proxyTypePref.equals("HTTP")) {
                    proxyType = 1;
                } else if(proxyTypePref.equals("SOCKS v4")) {
                    proxyType = 2;
                } else if(proxyTypePref.equals("SOCKS v5")) {
                    proxyType = 3;
                } else {
                    proxyType = 0;
                }
                String proxyUrl = prefs.getString("proxyURL", "");
                int proxyPort = Utils.getProxyPort(prefs);
                downloader.setProxy(proxyUrl, proxyPort, proxyType);

                //update action type to prevent onPrepared to override some action
                ongoingDownloadAction = OngoingDLActionType.RESUME;
                // setupDownloaderToResumeDownload fails if no quality has exactly this bitrate.
                resumeDlBitrate = dbInfo.DLBitrate;
                downloader.asyncPrepare();
            } else {
                Toast.makeText(getApplicationContext(),
                        "No downloader available, please cancel another download first",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.w(TAG, "resumeDownload - DL bitrate <= 0, corruption ??");
        }
    }

    /**
     * called from yes/no dialog
     */
    private void removeMediaFromList() {
        //removing selected item from current list
        //get list item from current mappedMediaList
        if((targetedGroup >= 0) && (targetedGroup < mediaItems.size()) &&
                (targetedPosition >= 0) && (targetedPosition < mediaItems.get(targetedGroup).size())) {
            // The bounds check means a stale target, for example after onResume rebuilt the lists,
            // removes nothing.
            MediaItem item = mediaItems.get(targetedGroup).get(targetedPosition);
            //file removing
            removeMediaFileForItem(item);
            //list content update
            mediaItems.get(targetedGroup).remove(targetedPosition);
            //remove associated data in DB
            MediaMetaInfoDB database = MediaMetaInfoDB.getInstance(getApplicationContext());
            // The database entry for the media id is removed along with the row, even when the
            // file deletion failed.
            database.removeDbEntryForUri(item.getMediaId());

            //UI update
            listAdapter.notifyDataSetChanged();
        }
        //reset targeted item
        targetedGroup = -1;
        targetedPosition = -1;
    }
    /**
     * Deletes the file behind a row: the media file for local media and subtitle files, the
     * description file for plain streaming rows. Other types, EBD rows included, delete nothing
     * and show the failure toast.
     */
    private void removeMediaFileForItem(MediaItem item) {
        boolean deleted=false;
        switch(item.getMediaType()) {
            case LOCAL_MEDIA:
            case SUBTITLE_FILE:
                File mediaFile = new File(item.getMediaUri());
                deleted= mediaFile.delete();
                break;
            case HTTP_STREAMING_MEDIA:
                File mediaDescFile = new File(((StreamingMediaItem)item).getDescriptionFilePath());
                deleted = mediaDescFile.delete();
                break;

            default:
                Log.w(TAG, "removeMediaFileForItem - impossible to remove file for item");
                break;
        }
        // The toast reflects only File.delete's result, not the list or database changes made by
        // the caller.
        if(deleted)
            Toast.makeText(getApplicationContext(), "Media succesfully deleted", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "Impossible to delete media", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the styled about text: app name and version, a blue SDK heading, SDK version, expiry,
     * device id, screen size and model. A failed version, SDK version or device id lookup drops
     * that line or shows error, with a toast for the SDK errors.
     */
    private CharSequence getAboutMessage() {
        SpannableStringBuilder strBuffer = new SpannableStringBuilder();
        strBuffer.append("- App name: ");
        strBuffer.append(getResources().getText(R.string.app_name) + "\n");
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strBuffer.append("- App version: " + packageInfo.versionName + "\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
        int startSpan = strBuffer.length();
        //SDK version section, followed by expiration date
        strBuffer.append("** VoPlayer SDK **" + "\n");
        int endSpan = strBuffer.length();
        // The span covers exactly the heading just appended, from startSpan to endSpan.
        strBuffer.setSpan(fcs, startSpan, endSpan, Spanned.SPAN_COMPOSING);
        try {
            strBuffer.append("- SDK version: " + VOPlayer.getSdkVersion(getApplicationContext()) + "\n");
        }
        catch(VOException e) {
            Log.e(TAG, "Impossible to get SDK version, with status code:" + e.getStatus().toString());
            Toast.makeText(getApplicationContext(), "Impossible to get SDK version, with status code:"
                    + e.getStatus().toString(), Toast.LENGTH_LONG).show();
        }
        //convert to ms
        long sdkExpirationTimeMs = (long) VOPlayer.getSDKExpirationTime(getApplicationContext())*1000;

        // 0 means no expiry; a future value is shown yellow with its formatted date, a past one
        // red as expired.
        if(0 == sdkExpirationTimeMs) {
            strBuffer.append("- No SDK expiration date" + "\n");
        } else {
            startSpan = strBuffer.length();
            if(sdkExpirationTimeMs > System.currentTimeMillis()) {
                fcs = new ForegroundColorSpan(Color.YELLOW);
                DateFormat df = DateFormat.getDateTimeInstance();
                strBuffer.append("- SDK expiration date: " + df.format(new Date(sdkExpirationTimeMs)) + "\n");
            } else {
                fcs = new ForegroundColorSpan(Color.RED);
                strBuffer.append("- SDK expired !" + "\n");
            }
            endSpan = strBuffer.length();
            strBuffer.setSpan(fcs, startSpan, endSpan, Spanned.SPAN_COMPOSING);
        }

        // Stays error when either exception is caught; the missing permission case is caught first
        // because it is listed before the general exception.
        String deviceID = "error";
        try {
            deviceID = VOPlayer.getUniqueIdentifier(getApplicationContext());
        } catch (VOMissingPermissionException e) {
            Log.e(TAG, "Impossible to get device ID, with missing permission:"
                            + Arrays.toString(e.getPermissions()));
            Toast.makeText(getApplicationContext(), "Impossible to get device ID with missing permission:"
                            + Arrays.toString(e.getPermissions()), Toast.LENGTH_LONG).show();
        }
        catch(VOException e) {
            Log.e(TAG, "Impossible to get device ID, with status code:" + e.getStatus().toString());
            Toast.makeText(getApplicationContext(), "Impossible to get device ID, with status code:"
                    + e.getStatus().toString(), Toast.LENGTH_LONG).show();
        }
        strBuffer.append("- Device ID: " + deviceID);

        VOSystemInfo sysInfo = VOSystemInfoRetriever.getSystemInfo(this.getApplicationContext());
        strBuffer.append("\n- Screen size: " + sysInfo.screenWidth+"x"+sysInfo.screenHeight);
        strBuffer.append("\n- Model name: " + sysInfo.deviceModel);

        return strBuffer;

    }

    /**
     * set up the base UI in case user click on the item
     *
     * @param groupPosition
     * @param childPosition
     */
    private void onMediaItemClick(int groupPosition, int childPosition) {
        MediaItem mediaItem = mediaItems.get(groupPosition).get(childPosition);
        MediaType mediaType = mediaItem.getMediaType();
        // Subtitle files fall outside the switch, so tapping them does nothing; playback from a
        // tap never uses the saved position.
        switch (mediaType) {
            case HTTP_STREAMING_MEDIA:
            case LOCAL_MEDIA:
            case HTTP_STREAMING_MEDIA_EBD:
            case MEDIA_PLAYLIST:
                startPlayback(mediaItem, false);
                break;
        }
    }

    /**
     * Builds the player intent from the row and its database record. Downloaded rows, DlStatus
     * above 0, play from the local server URL once startLocalHttpServer succeeds, with the
     * original URI in dlOriginalUri; a failed start shows a toast and nothing launches. Saved
     * position, subtitle, timed text and audio choices are passed as extras.
     */
    private void startPlayback(MediaItem mediaItem, boolean useResumeTime) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), PlayerActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        Uri mediaUri = Uri.parse(mediaItem.getMediaUri());

        // prepareBeforePlayback later reads the dbFaasOffline extra from this intent.
        Utils.fillIntentWithMediaItem(i, mediaItem);
        //send extra parameters depending on type
        DatabaseInfo dbInfo = mediaItem.getAssociatedDBInfo();
        if(dbInfo != null) {
            if(dbInfo.DlStatus > 0) {
                Log.d(TAG, "startPlayback - THIS IS AN DL STREAM > need to start server first");
                boolean started = startLocalHttpServer();
                if(!started) {
                    Log.e(TAG,"startPlayback - Error with local HTTP server");
                    Toast.makeText(getApplicationContext(),
                            "Error when starting local HTTP server.\nPlayback impossible.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                i.putExtra("dlOriginalUri", mediaUri.toString());
                // Single quotes are stripped from the stored URL before parsing, as in
                // startDRMManagerActivity.
                mediaUri = Uri.parse(dbInfo.DlLocalServerUrl.replace("'",""));
                i.putExtra("localServer", true);
            }
            // Only the resume button passes true.
            if(useResumeTime) {
                i.putExtra("resumeTime", dbInfo.lastPlaybackPosInMs);
            }
            if(dbInfo.associatedSubtitleFile != null) {
                i.putExtra("subtitleFile", dbInfo.associatedSubtitleFile);
            }
            if(dbInfo.associatedTimedTextTrack != null) {
                i.putExtra("subtitleTrack", dbInfo.associatedTimedTextTrack);
            }

            // Sent whenever a record exists, even with no track stored.
            i.putExtra("subtitleTrackType", dbInfo.associatedTimedTextType);
            if(dbInfo.associatedAudioTrack != null) {
                i.putExtra("audio_lng", dbInfo.associatedAudioTrack);
            }
        }

        Log.d(TAG, "starting playback for uri: " + mediaUri);
        i.setData(mediaUri);
        i.putExtra("nativeBrowserCall", true);
        i.putExtra("mediaId",mediaItem.getMediaId());

        //check if we have to reset some things before playback
        prepareBeforePlayback(i);
        startActivity(i);
    }

    /**
     * Removes lastCodecExceptionType from the benchmark preferences when FaasOffline is on in
     * settings or the intent carries a dbFaasOffline value; the other benchmark keys stay.
     */
    private void prepareBeforePlayback(Intent playerStartIntent)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean faasOfflineEnabled = prefs.getBoolean("enableFaasOffline",false);
        String localFAASOffline = playerStartIntent.getStringExtra("dbFaasOffline");

        //manage benchmark data
        if(faasOfflineEnabled || (null != localFAASOffline)) {
            // remove lastCodecExceptionType in case of FaasOffline
            Log.d(TAG, "prepareBeforePlayback FaasOffline enabled");
            SharedPreferences mySPrefs = getApplicationContext().getSharedPreferences("VOPlayerBenchmarkPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = mySPrefs.edit();
            editor.remove("lastCodecExceptionType");
            editor.apply();
        }
    }

    /**
     * Returns the manager's result directly; playback and the DRM manager both call it before
     * using a local server URL.
     */
    private boolean startLocalHttpServer() {
        return DLMgr.startLocalServer();
    }

    /**
     * Called when an item in the list is clicked.
     */
    public boolean onChildClick(ExpandableListView parent, View view, int groupId,
                                int childId, long id) {
        onMediaItemClick(groupId, childId);
        // Returning true marks the tap as handled.
        return true;
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.medialist_activity_menu, menu);

        return true;
    }

    /**
     * Each known item is handled here and returns true; anything else goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_benchmark_data:
                this.clearBenchmarkData();
                return true;
            case R.id.youbora_options:
                // The config screen is shown with this activity as its context.
                YouboraConfigManager.Companion.getInstance().showConfig(this);
                return true;
            case R.id.loglevels_menu:
                //start intent
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LogLevelsActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                return true;
            case R.id.settings:
                //start intent
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(getApplicationContext(), SettingsActivity.class);
                settingsIntent.setAction(Intent.ACTION_VIEW);
                startActivity(settingsIntent);
                return true;
            case R.id.about_menu:
                // Uses the managed dialog, so the about text is built once per activity.
                showDialog(ABOUT_DIALOG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Erases every key in the benchmark preferences; commit writes synchronously, while
     * prepareBeforePlayback uses apply for its single key.
     */
    private void clearBenchmarkData() {
        SharedPreferences benchmarkPrefs = getSharedPreferences("VOPlayerBenchmarkPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = benchmarkPrefs.edit();
        prefEditor.clear();
        prefEditor.commit();
        Toast.makeText(getApplicationContext(), "Benchmark preferences erased", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same routing as a tap but playback starts at the saved position; playlists and subtitle
     * files are ignored by this button.
     */
    @Override
    public void onResumeButtonClick(int groupId, int childId) {
        MediaItem mediaItem = mediaItems.get(groupId).get(childId);
        MediaType mediaType = mediaItem.getMediaType();
        switch (mediaType) {
            case HTTP_STREAMING_MEDIA:
            case LOCAL_MEDIA:
            case HTTP_STREAMING_MEDIA_EBD:
                //this pick function works fine regardless of type
                startPlayback(mediaItem, true);
                break;
        }
    }

    /**
     * Shows a details dialog for a streaming row: the full URI, the Vmx values when both are set,
     * the subtitle file name with its track, the last position and, for downloads, progress and
     * bitrate.
     */
    private void displayStreamingMediaDetailDialog(StreamingMediaItem mediaItem) {
        Log.d(TAG, "testMediaDetail " + mediaItem.getMediaUri());
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.mediaitem_detail_dialog,
                (ViewGroup) findViewById(R.id.mediadetail_dialog_root));
        TextView mediaUri = (TextView) layout.findViewById(R.id.detail_complete_uri);
        mediaUri.setText(mediaItem.getMediaUri());
        //display VMX info if any
        if ((null != mediaItem.getBootAddress()) &&
                (null != mediaItem.getCompanyName())) {

            TextView bootAddressTitle = (TextView) layout.findViewById(R.id.detail_vmx_address_title);
            bootAddressTitle.setVisibility(View.VISIBLE);
            TextView bootAddress = (TextView) layout.findViewById(R.id.detail_vmx_address);
            bootAddress.setVisibility(View.VISIBLE);
            bootAddress.setText(mediaItem.getBootAddress());

            TextView companyNameTitle = (TextView) layout.findViewById(R.id.detail_vmx_name_title);
            companyNameTitle.setVisibility(View.VISIBLE);
            TextView companyName = (TextView) layout.findViewById(R.id.detail_vmx_name);
            companyName.setVisibility(View.VISIBLE);
            companyName.setText(mediaItem.getCompanyName());
        }
        DatabaseInfo dbInfo =
                mediaItem.getAssociatedDBInfo();
        if (dbInfo != null) {
            if (dbInfo.associatedSubtitleFile != null) {
                // Only the file name is shown, with the track added after a dash when one is
                // stored.
                TextView associatedSubtitle = (TextView) layout.findViewById(R.id.detail_associated_subtitle);
                File file = new File(dbInfo.associatedSubtitleFile);
                String text = file.getName();
                if (dbInfo.associatedTimedTextTrack != null) {
                    text = text + " - " + dbInfo.associatedTimedTextTrack;
                }
                associatedSubtitle.setText(text);
            }
            //stats for last resuming pos
            TextView lastPos = (TextView) layout.findViewById(R.id.detail_resume_pos);
            ProgressBar progress = (ProgressBar) layout.findViewById(R.id.detail_resume_pos_progress);
            // The bar shows only when a position is saved and is below the duration; a position of
            // 0, or one at or past the end, shows None.
            if ((dbInfo.lastPlaybackPosInMs > 0) &&
                    (dbInfo.mediaDurationInMs > dbInfo.lastPlaybackPosInMs)) {
                progress.setMax(dbInfo.mediaDurationInMs);
                progress.setProgress(dbInfo.lastPlaybackPosInMs);

                lastPos.setText(VOUtils.convertTimeToText(dbInfo.lastPlaybackPosInMs));
            } else {
                progress.setVisibility(View.GONE);
                lastPos.setText("None");
            }
            if (dbInfo.DlStatus > 0) {
                LinearLayout dlLayout = (LinearLayout) layout.findViewById(R.id.detail_dl_layout);
                dlLayout.setVisibility(View.VISIBLE);
                TextView dlProgress = (TextView) layout.findViewById(R.id.detail_dl_progress);
                // Status 1 reads Locally available; any other positive status shows a percentage,
                // so DLProgress 30000 of a 120000 ms duration gives 25.0 %.
                if (1 == dbInfo.DlStatus) {
                    dlProgress.setText("Locally available");
                } else {
                    dlProgress.setText(((float) dbInfo.DLProgress / dbInfo.mediaDurationInMs) * 100 + " %");
                }
                TextView dlBitrate = (TextView) layout.findViewById(R.id.detail_dl_bitrate);
                // Integer division: a bitrate of 1499999 shows as 1499 kbps.
                dlBitrate.setText(dbInfo.DLBitrate / 1000 + " kbps");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds the lists in place after refreshing the source, so the list objects already given
     * to the adapter stay the same; the Subtitles group is skipped as in fillMappedMedias, and the
     * extra live row is not added.
     */
    private void refreshMediaList() {
        mediaGroups.clear();
        mediaItems.clear();
        MediasMapperInterface mediaHolder = getRequiredMediaHolder();
        if(null != mediaHolder) {
            mediaHolder.refresh();
            Map<String, List<MediaItem>> mappedMediaItems = mediaHolder.getMappedMedias();
            for (String mapKey : mappedMediaItems.keySet()) {
                //subtitles are not listed as a group
                if (!mapKey.equalsIgnoreCase("Subtitles")) {
                    this.mediaGroups.add(mapKey);
                    this.mediaItems.add(mappedMediaItems.get(mapKey));
                }
            }
        }
    }

    /**
     * Collects rows from every group whose media id equals the given one, ignoring case. Rows of
     * any type are returned, so callers filter by type themselves; an empty list means nothing
     * matched.
     */
    private List<MediaItem> findStreamingItemsMatchingMediaId(String mediaId) {
        ArrayList<MediaItem> foundMediaItems= new ArrayList<>(0);

        for(List<MediaItem> subList : mediaItems) {
            for(MediaItem item : subList) {
                if(mediaId.equalsIgnoreCase(item.getMediaId())) {
                    foundMediaItems.add(item);
                }
            }
        }
        return foundMediaItems;
    }

    /**
     * Handles downloader errors and returns false in every case. The offline not allowed error
     * only closes the processing dialog and shows a toast; the wrapper is kept and any pending
     * action stays. Any other error clears a pending action and its bitrate, closes the dialog,
     * shows Download error and releases the wrapper for its media id.
     */
    @Override
    public boolean onError(DownloaderWrapper downloader, int what, int extra) {
        boolean keepAlive = false;
        Log.w(TAG, "onError " + downloader.getUri() + " " + what + " " + extra);

        switch(what) {
            case VODownloader.DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED:
                //offline key download not allowed
                try {
                    dismissDialog(PROCESSING_DL_DIALOG);
                } catch (IllegalArgumentException e) {
                    //was not displayed, no need to care
                }
                Toast.makeText(getApplicationContext(),
                        "Download offline key not allowed (ERROR)",
                        Toast.LENGTH_SHORT).show();
                return keepAlive;
            default:
                // A pending action is cleared first so the next menu action is not handled as this
                // one by a later onPrepared.
                if(OngoingDLActionType.NONE != ongoingDownloadAction) {
                    //clean work on-going
                    ongoingDownloadAction = OngoingDLActionType.NONE;
                    resumeDlBitrate = 0;

                    try {
                        dismissDialog(PROCESSING_DL_DIALOG);
                    } catch (IllegalArgumentException e) {
                        //was not displayed, no need to care
                    }
                }
                displayDownloadErrorToast();
                //release downloader
                DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());
                return keepAlive;
        }
    }

    @Override
    public boolean onInfo(DownloaderWrapper downloader, int what, int extra) {
        boolean keepAlive = false;

        Log.d(TAG, "onInfo - " + what+ " " + extra);
        // A downloader prepared only to renew keys is handed back once the renewal ends, or the
        // player would take it for a running download.
        if ((what == VODownloader.DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED || what == VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED) && downloader.getState() == DownloaderWrapper.State.RENEWINGKEYS) {
            DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());
        }
        // Progress and completion copy the database record into matching rows; the renewal
        // completed and offline not allowed cases close the processing dialog opened by
        // renewOfflineKey or deleteDownloadData. Every branch returns false.
        switch(what) {
            case VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS:
                //periodic update of DL progress
                updateDlProgress(downloader);
                return keepAlive;
            case VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED:
                //end of download, dispatch updated status to list
                updateDlCompleted(downloader);
                return keepAlive;
            case VODownloader.DOWNLOADER_INFO_LOWSPACE:
                //low storage space
                Toast.makeText(getApplicationContext(), "Low storage space !!", Toast.LENGTH_SHORT).show();
                return keepAlive;
            case VODownloader.DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED:
                Toast.makeText(getApplicationContext(), "Offline key not allowed", Toast.LENGTH_SHORT).show();
                //remove dialog as it will not be needed anymore
                try {
                    dismissDialog(PROCESSING_DL_DIALOG);
                } catch (IllegalArgumentException e) {
                    //was not displayed, no need to care
                }
                return keepAlive;
            case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED:
                Toast.makeText(getApplicationContext(), "Starting key renewal", Toast.LENGTH_SHORT).show();
                return keepAlive;
            case VODownloader.DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED:
                Toast.makeText(getApplicationContext(), "Key renewal completed", Toast.LENGTH_SHORT).show();
                try {
                    dismissDialog(PROCESSING_DL_DIALOG);
                } catch (IllegalArgumentException e) {
                    //was not displayed, no need to care
                }
                return keepAlive;
        }
        return keepAlive;
    }
    /**
     * Finishes whichever action was stored before asyncPrepare. RESUME and RENEW_KEY select the
     * saved quality and restore tracks; RESUME then starts downloading, while RENEW_KEY calls
     * renewOfflineKeys and leaves cleanup to onInfo. DELETE removes the data and clears the
     * record, and GET_EXPIRATION shows the expiry and releases the wrapper.
     */
    @Override
    public void onPrepared(DownloaderWrapper downloader) {
        switch(ongoingDownloadAction) {
            case RESUME:
                // On success the action and bitrate are cleared so the next menu action can start;
                // the wrapper stays with the manager because start was called on it.
                if(setupDownloaderToResumeDownload(downloader)) {
                    //reset dl bitrate so that we can resume an action directly after
                    resumeDlBitrate = 0;
                    //reset action type
                    ongoingDownloadAction = OngoingDLActionType.NONE;
                    //update GUI to dismiss processing dialog
                    try {
                        dismissDialog(PROCESSING_DL_DIALOG);
                    } catch (IllegalArgumentException e) {
                        //was not displayed, no need to care
                    }
                } else {
                    // Failure releases the wrapper so its slot is free again.
                    Toast.makeText(getApplicationContext(), "Impossible to resume download", Toast.LENGTH_SHORT).show();
                    ongoingDownloadAction = OngoingDLActionType.NONE;
                    resumeDlBitrate = 0;
                    DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());
                    try {
                        dismissDialog(PROCESSING_DL_DIALOG);
                    } catch (IllegalArgumentException e) {
                        //was not displayed, no need to care
                    }
                }
                break;
            case RENEW_KEY:
                if(setupDownloaderToResumeDownload(downloader)) {
                    downloader.renewOfflineKeys();
                } else {
                    Toast.makeText(getApplicationContext(), "Impossible to renew keys", Toast.LENGTH_SHORT).show();
                    ongoingDownloadAction = OngoingDLActionType.NONE;
                    resumeDlBitrate = 0;
                    DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());
                    try {
                        dismissDialog(PROCESSING_DL_DIALOG);
                    } catch (IllegalArgumentException e) {
                        //was not displayed, no need to care
                    }
                }
                break;
            case DELETE:
                String deletedMediaId = downloader.getMediaId();
                // The id is read first so it is available for the database and list updates after
                // deleteData.
                downloader.deleteData();
                //update database info to remove right information
                MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
                DatabaseInfo dbInfo =
                        db.getAssociatedDataForMedia(deletedMediaId);
                if(dbInfo != null) {
                    //invalidate values
                    dbInfo.DlStatus = 0;
                    dbInfo.DLProgress = 0;
                    dbInfo.DlLocalServerUrl = null;
                    dbInfo.lastPlaybackPosInMs = 0;
                    db.setDbInfoForMedia(deletedMediaId, dbInfo);
                } else {
                    Log.e(TAG, "Database info should not be null at this point"
                            + deletedMediaId);
                }
                //update ui
                updateListForDlDeleted(deletedMediaId);
                //release downloader
                DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());

                try {
                    dismissDialog(PROCESSING_DL_DIALOG);
                } catch (IllegalArgumentException e) {
                    //was not displayed, no need to care
                }
                //reset current DL action type
                ongoingDownloadAction = OngoingDLActionType.NONE;
                break;
            case GET_EXPIRATION:
                int nbQualities = downloader.getNbQualities();
                int selectedQualityId = -1;
                // Same bitrate match as in showKeyExpirationForMedia; with no match no toast
                // appears, but the wrapper is still released below.
                for(int i=0; i< nbQualities; i++) {
                    if(resumeDlBitrate == downloader.getBitrateByIndex(i)) {
                        selectedQualityId = i;
                        break;
                    }
                }
                if (selectedQualityId >= 0) {
                    downloader.selectQualityByIndex(selectedQualityId);
                    int expires = downloader.getOfflineKeysExpiration();
                    //display toast message
                    Toast.makeText(getApplicationContext(),"expiration: " + expires, Toast.LENGTH_SHORT).show();
                }
                DLMgr.releaseDownloaderForMediaId(downloader.getMediaId());
                break;
            default:
                Log.w(TAG, "recieved onPrepared event without any associated action...");
                break;
        }
    }

    /**
     * Returns false for a null wrapper, when no quality has the saved bitrate, or when start
     * throws UnsupportedOperationException. Otherwise it selects the quality, restores the saved
     * subtitle and audio track lists, and starts downloading unless the pending action is
     * RENEW_KEY. It reads the database record with no null check, so a record must exist for the
     * wrapper's media id.
     */
    private boolean setupDownloaderToResumeDownload(DownloaderWrapper downloader) {
        if(downloader == null) {
            Log.e(TAG, "selectQualityAndStartDownloader - downloader cannot be null!");
            return false;
        }
        int nbQualities = downloader.getNbQualities();
        int selectedQualityId = -1;
        for(int i=0; i< nbQualities; i++) {
            if(resumeDlBitrate == downloader.getBitrateByIndex(i)) {
                selectedQualityId = i;
                break;
            }
        }
        if (selectedQualityId >= 0) {
            downloader.selectQualityByIndex(selectedQualityId);
        } else {
            Log.w(TAG, "selectQualityAndStartDownloader - could not found selectedQuality for download with uri" +
                    downloader.getUri());
            return false;
        }
        //restore previously selected tracks
        MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
        DatabaseInfo dbInfo = db.getAssociatedDataForMedia(downloader.getMediaId());
        String[] subTracks;
        if(dbInfo.DLSelectedSubtitles != null) {
            // Stored lists are comma separated: eng,fre becomes the two entries eng and fre.
            subTracks = dbInfo.DLSelectedSubtitles.split(",");
            downloader.setSubtitleTracks(subTracks);
        }
        String[] audioTracks;
        if(dbInfo.DLSelectedAudioTracks != null) {
            audioTracks = dbInfo.DLSelectedAudioTracks.split(",");
            downloader.setAudioTracks(audioTracks);
        }

        // For RENEW_KEY the quality and tracks are still set, but the caller renews keys instead
        // of starting.
        if (OngoingDLActionType.RENEW_KEY != ongoingDownloadAction) {
            //do not relaunch dl in case of RENEW_KEY
            try {
                downloader.start();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * Clears download status, progress, local URL, bitrate and saved position in the in-memory
     * records of every row sharing the id, then redraws; rows without a record are left as they
     * are.
     */
    private void updateListForDlDeleted(String mediaId) {
        final List<MediaItem> matchItems = findStreamingItemsMatchingMediaId(mediaId);
        if(matchItems.size()>0) {
            for (MediaItem i : matchItems) {
                DatabaseInfo dbInfo = i.getAssociatedDBInfo();
                if(dbInfo != null) {
                    dbInfo.DlStatus = 0;
                    dbInfo.DLProgress = 0;
                    dbInfo.DlLocalServerUrl = null;
                    dbInfo.DLBitrate = 0;
                    dbInfo.lastPlaybackPosInMs = 0;
                    i.setAssociatedDBInfo(dbInfo);
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Re-links every row to the database record stored under its media id, then redraws the list.
     */
    private void updateDlList() {
        MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());

        for(List<MediaItem> subList : mediaItems) {
            for(MediaItem item : subList) {
                DatabaseInfo dbInfo = db.getAssociatedDataForMedia(item.getMediaId());
                item.setAssociatedDBInfo(dbInfo);
            }
        }
        listAdapter.notifyDataSetChanged();
    }
    /**
     * Gives every row with the finished id, of any type, the fresh database record; unlike
     * updateDlProgress it does not filter by type.
     */
    private void updateDlCompleted(DownloaderWrapper downloader) {
        final String updatedId = downloader.getMediaId();
        List<MediaItem> matchItems = findStreamingItemsMatchingMediaId(updatedId);
        if(matchItems.size()>0) {
            //get updated associatedMediaInfo in db
            MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
            DatabaseInfo dbInfo = db.getAssociatedDataForMedia(updatedId);

            for (MediaItem i : matchItems) {
                i.setAssociatedDBInfo(dbInfo);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * On each progress event the database is read once and the record is shared by all matching
     * streaming rows, plain and EBD.
     */
    private void updateDlProgress(DownloaderWrapper downloader) {
        final String updatedId = downloader.getMediaId();
        List<MediaItem> matchItems = findStreamingItemsMatchingMediaId(updatedId);
        Log.d(TAG, "updateDlProgress - for mediaId: " + updatedId);
        if(matchItems.size()>0) {
            Log.d(TAG, "updateDlProgress - found " + matchItems.size()
                    + " items matching url: " + updatedId);
            //get updated associatedMediaInfo in db
            MediaMetaInfoDB db = MediaMetaInfoDB.getInstance(getApplicationContext());
            DatabaseInfo dbInfo = db.getAssociatedDataForMedia(updatedId);

            for (MediaItem i : matchItems) {
                Log.d(TAG, "updateDlProgress for item: " + i.toString());
                // Local media or subtitle rows that share the id are skipped.
                if ((i.getMediaType() != MediaType.HTTP_STREAMING_MEDIA) &&
                        (i.getMediaType() != MediaType.HTTP_STREAMING_MEDIA_EBD) ){
                    Log.d(TAG, "Wrong type, continue");
                    continue;
                }
                i.setAssociatedDBInfo(dbInfo);
            }
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Registered with the Cast session manager in onResume and removed in onPause, both only when
     * the manager was obtained.
     */
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();


    /**
     * Shows a toast for each Cast session change; it keeps no state and changes nothing else.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session starting",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionStarted(Session session, String s) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session started",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session start failed ! Error = " + i,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session suspended",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionResuming(Session session, String s) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session resuming",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session resumed",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session resume failed !",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionEnding(Session session) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session ending",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSessionEnded(Session session, int i) {
            Toast.makeText(getApplicationContext(),"ChromeCast Session ended",Toast.LENGTH_SHORT).show();
        }
    }
}
