package com.telvanex.testing;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.voplayerdemo.Constants;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.activities.DownloadActivity;
import com.telvanex.voplayerdemo.activities.MediaListActivity;
import com.telvanex.voplayerdemo.downloader.DownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media list as a user fills it (the custom list file, vop_medias.xml), reads it and uses it (tap and long-press
 * menu on the rows of its first group, the download screen it opens), and the download manager the app keeps for the
 * whole process, dropped between tests.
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
        Screens.pick(action);
    }

    /** Starts the download screen the list opened ("Downloader" on a row), once it lists the stream's 2 variants. */
    public static ActivityController<DownloadActivity> downloads(MediaListActivity activity)
            throws InterruptedException {
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView variants = screen.get().findViewById(R.id.variantsList);
        waitFor(() -> variants.getCount() == 2);
        return screen;
    }

    /** The titles of the rows, each group's title followed by its items' titles, as the list's adapter shows them. */
    public static List<String> titles(MediaListActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.medialist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            titles.add(title(adapter.getGroupView(group, true, null, list), R.id.medialist_header_title));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                titles.add(title(adapter.getChildView(group, child, false, null, list), R.id.medialist_item_title_txt));
            }
        }
        return titles;
    }

    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int position(ExpandableListView list, int child) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
    }

    private static View row(ExpandableListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
