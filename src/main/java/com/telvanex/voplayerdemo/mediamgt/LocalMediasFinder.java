/*
 * Singleton that builds the list of playable items from embedded streams in AppConfig and from
 * files in two fixed folders on external storage. refresh clears the list, adds the embedded
 * streams and scans the top level of each existing folder. Each scanned file becomes a stream,
 * playlist, subtitle or local item by extension, with its database metadata attached. Last,
 * streaming items needing DRM support that the player SDK version string does not report are
 * dropped. getMedias returns the same list object that the next refresh clears and refills.
 */
package com.telvanex.voplayerdemo.mediamgt;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.AppConfig;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocalMediasFinder implements MediaFinderInterface {
    private static final String TAG = "LocalMediasFinder";
    /**
     * Only the top level of each folder is scanned, and a folder that does not exist is skipped.
     */
    public static final String consideredDirectories[] =
            {
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/qp3_medias",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/vop_medias",
            };
    protected static LocalMediasFinder instance;
    private static final String[] SUBTITLE_EXTENSIONS = new String[]{"srt", "smi", "vtt", "ttml"};
    private static final String[] LOCAL_FILE_EXTENSIONS = new String[]{"wmv", "asf", "mp4"};
    protected List<MediaItem> mediaItems;
    protected Context context;
    /**
     * Folder of the first .pem file seen; it is never reset, so it carries over into later
     * refreshes.
     */
    private String certFilePathSdcardStorage = null;


    protected LocalMediasFinder(Context context) {
        this.context = context;
        mediaItems = new ArrayList<>();
    }

    /**
     * The context of the first call is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static LocalMediasFinder getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocalMediasFinder(ctx);
        }
        return instance;
    }

    /**
     * Returns -1 when no item is left after filtering and 0 otherwise; refresh discards this
     * value.
     */
    private int fillMediaList() {
        // Clearing first makes each refresh rebuild the list instead of appending duplicates.
        mediaItems.clear();
        addEmbeddedMediaItems();
        Log.d(TAG, "retrieveFilesListAndInfos - storage state:" + Environment.getExternalStorageState());

        for (String directory : consideredDirectories) {
            File dir = new File(directory);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                // listFiles returns null when the folder cannot be listed, so that case is skipped
                // before processFilesList.
                if (files != null) {
                    processFilesList(files, false);
                }
            }
        }
        filterMediaByDRMSupport();

        int totalMedias = mediaItems.size();
        if (totalMedias == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    private void filterMediaByDRMSupport() {
        boolean vmxSDK = false;
        boolean plrSDK = false;
        boolean voDrmSDK = false;
        // If the version lookup throws VOException, all three flags stay false and every
        // DRM-dependent streaming item below is removed.
        try {
            String sdkVersion = VOPlayer.getSdkVersion(context);
            vmxSDK = sdkVersion.contains("_VMX") || sdkVersion.contains("_vmx");
            plrSDK = sdkVersion.contains("_PR_") || sdkVersion.contains("_WVPR_") || sdkVersion.contains("_PRWV_") || sdkVersion.contains("_plr_");
            voDrmSDK = sdkVersion.contains("VODRM");
        } catch (VOException e) {
            // do nothing
        }
        int nbItems = mediaItems.size();
        // Walking from the end keeps remove(i) from shifting items not yet visited; with three
        // items, removing index 2 leaves indices 0 and 1 unchanged.
        for (int i = nbItems - 1; i >= 0; i--) {
            MediaItem item = mediaItems.get(i);
            if (item instanceof StreamingMediaItem) {
                StreamingMediaItem sItem = ((StreamingMediaItem) item);
                // remove takes an int here, so it removes by index. An item with a boot address is
                // dropped unless the version contains _VMX or _vmx, and the DRM agent type checks
                // apply only to items without a boot address.
                if (sItem.getBootAddress() != null && !vmxSDK) mediaItems.remove(i);
                else if ("DrmAgentTypePlayready".equals(sItem.getDrmAgentType()) && !plrSDK) mediaItems.remove(i);
                else if ("DrmAgentTypeVoDrm".equals(sItem.getDrmAgentType()) && !voDrmSDK) mediaItems.remove(i);
            }
        }
    }

    private void processFilesList(File[] files, boolean includeSubFolders) {
        // Recursion happens only when includeSubFolders is true, and fillMediaList passes false.
        if (files.length == 0) return;
        MediaMetaInfoDB database = MediaMetaInfoDB.getInstance(context);
        for (File file : files) {
            if (file.isDirectory()) {
                if (includeSubFolders) {
                    File subList[] = file.listFiles();
                    if (subList != null) {
                        processFilesList(subList, includeSubFolders);
                    }
                }
            } else {
                String lowCaseExtension;
                try {
                    lowCaseExtension = Utils.getFileLowerCaseExtension(file.getAbsolutePath());
                } catch (Exception e) {
                    // Any exception from the extension lookup skips this file silently.
                    continue;
                }
                if (lowCaseExtension.equals("qp35")) {
                    // A failing read, database lookup or parse is printed and the file skipped,
                    // while the rest of the list is still processed.
                    try {
                        StreamingMediaItem mediaItem = readHLSMediaItemFromQP35File(file);
                        DatabaseInfo dbInfo = database.getAssociatedDataForMedia(mediaItem.getMediaId());
                        mediaItem.setAssociatedDBInfo(dbInfo);
                        addMediaInList(mediaItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (lowCaseExtension.equals("vop") || lowCaseExtension.equals("op")) {
                    try {
                        MediaItem mediaItem = readHLSMediaItemFromOPFile(file);
                        if (mediaItem == null) {
                            Log.w(TAG, "Invalid .vop/.op file: " + file.getAbsolutePath());
                        } else if (MediaItem.MediaType.MEDIA_PLAYLIST == mediaItem.getMediaType()) {
                            DatabaseInfo dbInfo = database.getAssociatedDataForMedia(mediaItem.getMediaId());
                            mediaItem.setAssociatedDBInfo(dbInfo);
                            addMediaInList(mediaItem);
                        } else {
                            DatabaseInfo dbInfo = database.getAssociatedDataForMedia(mediaItem.getMediaId());
                            mediaItem.setAssociatedDBInfo(dbInfo);
                            addMediaInList(mediaItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (lowCaseExtension.equals("pem")) {
                    // Remembers the folder of the first .pem file found; it is passed to the .op/.vop parser
                    if (certFilePathSdcardStorage == null) {
                        String path = file.getAbsolutePath();
                        // Keeps the path up to the last separator, so /x/vop_medias/key.pem gives
                        // /x/vop_medias; .vop/.op files parsed before this point in the first scan
                        // get null instead.
                        certFilePathSdcardStorage = path.substring(0, path.lastIndexOf(File.separator));
                    }
                } else {
                    // Subtitle extensions are checked before the local ones, and subtitle items
                    // get no database info.
                    boolean subtitleExtenstion = isExtentionSubtitle(lowCaseExtension);
                    if (subtitleExtenstion) {
                        // Subtitle and local items use the MD5 hash of the full file name as id,
                        // so equal names in both folders give equal ids.
                        SubtitleMediaItem subtitleItem = new SubtitleMediaItem(Utils.getMD5Hash(file.getName()), file.getAbsolutePath(), file.getName());
                        addMediaInList(subtitleItem);
                    } else {
                        boolean localFile = Utils.isStringInList(lowCaseExtension, LOCAL_FILE_EXTENSIONS);
                        if (localFile) {
                            LocalFileMediaItem locaItem = new LocalFileMediaItem(Utils.getMD5Hash(file.getName()), file.getAbsolutePath(), file.getName());
                            DatabaseInfo dbInfo = database.getAssociatedDataForMedia(locaItem.getMediaId());
                            locaItem.setAssociatedDBInfo(dbInfo);
                            addMediaInList(locaItem);
                        }
                    }
                }
            }
        }
    }

    private void addMediaInList(MediaItem mediaItem) {
        mediaItems.add(mediaItem);
    }

    private boolean isExtentionSubtitle(String extension) {

        for (String testExt : SUBTITLE_EXTENSIONS) {
            if (extension.equals(testExt)) {
                return true;
            }
        }
        return false;
    }

    private void addEmbeddedMediaItems() {
        AppConfig appConfig = AppConfig.getInstance(context);
        mediaItems.addAll(appConfig.getEmbeddedStreams());
    }

    private MediaItem readHLSMediaItemFromOPFile(File descriptionFile) throws Exception {
        Log.v(TAG, "readHLSMediaItemFromOPFile " + descriptionFile.getName());

        // The id is the file name without its last extension, unhashed, e.g. show.vop gives show.
        String mediaId = descriptionFile.getName().substring(0, descriptionFile.getName().lastIndexOf('.'));

        // Returns null when the parser yields no item, and processFilesList logs such files as
        // invalid.
        MediaItem mediaItem = MediaDescriptionParser.readMediaItemFromXMLDesc(mediaId, new FileInputStream(descriptionFile), certFilePathSdcardStorage);
        if (mediaItem != null) {
            mediaItem.setDescriptionFilePath(descriptionFile.getAbsolutePath());
        }
        return mediaItem;
    }

    private StreamingMediaItem readHLSMediaItemFromQP35File(File descriptionFile) throws IOException {
        FileReader fileReader = new FileReader(descriptionFile);
        BufferedReader buffer = new BufferedReader(fileReader);
        // Only the first line is read and trimmed; it becomes the stream URL and the rest of the
        // file is ignored.
        String strUrl = buffer.readLine();
        buffer.close();
        fileReader.close();
        // readLine returns null for an empty file, and the IOException thrown here is caught and
        // printed by processFilesList.
        if (strUrl == null) {
            Log.w(TAG, "readHLSMediaItemFromQP35File Error when reading file " + descriptionFile.getAbsolutePath());
            throw new IOException();
        }
        strUrl = strUrl.trim();

        // For news.qp35 the display name is news and the id is the MD5 hash of news.
        String displayName = descriptionFile.getName().substring(0, descriptionFile.getName().lastIndexOf('.'));
        StreamingMediaItem mediaItem = new StreamingMediaItem(Utils.getMD5Hash(displayName), strUrl, displayName, false);
        mediaItem.setDescriptionFilePath(descriptionFile.getAbsolutePath());
        return mediaItem;
    }


    @Override
    public Collection<MediaItem> getMedias() {
        // The live list is returned, so a caller holding it sees its contents replaced on the next
        // refresh.
        return mediaItems;
    }

    @Override
    public void refresh() {
        fillMediaList();
    }
}
