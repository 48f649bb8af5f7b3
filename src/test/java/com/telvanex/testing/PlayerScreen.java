package com.telvanex.testing;

import android.content.Intent;

import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.activities.PlayerActivity;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;

/** The player screen, started from an intent as the app starts it. */
public final class PlayerScreen {

    private PlayerScreen() {
    }

    /** The screen's player, once its surface has created it. */
    public static VOPlayer player(PlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "mMediaPlayer");
    }

    /** The intent the media list starts the screen with for the item, leaving out what it has stored for it. */
    public static Intent intent(MediaItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .setAction(Intent.ACTION_VIEW);
        Utils.fillIntentWithMediaItem(intent, item);
        return intent.putExtra("mediaId", item.getMediaId());
    }

    /** The events the analytics adapters fired, as the stand-in plugin logs them ("ad " before an ad's). */
    public static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Youbora")) {
            events.add(line.msg.substring(0, line.msg.indexOf(" account=")));
        }
        return events;
    }

    /** Starts the screen and waits until its player plays. */
    public static ActivityController<PlayerActivity> play(Intent intent) throws InterruptedException {
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        waitFor(() -> player(screen.get()) != null && player(screen.get()).isPlaying());
        return screen;
    }
}
