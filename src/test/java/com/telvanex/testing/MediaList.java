package com.telvanex.testing;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.activities.MediaListActivity;
import com.telvanex.voplayerdemo.downloader.DownloadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The media list as a user fills it (the custom list file, vop_medias.xml) and uses it (tap and long-press menu on
 * the rows of its first group), and the download manager the app keeps for the whole process, dropped between tests.
 */
public final class MediaList {

    private MediaList() {
    }

    /** Writes the custom list file with one section holding the given Stream elements. */
    public static void write(String streams) throws IOException {
        Files.write(new File(Constants.MEDIA_LIST_OVERRIDE_FILE).toPath(),
                ("<voplayer><ListSection name=\"Tests\">" + streams + "</ListSection></voplayer>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    /** A Stream element of the list file: the name, the uri and further tags as "Tag", "value" pairs. */
    public static String stream(String name, String uri, String... tags) {
        StringBuilder xml = new StringBuilder("<Stream name=\"" + name + "\"><uri>" + uri + "</uri>");
        for (int i = 0; i < tags.length; i += 2) {
            xml.append('<').append(tags[i]).append('>').append(tags[i + 1]).append("</").append(tags[i]).append('>');
        }
        return xml.append("</Stream>").toString();
    }

    /** Removes the list file, stops the download manager's local server and drops the manager. */
    public static void clear() {
        new File(Constants.MEDIA_LIST_OVERRIDE_FILE).delete();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).stopLocalServer();
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    }

    /** Taps the row. */
    public static void tap(MediaListActivity activity, int child) {
        ExpandableListView list = activity.findViewById(R.id.medialist);
        int position = position(list, child);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row and picks the action with that title from its menu. */
    public static void longPress(MediaListActivity activity, int child, String action) {
        ExpandableListView list = activity.findViewById(R.id.medialist);
        list.showContextMenuForChild(row(list, position(list, child)));
        pick(action);
    }

    /** Picks the item with that text from the list of the dialog on screen. */
    public static void pick(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    private static int position(ExpandableListView list, int child) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
    }

    private static View row(ExpandableListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
