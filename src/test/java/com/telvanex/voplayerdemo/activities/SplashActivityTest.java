/*
 * Starts the splash from the launcher, a vop: link, an outside app's extras and plain VIEW
 * intents, and checks where it forwards each one. Along the way it checks the dialogs and toasts
 * it shows, and what it writes to storage. Before each test, external storage is pointed at the
 * parent of the app's first media folder, so a description saved from a link lands where the media
 * list reads. tearDown removes that file afterwards. Most tests use start, which waits for the
 * platform benchmark to be up to date and then idles 2000 ms before the next started activity is
 * read. The remaining tests drive setup, time and the permission result step by step.
 */
package com.telvanex.voplayerdemo.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.telvanex.standin.Device;
import com.telvanex.testing.MediaList;
import com.telvanex.testing.PlayerScreen;
import com.telvanex.testing.Screens;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayerdemo.R;
import com.telvanex.voplayerdemo.Utils;
import com.telvanex.voplayerdemo.mediamgt.LocalMediasFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.telvanex.testing.TestStream.idleFor;
import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash as the launcher, a vop: link and an outside app start it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A fixed local URL, used where the tests check only what the splash stores or forwards. The
     * last test instead plays the rule's own served stream.
     */
    private static final String STREAM = "http://127.0.0.1:8080/hls/master.m3u8";

    @Rule
    public final TestStream stream = new TestStream();

    private final Application app = RuntimeEnvironment.getApplication();
    private File qp3Medias;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The app keeps its storage folders in static fields set when first loaded; the device's storage stays
        // there, as on a device, where it never moves.
        qp3Medias = new File(LocalMediasFinder.consideredDirectories[0]);
        // Pointing external storage at the folder's parent keeps the device storage and the app's
        // stored path in agreement.
        ShadowEnvironment.setExternalStorageDirectory(qp3Medias.getParentFile().toPath());
        // The folder must exist before the vop link test, whose description is written into it.
        qp3Medias.mkdirs();
    }

    @After
    public void tearDown() {
        // Removing the saved description keeps it out of the media lists built by later tests.
        new File(qp3Medias, "linked.vop").delete();
    }

    private Intent launcher() {
        // This is the same intent the home screen uses to open the app.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private SplashActivity start(Intent intent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The benchmark runs in the background during the start, so this polls until it is
        // recorded as up to date before giving the splash 2000 ms more.
        waitFor(() -> VOPlayer.isPlatformBenchmarkUpToDate(app));
        idleFor(2000);
        return splash;
    }

    private static String text(SplashActivity splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    private static Intent next(SplashActivity splash) {
        // Each call takes the next started intent off the queue, so a second call returns the one
        // after it, or null when none is left.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startShowsBuildAndExpiryRunsTheBenchmarkAndForwardsToTheMediaList() throws Exception {
        SplashActivity splash = start(launcher());

        assertEquals("Evaluation Build: 1.0", text(splash, R.id.build));
        assertEquals("WARNING: integrated VOPlayer SDK has expired !", text(splash, R.id.sdkExpiration));
        assertTrue(ShadowToast.showedToast("Benchmark outdated > Run it"));
        // The latest dialog exists but is no longer showing, so the start went on without waiting
        // for a user.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MediaListActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsAreAskedOnceAndTheStartGoesOnWhenTheyAreDenied() throws Exception {
        // Denying the permission makes the splash ask for it during setup.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();

        assertArrayEquals(new String[] {android.Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        idleFor(2000);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(splash).getAction());
        // Only the permission request was started; the splash waits for its answer before
        // forwarding anywhere.
        assertNull(next(splash));
        // The result is fed in by hand with request code 1 and a denial, and the start still goes
        // on to the media list once the benchmark is done.
        splash.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> VOPlayer.isPlatformBenchmarkUpToDate(app));
        idleFor(2000);
        assertEquals(MediaListActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void playServicesNeedingAnUpdateStopTheStart() throws Exception {
        // The play services version installed here leads the splash to show the update-required
        // dialog instead of forwarding.
        Device.installPlayServices(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        idleFor(2000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_googleplayservice_update_required), shadowOf(dialog).getTitle());
        assertNull(next(splash));
        // The dialog's neutral button ends the splash without starting anything else.
        Screens.click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void vopLinkStoreWritesTheDescriptionAndTheMediaListShowsIt() throws Exception {
        String description = "<Stream name=\"Linked VOD\"><uri>" + STREAM + "</uri></Stream>";
        // The description is encoded so the whole XML travels as one desc query parameter; the id
        // "linked" becomes the file name linked.vop.
        SplashActivity splash = start(new Intent(launcher()).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("vop://media?id=linked&desc=" + Uri.encode(description))));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog names the media by the Stream element's name attribute.
        assertEquals("New media description received: Linked VOD", shadowOf(dialog).getMessage().toString());
        Screens.click(dialog, DialogInterface.BUTTON_NEUTRAL);

        // The saved file must hold the received description unchanged, read back as UTF-8.
        assertEquals(description, new String(Files.readAllBytes(new File(qp3Medias, "linked.vop").toPath()),
                StandardCharsets.UTF_8));
        Intent list = next(splash);
        // Building the media list from the forwarded intent shows that it picks up the file just
        // written.
        MediaListActivity mediaList = Robolectric.buildActivity(MediaListActivity.class, list).setup().get();
        assertTrue(MediaList.titles(mediaList).contains("Linked VOD"));
    }

    @Test
    public void outsideAppLaunchPlaysItsStreamWithItsDrmSettings() throws Exception {
        Intent intent = launcher()
                .putExtra("runFromExternalApp", true)
                .putExtra("dataSource", STREAM)
                .putExtra("DrmAgentType", "DrmAgentTypeWidevine")
                .putExtra("DrmLicenseAcquisitionUrl", "http://127.0.0.1:8080/license/widevine")
                .putExtra("DrmLicenseAcquisitionCookie", new String[] {"a=1", "b=2"});
        SplashActivity splash = start(intent);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New media description received: External Stream", shadowOf(dialog).getMessage().toString());
        // The positive button is the choice that goes on to play the stream.
        Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent player = next(splash);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Uri.parse(STREAM), player.getData());
        assertEquals("DrmAgentTypeWidevine", player.getStringExtra("DrmAgentType"));
        assertEquals("http://127.0.0.1:8080/license/widevine", player.getStringExtra("DrmLicenseAcquisitionUrl"));
        assertEquals("a=1;b=2;", player.getStringExtra("DrmLicenseAcquisitionCookie"));
        // The media id is the MD5 hash of the name the stream was given, "External Stream".
        assertEquals(Utils.getMD5Hash("External Stream"), player.getStringExtra("mediaId"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anyOtherUriIsForwardedToThePlayerWithItsExtras() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STREAM))
                .setClass(app, SplashActivity.class)
                .putExtra("resumeTime", 4000)
                .putExtra("audio_lng", "fr")
                .putExtra("subtitleTrackType", 0)
                .putExtra("DrmAgentType", "DrmAgentTypeWidevine");
        SplashActivity splash = start(intent);

        Intent player = next(splash);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Uri.parse(STREAM), player.getData());
        assertEquals(4000, player.getIntExtra("resumeTime", -1));
        assertEquals("fr", player.getStringExtra("audio_lng"));
        // resumeTime, audio_lng and the DRM agent type are passed on, while subtitleTrackType is
        // left behind.
        assertFalse(player.hasExtra("subtitleTrackType"));
        assertEquals("DrmAgentTypeWidevine", player.getStringExtra("DrmAgentType"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anotherAppsStreamUrlResolvesToTheSplashAndPlays() throws Exception {
        // The stream URL must resolve to the splash both with the HLS MIME type and with no type
        // at all.
        for (String type : new String[] {"application/vnd.apple.mpegurl", null}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(stream.url("master.m3u8")), type);
            assertEquals(SplashActivity.class.getName(), view.resolveActivity(app.getPackageManager()).getClassName());

            Intent player = next(start(view));
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(Uri.parse(stream.url("master.m3u8")), player.getData());
            // Each forwarded intent is played and torn down, so the next pass starts with no
            // player screen left open.
            PlayerScreen.play(player).pause().stop().destroy();
        }
        // A vop: link also resolves to the splash.
        assertEquals(SplashActivity.class.getName(), new Intent(Intent.ACTION_VIEW, Uri.parse("vop://media?id=x"))
                .resolveActivity(app.getPackageManager()).getClassName());
    }
}
