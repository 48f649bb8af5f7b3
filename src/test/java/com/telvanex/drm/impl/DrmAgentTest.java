package com.telvanex.drm.impl;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.standin.Device;
import com.telvanex.standin.ShadowMediaDrm;
import com.telvanex.testing.LicenceServer;
import com.telvanex.testing.TestStream;
import com.telvanex.voplayer.VOPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telvanex.testing.TestStream.idleFor;
import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The DRM agents through the SDK's own calls: a rights acquisition refused with its status, and what they answer
 * beyond the DRM manager screen's paths (DrmManagerActivityTest): the rights of content without rights, the
 * Widevine licence requests the player makes, and the DRM library's calls to the device's DRM module and the
 * licence server. A player pointed at the content hands out the agents; the licence server is a server on this
 * machine that refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmAgentTest {

    /** A Widevine PSSH box, as the engine reads it from the stream. */
    private static final byte[] PSSH = {0, 0, 0, 32, 'p', 's', 's', 'h', 0, 0, 0, 0, (byte) 0xed, (byte) 0xef,
            (byte) 0x8b, (byte) 0xa9, 0x79, (byte) 0xd6, 0x4a, (byte) 0xce, (byte) 0xa3, (byte) 0xc8, 0x27, (byte) 0xdc,
            (byte) 0xd5, 0x1d, 0x21, (byte) 0xed, 0, 0, 0, 0};

    @Rule
    public final LicenceServer licenceServer = new LicenceServer();
    private Context context;
    private VOPlayer player;
    private String server;

    @Before
    public void setUp() throws Exception {
        Device.grantRequestedPermissions();
        context = RuntimeEnvironment.getApplication();
        player = new VOPlayer(context);
        player.setDataSource(new File(TestStream.folder(), "master.m3u8").getPath());
        server = licenceServer.url("/drm");
    }

    @After
    public void tearDown() {
        player.release();
    }

    private VOCommonDrmAgent[] agents() {
        return new VOCommonDrmAgent[] {player.getAgentPlayready(), player.getAgentVodrm()};
    }

    @Test
    public void rightsAcquisitionIsRefusedByTheLicenceServer() throws Exception {
        for (VOCommonDrmAgent agent : agents()) {
            agent.setLicenseAcquisitionURL(server);
            agent.setLicenseAcquisitionCookies(new String[] {"session=1"});
            VOException refusal = assertThrows(VOException.class, agent::acquireRights);
            assertEquals(VOStatusCode.ERROR_NETWORK_COMMUNICATION_FAILURE, refusal.getStatus());
        }
    }

    @Test
    public void contentWithoutRightsHasNoRightsInfo() throws Exception {
        for (VOCommonDrmAgent agent : agents()) {
            assertFalse(agent.verifyRights());
            assertNull(agent.getRightsInfo());
        }
    }

    /** The Widevine agent as the player sets it up once the engine has read the stream's PSSH box. */
    private WidevineAgent widevineAgent(List<Integer> events) {
        WidevineAgent agent = (WidevineAgent) player.getAgentWidevine();
        agent.setLicenseAcquisitionURL(server);
        agent.setDrmHeader(PSSH);
        agent.setTrackType(WidevineAgent.TrackType.VIDEO);
        agent.setDrmManagerListener(events::add);
        return agent;
    }

    /** The licence request as the player makes it. */
    @Test
    public void widevineLicenceRequestIsRefused() throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        WidevineAgent agent = widevineAgent(events);
        WeakReference<VOWidevineDrmManager> manager = new WeakReference<>(agent.createDrmManager(context));
        agent.startDrmSession();
        waitFor(() -> events.contains(2));
        agent.releaseDrmManager();
        // key request, its one retry after the empty answer, then the error
        assertEquals(Arrays.asList(3, 3, 2), events);
        assertEquals(Arrays.asList("POST /drm", "POST /drm"), licenceServer.requests);
        // the released manager is not kept
        for (int i = 0; i < 100 && manager.get() != null; i++) {
            idleFor(0);
            System.gc();
            Thread.sleep(10);
        }
        assertNull(manager.get());
    }

    /** A temporary licence whose key the device asks for again (or finds expired) is requested again. */
    @Test
    public void temporaryLicenceIsRequestedAgainWhenTheDeviceAsksForItsKey() throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        WidevineAgent agent = widevineAgent(events);
        agent.setLicenseAcquisitionType(VOWidevineAgent.EDrmLicenseAcquisitionType.TEMPORARY);
        VOWidevineDrmManager manager = agent.createDrmManager(context);
        agent.startDrmSession();
        manager.eventListener.onEvent(null, null, MediaDrm.EVENT_KEY_REQUIRED, 0, null);
        waitFor(() -> events.contains(2));
        agent.releaseDrmManager();
        assertEquals(Arrays.asList(3, 3, 3, 2), events);
    }

    /** On a device without Widevine the licence request ends in the error event. */
    @Test
    @Config(shadows = DeviceWithoutWidevine.class)
    public void widevineLicenceRequestFailsOnADeviceWithoutWidevine() throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        WidevineAgent agent = widevineAgent(events);
        agent.createDrmManager(context);
        agent.startDrmSession();
        waitFor(() -> events.contains(2));
        agent.releaseDrmManager();
        assertEquals(Arrays.asList(2), events);
        assertTrue(licenceServer.requests.isEmpty());
    }

    /** The device's DRM module on a device that has no Widevine. */
    @Implements(MediaDrm.class)
    public static class DeviceWithoutWidevine extends ShadowMediaDrm {
        @Implementation
        protected void native_setup(Object self, byte[] uuid, String packageName) throws UnsupportedSchemeException {
            throw new UnsupportedSchemeException("no Widevine");
        }
    }

    /** A key request as the DRM library makes it, with optional parameters whose last value is empty. */
    @Test
    public void keyRequestTakesAnEmptyLastParameter() throws Exception {
        MediaDrm drm = VoMediaDrm.mediaDrm(WidevineAgent.DRM_UUID.getMostSignificantBits(),
                WidevineAgent.DRM_UUID.getLeastSignificantBits());
        byte[] session = VoMediaDrm.openSession(drm);
        MediaDrm.KeyRequest request = VoMediaDrm.getKeyRequest(drm, session, PSSH, "video/mp4",
                MediaDrm.KEY_TYPE_STREAMING, "device;tv;region;");
        VoMediaDrm.release(drm);
        assertArrayEquals(PSSH, request.getData());
    }

    /** A licence request as the DRM library posts it once it has the server's credentials. */
    @Test
    public void licenceRequestWithCredentialsIsRefused() throws Exception {
        JniCDxJavaHttpAgent http = new JniCDxJavaHttpAgent(1000);
        http.setHttpCredentials(null, "user", "password");
        http.sendRequest(new JniCDxHttpRequest(server, JniEDxHttpMethod.DX_HTTP_METHOD_POST, null, null,
                new byte[] {1}), null);
        http.closeResponse();
        assertEquals(403, http.getHttpResult());
    }
}
