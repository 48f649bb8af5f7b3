/*
 * Drives the media list and player screens under Robolectric to check analytics reporting and cast
 * handling. The first test stores an analytics account through the media list's settings dialog,
 * then plays, pauses, resumes and seeks a served stream. It then checks both the logged lines and
 * the exact sequence of reported events. The second test reads the cast session manager's listener
 * list by reflection, checks that each screen registers and removes its listener across its
 * lifecycle, and confirms the player keeps playing locally with no cast helper. Both tests share
 * the stream rule and run Device.setUp first.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.telvanex.standin.Device;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.Screens;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.telvanex.testing.TestStream.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics plugin and adapters the player screen joins to its player, with the options of the media list's
 * analytics settings; the stand-in plugin logs each event it is fired with under the tag "Youbora".
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAnalyticsTest {

    /**
     * Serves the streams the tests play; startPlayer builds its URL from this rule, and idleFor
     * lets the given milliseconds of time pass.
     */
    @Rule
    public final TestStream stream = new TestStream();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void reportsPlayPauseSeekAndStopWithTheSettingsAccount() throws Exception {
        ActivityController<MediaListActivity> list = Robolectric.buildActivity(MediaListActivity.class).setup();
        // The account is set the way a user would set it: through the media list's menu, typed
        // into the dialog's text field and confirmed with the positive button.
        shadowOf(list.get()).clickMenuItem(R.id.youbora_options);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(settings).getView()).setText("test-account");
        Screens.click(settings, DialogInterface.BUTTON_POSITIVE);
        // The list is paused and stopped before the player starts, as it would be when the player
        // screen covers it.
        list.pause().stop();

        ActivityController<PlayerActivity> screen = startPlayer();
        PlayerActivity activity = screen.get();
        // The 2000 ms of idle time come before any click, so the start and join events are
        // reported ahead of the first pause.
        idleFor(2000);
        activity.findViewById(R.id.player_playpause_btn).performClick();
        idleFor(1000);
        // The second click on the same button resumes, which gives the pause and resume pair in
        // the expected events.
        activity.findViewById(R.id.player_playpause_btn).performClick();
        idleFor(1000);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        seekBar.setProgress(9000);
        // Setting the progress alone only moves the bar; calling onStopTrackingTouch acts like
        // releasing the thumb, which issues the seek to 9000.
        activity.onStopTrackingTouch(seekBar);
        // The 4000 ms let the seek and its buffering finish, so seekEnd and the events after it
        // are already in the list.
        idleFor(4000);

        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Youbora")) {
            // The spaces on both sides make this an exact match, so a line carrying
            // "account=test-account2" would fail.
            assertTrue(line.msg, line.msg.contains(" account=test-account "));
        }
        // The list must match exactly and in this order; any extra, missing or reordered event
        // fails. It already ends in stop before the screen is torn down below.
        assertEquals(List.of("start", "join", "pause", "resume", "seekBegin", "bufferBegin", "bufferEnd", "seekEnd", "stop"),
                PlayerScreen.analytics());
        screen.pause().stop().destroy();
    }

    @Test
    public void castCodeRunsWithoutSessionAndCastingStaysOffWithoutLicence() throws Exception {
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        // The field value is the manager's own list object, so the contains checks below see
        // registrations and removals as they happen.
        List<?> listeners = ReflectionHelpers.getField(sessions, "listeners");

        ActivityController<MediaListActivity> list = Robolectric.buildActivity(MediaListActivity.class).setup();
        Object listListener = ReflectionHelpers.getField(list.get(), "mSessionManagerListener");
        // Setup runs the list through resume, by which point its listener is registered.
        assertTrue(listeners.contains(listListener));
        list.pause();
        assertFalse(listeners.contains(listListener));
        list.stop();

        ActivityController<PlayerActivity> screen = startPlayer();
        PlayerActivity activity = screen.get();
        MediaRouteButton castButton = activity.findViewById(R.id.media_route_button);
        // A non-empty route selector means the cast button was given something to look for, even
        // though casting is refused below.
        assertFalse(castButton.getRouteSelector().isEmpty());
        Object playerListener = ReflectionHelpers.getField(activity, "mSessionManagerListener");
        assertTrue(listeners.contains(playerListener));
        assertNull(sessions.getCurrentCastSession());
        // The screen handed the cast context to the player, which declines it: the licence does not enable casting.
        VOPlayer player = PlayerScreen.player(activity);
        assertNull(ReflectionHelpers.getField(player, "castHelper"));
        assertFalse(player.isCasting());
        int position = player.getCurrentPosition();
        idleFor(1000);
        assertTrue(player.isPlaying());
        // Within the 1000 ms of idle time the position must move on by at least 1000, so playback
        // runs locally rather than waiting for a cast device.
        assertTrue(player.getCurrentPosition() >= position + 1000);
        screen.pause();
        // Pausing the player screen removes its listener, just as pausing the list did.
        assertFalse(listeners.contains(playerListener));
        screen.stop().destroy();
    }

    private ActivityController<PlayerActivity> startPlayer() throws Exception {
        // The item's id, URL and title come from here; the player screen helper then builds the
        // intent and brings the activity up.
        return PlayerScreen.play(PlayerScreen.intent(
                new StreamingMediaItem("test", stream.url("low.m3u8"), "Test stream", false)));
    }
}
