/*
 * Runs the player screen under Robolectric against the test stream rule, starting it through
 * PlayerScreen.play or through start, which builds the screen and waits for a condition the test
 * gives. Tests act as a user would: click checks a control is visible before clicking it, tap and
 * doubleTap send raw touch events, drag and slide drive a seek bar's listener, and menu, entries
 * and pick read the quick-action popup and list dialogs. Results are read back from views, from
 * the player's fields by reflection, from the database row stored under id "test", and from the
 * subtitle WebView's last loaded URL. leave destroys any screen a test left running.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvanex.standin.Device;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.Screens;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSubtitleTrack;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.database.DatabaseInfo;
import com.telvanex.voplayerdemo.database.MediaMetaInfoDB;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;
import com.telvanex.voplayerdemo.mediamgt.MediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaItem;
import com.telvanex.voplayerdemo.mediamgt.StreamingMediaList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static com.telvanex.testing.TestStream.idleFor;
import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen's jobs, each started as the media list starts the screen, on the test stream served from this
 * machine; the user's part is done on the screen's views, dialogs and popups.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Serves master.m3u8, live.m3u8, low.m3u8, id3.m3u8 and vast.xml by path; its server also
     * takes a bandwidth limit.
     */
    @Rule
    public final TestStream stream = new TestStream();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by play and start; leave destroys it unless the test already did.
     */
    private ActivityController<PlayerActivity> screen;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // A frame moves the clock by 1 ms only. Paused frames would share one vsync with the SDK's frame ticker,
        // which outlives a test, and could hold the screen's layout back for good.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @After
    public void leave() {
        // Both checks are needed: screen is null when no test started it, and some tests destroy
        // their screen themselves.
        if (screen != null && !activity.isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void playsPausesSeeksAndCompletes() throws Exception {
        // master.m3u8 runs 12 s ("00:12"); after 3.2 s idle the elapsed text reads "00:03" and the
        // seek bar is within 500 ms of the position.
        play(item("master.m3u8"));
        assertEquals("master.m3u8", text(R.id.mediaNameText));
        assertEquals("00:12", text(R.id.player_duration_txt));
        assertEquals(R.drawable.lvwidget_pause_btn, icon(R.id.player_playpause_btn));

        idleFor(3200);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        assertEquals("00:03", text(R.id.player_elapsed_txt));
        assertEquals(player().getCurrentPosition(), seekBar.getProgress(), 500);

        // Pausing freezes the position: it is the same after 1 s of idle time.
        click(R.id.player_playpause_btn);
        int paused = player().getCurrentPosition();
        idleFor(1000);
        assertFalse(player().isPlaying());
        assertEquals(paused, player().getCurrentPosition());
        assertEquals(R.drawable.lvwidget_play_btn, icon(R.id.player_playpause_btn));

        // Dragging while paused seeks to exactly 9000 ms.
        drag(seekBar, 9000);
        assertEquals("00:09", text(R.id.player_elapsed_txt));
        assertEquals(9000, player().getCurrentPosition());

        // Resumed at 9 s, the 12 s stream ends within the 3.1 s idle; completion stops playback
        // and puts the bar and elapsed text back to zero.
        click(R.id.player_playpause_btn);
        idleFor(3100);
        assertFalse(player().isPlaying());
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", text(R.id.player_elapsed_txt));
        assertEquals(R.drawable.lvwidget_play_btn, icon(R.id.player_playpause_btn));

        // Play after completion starts over from the beginning, so 1 s later the position is about
        // 1000 ms.
        click(R.id.player_playpause_btn);
        idleFor(1000);
        assertTrue(player().isPlaying());
        assertEquals(1000, player().getCurrentPosition(), 100);
    }

    @Test
    public void aBadUrlShowsTheError() throws Exception {
        // start is used because this stream never plays; it waits for the playback error toast
        // instead.
        start(PlayerScreen.intent(new StreamingMediaItem("bad", "http://127.0.0.1:0/master.m3u8", "Bad", false)),
                () -> ShadowToast.showedToast(app.getString(R.string.playback_error)));
        assertTrue(activity.findViewById(R.id.player_notification_layout).isShown());
        assertEquals("MEDIA_ERROR_NETWORK_BAD_URL", text(R.id.player_notification_txt));

        // The first screen is destroyed before the second start, so leave has only the empty-URL
        // screen to close.
        screen.pause().stop().destroy();
        // The empty URL gives no toast to wait for, so the condition holds at once and the
        // notification is checked after 1 s idle.
        start(PlayerScreen.intent(new StreamingMediaItem("empty", "", "Empty", false)), () -> true);
        idleFor(1000);
        assertEquals("Invalid file path or URL: must not be empty", text(R.id.player_notification_txt));
    }

    @Test
    public void listsAndSwitchesAudioTracks() throws Exception {
        play(item("master.m3u8"));
        // The track buttons are in the section cc_section_btn opens, and click asserts visibility,
        // so the section must be opened first.
        click(R.id.cc_section_btn);
        click(R.id.audio_track_btn);
        // The selected track carries a trailing "*"; picking French selects audio track 1 and
        // stores the track's name, not its code.
        assertEquals(Arrays.asList("English - en *", "Francais - fr"), entries());

        pick("Francais - fr");
        assertTrue(player().getAudioTracks()[1].IsSelected());
        assertEquals("Francais", stored().associatedAudioTrack);
    }

    @Test
    public void switchesAndRemovesTheWebVttTrackFromTheSubtitleMenu() throws Exception {
        play(item("master.m3u8"));
        click(R.id.cc_section_btn);
        click(R.id.subtitle_track_btn);
        // The subtitle button opens a quick-action menu with three actions: subtitle file,
        // closed-caption channel and WebVTT track.
        assertEquals(Arrays.asList(app.getString(R.string.select_subtitle_action),
                app.getString(R.string.select_closedcaption_channel_action),
                app.getString(R.string.select_webvtt_track_action)), menu());

        tap(app.getString(R.string.select_webvtt_track_action));
        pick("English");
        idleFor(1500);
        // The cue text arrives in single quotes in the URL the subtitle WebView last loaded, so
        // "'Hello'" shows the cue reached the page.
        assertTrue(subtitles(), subtitles().contains("'Hello'"));
        assertEquals("English", stored().associatedTimedTextTrack);

        click(R.id.subtitle_track_btn);
        // After the track is closed, the next cue, "World", must not reach the page during the
        // following 4 s.
        tap(app.getString(R.string.close_webvtt_action));
        assertFalse(subtitles().contains("Hello"));
        idleFor(4000);
        assertFalse(subtitles(), subtitles().contains("World"));
    }

    @Test
    public void showsASubtitleFileFromTheMediaFolders() throws Exception {
        // The file picker lists it from the first scanned media folder; its cue runs from 1 s to 3
        // s, so 1.5 s of playback lands inside it.
        File file = new File(LocalMediasFinder.consideredDirectories[0], "talk.srt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "1\n00:00:01,000 --> 00:00:03,000\nBonjour\n\n".getBytes(StandardCharsets.UTF_8));
        play(item("master.m3u8"));
        click(R.id.cc_section_btn);
        click(R.id.subtitle_track_btn);
        tap(app.getString(R.string.select_subtitle_action));
        pick("talk.srt");
        idleFor(1500);
        assertTrue(subtitles(), subtitles().contains("'Bonjour'"));
        // The stored association is the subtitle file's absolute path.
        assertEquals(file.getAbsolutePath(), stored().associatedSubtitleFile);

        // Picking a track of the stream closes the file.
        click(R.id.subtitle_track_btn);
        tap(app.getString(R.string.select_webvtt_track_action));
        pick("English");
        // Once a stream track is picked, no subtitle track named talk.srt remains on the player.
        for (VOSubtitleTrack track : player().getSubtitleTracks()) {
            assertFalse(track.getName().equals("talk.srt"));
        }
    }

    @Test
    public void listsAndPicksAlternates() throws Exception {
        play(item("master.m3u8"));
        click(R.id.cc_section_btn);
        click(R.id.set_alternate_btn);
        // The variants of the master playlist, in the order shown, followed by the automatic ABR
        // entry.
        assertEquals(Arrays.asList("Resolution: 640x360 bitrate: 800000", "Resolution: 1280x720 bitrate: 2500000",
                "Automatic ABR Streaming mode"), entries());

        pick("Resolution: 1280x720 bitrate: 2500000");
        idleFor(100);
        // 2500000 bps is shown as 2500 kbps, together with the variant's resolution.
        assertEquals("Alt: 2500 kbps", text(R.id.http_streaming_alternate));
        assertEquals("Res: 1280x720", text(R.id.video_res_text));
    }

    @Test
    public void setsTheBitrateLimitsWithTheSliders() throws Exception {
        play(item("master.m3u8"));
        click(R.id.abr_section_btn);
        click(R.id.abr_min_limit);
        // 1030 on the slider becomes "Min: 1000 kbps" on screen and 1000000 in the player's
        // minBitrate field.
        slide(1030);
        assertEquals("Min: 1000 kbps", text(R.id.abr_min_limit));
        assertEquals(1000000, (int) ReflectionHelpers.getField(player(), "minBitrate"));

        // A maximum under the minimum pushes the minimum down, 100 kbps below it.
        click(R.id.abr_max_limit);
        slide(900);
        assertEquals("Max: 900 kbps", text(R.id.abr_max_limit));
        assertEquals("Min: 800 kbps", text(R.id.abr_min_limit));
        assertEquals(900000, (int) ReflectionHelpers.getField(player(), "maxBitrate"));
        assertEquals(800000, (int) ReflectionHelpers.getField(player(), "minBitrate"));
    }

    @Test
    public void drawsTheAbrGraphInItsPanel() throws Exception {
        // Committed before play so the new screen sees the graph setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableABRGraph", true).commit();
        play(item("master.m3u8"));
        WebView graph = activity.findViewById(R.id.abrGraphWebView);
        assertTrue(graph.isShown());
        idleFor(2100);
        // The last measures call made to the graph page within 2.1 s is checked verbatim.
        assertEquals("javascript:addNewMeasures(0, 0, 800)", shadowOf(graph).getLastLoadedUrl());

        // A double tap on the graph widens it to MATCH_PARENT; the graph button in the ABR section
        // then toggles it hidden and shown.
        doubleTap(graph);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, graph.getLayoutParams().width);
        click(R.id.abr_section_btn);
        click(R.id.abr_grah_btn);
        assertFalse(graph.isShown());
        click(R.id.abr_grah_btn);
        assertTrue(graph.isShown());
    }

    @Test
    public void cyclesTheDisplayModes() throws Exception {
        play(item("master.m3u8"));
        int[] icons = {R.drawable.aspect_ratio_stretch, R.drawable.aspect_ratio_crop, R.drawable.aspect_ratio_fit};
        // Each click moves to the next mode: the icons run stretch, crop, fit while displayMode
        // goes 1, 2, 0.
        for (int mode = 1; mode <= 3; mode++) {
            click(R.id.player_display_btn);
            assertEquals(icons[mode - 1], icon(R.id.player_display_btn));
            assertEquals(mode % 3, (int) ReflectionHelpers.getField(player(), "displayMode"));
        }
    }

    @Test
    public void switchesTheAudioBoosterOnAndOff() throws Exception {
        play(item("master.m3u8"));
        click(R.id.audio_booster_btn);
        // Each click toggles the engine's audioBoosterMode between 2 and 0.
        assertEquals(2, engine("audioBoosterMode"));
        click(R.id.audio_booster_btn);
        assertEquals(0, engine("audioBoosterMode"));
    }

    @Test
    public void cyclesTheVideoExperienceModes() throws Exception {
        play(item("master.m3u8"));
        String[] labels = app.getResources().getStringArray(R.array.hd_experience_choice);
        for (int mode = 1; mode <= 3; mode++) {
            click(R.id.video_experience_btn);
            // Labels are indexed by mode: the first click shows labels[1] with mode 1 and the
            // third wraps to labels[0] with mode 0.
            assertEquals(labels[mode % 3], text(R.id.video_experience_text));
            assertEquals(mode % 3, player().getVideoExperienceMode());
        }
    }

    @Test
    public void tapsShowAndHideTheControlsAndTheSidePanel() throws Exception {
        play(item("master.m3u8"));
        View surface = activity.findViewById(R.id.VideoSurface);
        View controls = activity.findViewById(R.id.player_controls_layout);
        View panel = activity.findViewById(R.id.side_panel_zone);

        // Double taps on the video surface hide and then show the side panel.
        doubleTap(surface);
        assertFalse(panel.isShown());
        doubleTap(surface);
        assertTrue(panel.isShown());

        // The controls hide by themselves a while after playback starts; taps show and hide them.
        waitFor(() -> !controls.isShown());
        // Single taps on the surface toggle the controls once auto-hide has hidden them.
        tap(surface);
        assertTrue(controls.isShown());
        tap(surface);
        assertFalse(controls.isShown());
    }

    @Test
    public void playsTheAdBeforeTheProgramWithItsCountdownSkipAndClickThrough() throws Exception {
        StreamingMediaItem item = item("master.m3u8");
        // With a VAST URL the item plays an ad first: the seek bar and skip button stay disabled
        // and the button counts down from 2 seconds.
        item.setVastUrl(stream.url("vast.xml"));
        play(item);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        Button skip = activity.findViewById(R.id.player_skip_ad_btn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ad_playing_advertisment)));
        assertFalse(seekBar.isEnabled());
        assertFalse(skip.isEnabled());
        assertEquals("You can skip ad\n in 2 seconds", skip.getText().toString());

        // A tap on the surface during the ad shows the ad's click-through URL in a toast.
        tap(activity.findViewById(R.id.VideoSurface));
        assertTrue(ShadowToast.showedToast("Ad click trough URL:\nhttp://127.0.0.1/advertiser"));
        // Once the countdown ends the skip button is enabled; skipping starts the programme from
        // its beginning, so 1 s later the position is about 1000 ms.
        idleFor(1300);
        assertTrue(skip.isEnabled());
        click(R.id.player_skip_ad_btn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ad_playing_primary_content)));
        assertTrue(seekBar.isEnabled());
        assertEquals(View.GONE, skip.getVisibility());
        idleFor(1000);
        assertEquals(1000, player().getCurrentPosition(), 100);
        // The analytics events come in order, with the whole ad session between the programme's
        // start and its join.
        assertEquals(Arrays.asList("start", "ad start", "ad join", "ad stop", "ad adBreakStop", "join"), PlayerScreen.analytics());
    }

    @Test
    public void showsTheId3TagsOfTheSegmentsPlayed() throws Exception {
        play(item("id3.m3u8"));
        click(R.id.metadata_id3_btn);
        idleFor(100);
        // The tag view is read by its field name; the first segment's tag shows within 100 ms and
        // the second segment's after 4 s more.
        TextView tag = ReflectionHelpers.getField(activity, "mId3TextView");
        assertEquals("Test artist/First segment", tag.getText().toString());
        idleFor(4000);
        assertEquals("Test artist/Second segment", tag.getText().toString());

        // A drag that ends in the segment whose tag was shown last clears the tag; it is handed on again.
        drag(activity.findViewById(R.id.player_seekbar), 5000);
        idleFor(300);
        assertEquals("Test artist/Second segment", tag.getText().toString());
    }

    @Test
    public void switchesChannelsOfAPlaylist() throws Exception {
        // setPlaylistUri is called once both items are added; playback starts on the first item.
        StreamingMediaList playlist = new StreamingMediaList("list", "Playlist");
        playlist.addItemToPlaylist(new StreamingMediaItem("first", stream.url("master.m3u8"), "First", false));
        playlist.addItemToPlaylist(new StreamingMediaItem("second", stream.url("low.m3u8"), "Second", false));
        playlist.setPlaylistUri();
        play(playlist);
        assertEquals("master.m3u8", text(R.id.mediaNameText));

        // P+ moves to the next channel and P- back; each switch waits until the new stream plays.
        click(R.id.fastzapping_pplus_btn);
        waitFor(() -> player().isPlaying());
        assertEquals("low.m3u8", text(R.id.mediaNameText));
        assertEquals(stream.url("low.m3u8"), player().getStreamURL());

        click(R.id.fastzapping_pminus_btn);
        waitFor(() -> player().isPlaying());
        assertEquals(stream.url("master.m3u8"), player().getStreamURL());
    }

    @Test
    public void leavingReleasesThePlayerAndStoresThePosition() throws Exception {
        // Counts autoHideTimer threads before play, so the final check only needs the screen's own
        // timer gone, not any left by earlier tests.
        long timers = autoHideTimers();
        play(item("master.m3u8"));
        idleFor(5000);
        int position = player().getCurrentPosition();
        // Kept because player() reads the player from the screen, where none is left after
        // destroy.
        VOPlayer player = player();

        screen.pause().stop().destroy();
        // The clock moves a frame or two while the screen goes.
        assertEquals(position, stored().lastPlaybackPosInMs, 20);
        // The released flag is read by reflection on the player object kept above.
        assertTrue((boolean) ReflectionHelpers.getField(player, "released"));
        assertNull(player());
        // The timer thread may end after destroy returns, so its count is awaited rather than
        // asserted.
        waitFor(() -> autoHideTimers() <= timers);
    }

    private static long autoHideTimers() {
        // Scans the names of all live threads and counts those named autoHideTimer.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("autoHideTimer")).count();
    }

    @Test
    public void downloadAndPlayStartsAfterTheScreenWasPausedAndResumed() throws Exception {
        // The list file written here is removed in finally, so it is cleared even when an assert
        // fails.
        try {
            MediaList.write(MediaList.stream("played while downloading", stream.url("master.m3u8")));
            MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
            MediaList.longPress(list, 0, "Downloader");
            // The downloader screen that the long press on the row opened.
            DownloadActivity download = MediaList.downloads(list).get();
            // Slowed down, so that the screen waits for its start trigger while the download runs.
            stream.server.setBandwidth(4000);
            ((ListView) download.findViewById(R.id.variantsList)).performItemClick(null, 0, 0);
            // Choosing "Download & Play" for variant 0 makes the download screen start the player
            // intent used below.
            Screens.pick("Download & Play");
            // start waits only for a player to exist; it must not be playing before the screen is
            // paused and resumed.
            start(shadowOf(download).getNextStartedActivity(), () -> player() != null);
            assertFalse(player().isPlaying());

            // Playback begins after the pause and resume, and the download's finish toast must
            // have shown.
            screen.pause().resume();
            waitFor(() -> player().isPlaying());
            assertTrue(ShadowToast.showedToast("VODownloader, download finished"));
        } finally {
            MediaList.clear();
        }
    }

    @Test
    public void resumesFromTheStoredPositionAudioAndSubtitleTrack() throws Exception {
        // Resumes at 5000 ms with the French audio track by name and the English subtitle track;
        // at 5 s the English cue on screen is "World".
        play(PlayerScreen.intent(item("master.m3u8")).putExtra("resumeTime", 5000)
                .putExtra("audio_lng", "Francais").putExtra("subtitleTrack", "English").putExtra("subtitleTrackType", 3));
        assertTrue(player().getCurrentPosition() >= 5000);
        idleFor(600);
        assertEquals("00:05", text(R.id.player_elapsed_txt));
        assertTrue(player().getAudioTracks()[1].IsSelected());
        assertTrue(subtitles(), subtitles().contains("'World'"));
    }

    @Test
    public void theLiveCursorFollowsThePositionWithinTheRange() throws Exception {
        play(item("live.m3u8"));
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        idleFor(1000);
        // live.m3u8 gives a 12000 ms range; the bar's maximum and its progress both sit at the
        // live end.
        assertEquals(12000, seekBar.getMax());
        assertEquals(12000, seekBar.getProgress());

        player().seekTo(5000);
        idleFor(1000);
        // After a seek to 5000 and 1 s of playback the cursor is near 6000, within 600.
        assertEquals(6000, seekBar.getProgress(), 600);
        click(R.id.player_jumpToLiveBtn);
        idleFor(600);
        // The jump-to-live button puts the cursor back at 12000.
        assertEquals(12000, seekBar.getProgress());
    }

    @Test
    public void asksWhereToStartAnEventPlaylist() throws Exception {
        // With forceEventPlayList the live stream opens with a start-position dialog, so start
        // waits for that dialog instead of playback.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("forceEventPlayList", true).commit();
        start(PlayerScreen.intent(item("live.m3u8")), () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.select_start_pos), shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so a choice is required before playback.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(Arrays.asList("Begin", "Live"), entries());

        pick("Begin");
        idleFor(100);
        assertTrue(player().isPlaying());
        // "Begin" plays from under 1000 ms into the stream.
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void showsTheConnectivity() throws Exception {
        play(item("master.m3u8"));
        // Wi-Fi is set connected with SSID TestNet and mobile disconnected; the broadcast makes
        // the screen read them again.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("TestNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(20);
        // The SSID is shown in quotes, with the Wi-Fi icon on and the cellular icon off.
        assertEquals("WIFI SSID: \"TestNet\"", text(R.id.wifi_network_info));
        assertEquals(R.drawable.wifi_on, icon(R.id.BtnWifiToggle));
        assertEquals(R.drawable.cellular_off, icon(R.id.cellular_state_img));
    }

    @Test
    public void appliesTheSettingsAndLogLevelsChosenInTheirScreens() throws Exception {
        // Each screen is closed before the next opens and before play, so the player starts with
        // the stored values.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Screens.tap(settings.get(), "autoLoop");
        Screens.choose(settings.get(), "proxyType", "HTTP");
        Screens.type(settings.get(), "proxyURL", "localhost");
        Screens.type(settings.get(), "proxyPort", "3128");
        settings.pause().stop().destroy();
        ActivityController<LogLevelsActivity> levels = Robolectric.buildActivity(LogLevelsActivity.class).setup();
        Screens.choose(levels.get(), "loglevelHttpStack", "Error");
        levels.pause().stop().destroy();

        play(item("master.m3u8"));
        assertTrue(player().isLooping());
        // proxyType "HTTP" is 1 in the player's field.
        assertEquals(1, (int) ReflectionHelpers.getField(player(), "proxyType"));
        assertEquals("localhost", ReflectionHelpers.getField(player(), "proxyUrl"));
        assertEquals(3128, (int) ReflectionHelpers.getField(player(), "proxyPort"));
        // debugLevels in the player's shadow maps module ordinals to level ordinals; the HTTP
        // stack must map to the error level.
        Map<Integer, Integer> engineLevels = ReflectionHelpers.getField(Shadow.extract(player()), "debugLevels");
        assertEquals(VOPlayer.DebugLevel.DBG_LVL_ERROR.ordinal(),
                (int) engineLevels.get(VOPlayer.DebugModule.DBG_MODULE_HTTP_STACK.ordinal()));
    }

    /** A stream of the test server as the media list holds it. */
    private StreamingMediaItem item(String path) {
        // Id "test" is the key stored() reads back from the database.
        return new StreamingMediaItem("test", stream.url(path), "Test stream", false);
    }

    /** Starts the screen as the media list does for the item, until the player plays. */
    private void play(MediaItem item) throws Exception {
        play(PlayerScreen.intent(item));
    }

    private void play(Intent intent) throws Exception {
        screen = PlayerScreen.play(intent);
        activity = screen.get();
    }

    private void start(Intent intent, BooleanSupplier until) throws Exception {
        // Unlike play, start assumes nothing about playback; the caller's condition decides when
        // the test goes on.
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = screen.get();
        waitFor(until);
    }

    private VOPlayer player() {
        return PlayerScreen.player(activity);
    }

    /** State the engine stand-in keeps of what the player handed it. */
    private int engine(String field) {
        // The engine's state is the player's Robolectric shadow, and its fields are read by name,
        // so a renamed field fails only at run time.
        return ReflectionHelpers.getField(Shadow.extract(player()), field);
    }

    private DatabaseInfo stored() {
        return MediaMetaInfoDB.getInstance(app).getAssociatedDataForMedia("test");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares the resource id the drawable was created from, which is how tests tell which
        // icon is shown.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a view the screen shows (the controls it is on may be hidden for a while). */
    private void click(int id) {
        View view = activity.findViewById(id);
        // A hidden control fails here instead of being clicked unseen; 20 ms of idle time lets
        // posted work run.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        idleFor(20);
    }

    /** A single tap, confirmed once no second tap has come. */
    private static void tap(View view) {
        // Press and release 50 ms apart; 800 ms of idle time outlasts the wait for a second tap.
        long time = SystemClock.uptimeMillis();
        touch(view, time, time, MotionEvent.ACTION_DOWN);
        touch(view, time, time + 50, MotionEvent.ACTION_UP);
        idleFor(800);
    }

    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, time, MotionEvent.ACTION_DOWN);
        touch(view, time, time + 50, MotionEvent.ACTION_UP);
        // The second press comes 100 ms after the first.
        touch(view, time + 100, time + 100, MotionEvent.ACTION_DOWN);
        touch(view, time + 100, time + 150, MotionEvent.ACTION_UP);
        idleFor(500);
    }

    private static void touch(View view, long downTime, long time, int action) {
        // Touches at (10, 10) in the view; the event is recycled after dispatch, as events from
        // MotionEvent.obtain should be.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts of the quick-action menu on screen. */
    private static List<String> menu() {
        List<String> items = new ArrayList<>();
        for (TextView item : menuItems()) {
            items.add(item.getText().toString());
        }
        return items;
    }

    /** Taps the quick-action menu's item with that text. */
    private static void tap(String item) {
        for (TextView view : menuItems()) {
            if (item.equals(view.getText().toString())) {
                view.performClick();
                idleFor(20);
                return;
            }
        }
        // Fails with the missing item's text rather than letting a later step fail less clearly.
        throw new AssertionError("no " + item + " in the menu");
    }

    private static List<TextView> menuItems() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content holds a container whose first child is the row of items; each of its
        // children is taken as a TextView.
        ViewGroup track = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < track.getChildCount(); i++) {
            items.add((TextView) track.getChildAt(i));
        }
        return items;
    }

    /** Drags the thumb of the slider popup on screen to the value and lets go. */
    private static void slide(int value) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Letting go of the slider closes its popup, which the last assert checks.
        drag(popup.getContentView().findViewById(R.id.slider_seekbar), value);
        idleFor(20);
        assertFalse(popup.isShowing());
    }

    /** Drags the seek bar's thumb to the value and lets go, as the user does. */
    private static void drag(SeekBar seekBar, int value) {
        // Calls the listener in the order a real drag gives: start, progress with fromUser true,
        // stop; setProgress on its own reports fromUser false.
        SeekBar.OnSeekBarChangeListener thumb = shadowOf(seekBar).getOnSeekBarChangeListener();
        thumb.onStartTrackingTouch(seekBar);
        seekBar.setProgress(value);
        thumb.onProgressChanged(seekBar, value, true);
        thumb.onStopTrackingTouch(seekBar);
    }

    /** The entries of the list dialog on screen, as its rows show them. */
    private static List<String> entries() {
        ListView list = dialogList();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter, so texts are read even when the dialog's list
            // has laid out no children.
            View row = list.getAdapter().getView(i, null, list);
            entries.add(((TextView) row).getText().toString());
        }
        return entries;
    }

    /** Picks the entry with that text from the list dialog on screen. */
    private static void pick(String entry) {
        int position = entries().indexOf(entry);
        assertTrue("no " + entry + " in the dialog", position >= 0);
        dialogList().performItemClick(null, position, position);
        idleFor(20);
    }

    private static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An AlertDialog exposes its list; other dialogs hold it under custom_dialog_listview.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : (ListView) dialog.findViewById(R.id.custom_dialog_listview);
    }

    /** What the video view's subtitle page was last given. */
    private String subtitles() {
        ViewGroup surface = activity.findViewById(R.id.VideoSurface);
        for (int i = 0; i < surface.getChildCount(); i++) {
            if (surface.getChildAt(i) instanceof WebView) {
                // String.valueOf turns a page that loaded nothing into "null" instead of throwing.
                return String.valueOf(shadowOf((WebView) surface.getChildAt(i)).getLastLoadedUrl());
            }
        }
        throw new AssertionError("no subtitle page");
    }
}
