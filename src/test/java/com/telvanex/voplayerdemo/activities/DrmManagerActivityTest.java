/*
 * Drives the DRM manager screen under Robolectric, opening it from the same intent extras the
 * media list builds and pointing it at the JUnit rules' stream and licence server. Each test opens
 * a PlayReady or Widevine item through open, which records every text the notification line takes.
 * It then clicks one of the screen's buttons and checks the recorded messages, the text colour,
 * the requests the licence server logged, or a file in the app's files folder. openPlayReady waits
 * for the opening rights-info report and empties the log, so later asserts see only the click's
 * own messages; tearDown destroys any screen still open.
 */
package com.telvanex.voplayerdemo.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.telvanex.standin.Device;
import com.telvanex.testing.LicenceServer;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayerdemo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The DRM manager screen as the media list's "DRM manager" opens it for a DRM item, with the test stream served
 * from 127.0.0.1 and a licence and personalisation server on 127.0.0.1 that refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmManagerActivityTest {

    /**
     * JUnit requires rule fields to be public; the stream rule supplies the playlist URLs that
     * open puts into the intent.
     */
    @Rule
    public final TestStream stream = new TestStream();
    /**
     * Logs each request it receives as "METHOD path" in requests, which tests compare against; one
     * test sets its delay to keep a request pending while the screen closes.
     */
    @Rule
    public final LicenceServer licenceServer = new LicenceServer();
    /**
     * Base URL ending in "/license/", set in setUp; open's callers append "personalization",
     * "playready" or "widevine", which is why the server logs paths such as /license/playready.
     */
    private String server;
    /**
     * Kept so tearDown can destroy the screen; a test that destroys it itself sets this to null so
     * it is not destroyed twice.
     */
    private ActivityController<DrmManagerActivity> controller;
    private DrmManagerActivity activity;
    /** Every text the screen's notification line shows, in order. */
    private final List<String> notifications = new ArrayList<>();

    /**
     * Runs before every test, so server is set before open or openPlayReady build their URLs from
     * it.
     */
    @Before
    public void setUp() throws Exception {
        Device.setUp();
        server = licenceServer.url("/license/");
    }

    @After
    public void tearDown() {
        // Null when no screen was opened or when the test already destroyed it.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The intent MediaListActivity.startDRMManagerActivity builds for an HTTP streaming item with these DRM values. */
    private void open(String playlist, String drmAgentType, String persoUrl, String licenseUrl) {
        // The stream goes in as the intent's data URI, matching what the media list test checks on
        // the DRM intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stream.url(playlist)));
        intent.setClass(RuntimeEnvironment.getApplication(), DrmManagerActivity.class);
        intent.putExtra("DrmAgentType", drmAgentType);
        // Widevine callers pass null and get no personalisation extra at all, rather than an extra
        // holding null.
        if (persoUrl != null) {
            intent.putExtra("DrmPersonalizationUrl", persoUrl);
        }
        intent.putExtra("DrmLicenseAcquisitionUrl", licenseUrl);
        intent.putExtra("DrmUseVOSecurityGateway", false);
        // buildActivity only constructs the screen; create makes the views exist, so the watcher
        // can be attached before start and resume and no text set from then on is missed.
        controller = Robolectric.buildActivity(DrmManagerActivity.class, intent);
        activity = controller.get();
        controller.create();
        text(R.id.notificationText).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Called once per text change, so the list keeps every message in the order shown,
            // repeats included.
            @Override
            public void afterTextChanged(Editable s) {
                notifications.add(s.toString());
            }
        });
        controller.start().resume().visible();
    }

    /** The PlayReady item, once the screen shows its rights info. */
    private void openPlayReady() throws Exception {
        // Waiting for the rights-info done message before clearing makes notifications.get(0) in
        // each test the first message of that test's own click, such as "Perso...".
        open("master.m3u8", "DrmAgentTypePlayready", server + "personalization", server + "playready");
        waitFor(() -> notifications.contains("Get Rights Info done!"));
        notifications.clear();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void openingShowsTheRightsInfo() throws Exception {
        openPlayReady();
        assertEquals("Rights info:\nverifyPerso=false", text(R.id.drmInfo).getText().toString());
    }

    @Test
    public void personalisationIsRefusedByTheServer() throws Exception {
        openPlayReady();
        // The refused POST shows as ERROR_NETWORK_COMMUNICATION_FAILURE in red; requests holds
        // only the personalisation call, so the rights-info step on opening sent nothing to this
        // server.
        activity.findViewById(R.id.personalizeButton).performClick();
        waitFor(() -> notifications.contains("performPersonalization error:ERROR_NETWORK_COMMUNICATION_FAILURE"));
        assertEquals("Perso...", notifications.get(0));
        assertEquals(activity.getResources().getColor(R.color.red), text(R.id.notificationText).getCurrentTextColor());
        assertEquals(Arrays.asList("POST /license/personalization"), licenceServer.requests);
    }

    @Test
    public void personalisationIsDeleted() throws Exception {
        openPlayReady();
        activity.findViewById(R.id.deletePersoButton).performClick();
        // Deleting is followed by a fresh rights-info query, so four messages arrive in order and
        // the test waits for the last one.
        waitFor(() -> notifications.contains("Get Rights Info done!"));
        assertEquals(Arrays.asList("Delete Perso...", "Delete Perso done!", "Get rights Info...", "Get Rights Info done!"),
                notifications);
    }

    @Test
    public void playReadyRightsAcquisitionIsRefusedByTheServer() throws Exception {
        openPlayReady();
        activity.findViewById(R.id.acquireRightsButton).performClick();
        // The PlayReady refusal is reported as a network communication failure, unlike the
        // Widevine case further down.
        waitFor(() -> notifications.contains("acquireRights error:ERROR_NETWORK_COMMUNICATION_FAILURE"));
        assertEquals("Acquire rights...", notifications.get(0));
        assertEquals(Arrays.asList("POST /license/playready"), licenceServer.requests);
    }

    @Test
    public void leavingDuringAnActionDoesNotWaitForIt() throws Exception {
        openPlayReady();
        // 4000 ms of server delay is more than the 2000 ms bound checked below, so closing inside
        // that bound shows destroy does not wait for the pending request.
        licenceServer.delay = 4000;
        activity.findViewById(R.id.acquireRightsButton).performClick();
        // Waiting until the request has reached the server makes sure the action is in flight when
        // the screen closes.
        waitFor(() -> !licenceServer.requests.isEmpty());
        long start = System.currentTimeMillis();
        controller.pause().stop().destroy();
        // Already destroyed, so tearDown must not destroy it again.
        controller = null;
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void rightsAreDeleted() throws Exception {
        openPlayReady();
        activity.findViewById(R.id.deleteRightsButton).performClick();
        waitFor(() -> notifications.contains("Get Rights Info done!"));
        assertEquals(Arrays.asList("Delete rights...", "Delete rights done!", "Get rights Info...", "Get Rights Info done!"),
                notifications);
    }

    @Test
    public void widevineRightsAcquisitionIsRefusedByTheServer() throws Exception {
        // Goes to the button without waiting for rights info; only the presence of the widevine
        // POST among the requests is checked, and the refusal is reported as
        // ERROR_GENERAL_FAILURE.
        open("widevine.m3u8", "DrmAgentTypeWidevine", null, server + "widevine");
        activity.findViewById(R.id.acquireRightsButton).performClick();
        waitFor(() -> notifications.contains("acquireRights error:ERROR_GENERAL_FAILURE"));
        assertEquals("Acquire rights...", notifications.get(0));
        assertTrue(licenceServer.requests.contains("POST /license/widevine"));
    }

    @Test
    public void widevineStoreIsDeleted() throws Exception {
        // wvOffline.json in the app's files folder is written before open so the screen has a
        // store to remove; the final assert checks the file is gone.
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wvOffline.json");
        try (FileWriter writer = new FileWriter(store)) {
            writer.write("{\"0000003470737368\":\"6b65797365743031\"}");
        }
        open("widevine.m3u8", "DrmAgentTypeWidevine", null, server + "widevine");
        activity.findViewById(R.id.deleteStoreButton).performClick();
        waitFor(() -> notifications.contains("Delete store done!"));
        assertFalse(store.exists());
    }
}
