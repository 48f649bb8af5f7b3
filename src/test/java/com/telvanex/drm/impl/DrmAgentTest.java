package com.telvanex.drm.impl;

import android.content.Context;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.standin.Device;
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

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telvanex.testing.TestStream.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * The DRM agents through the SDK's own calls: a rights acquisition refused with its status, and what they answer
 * beyond the DRM manager screen's paths (DrmManagerActivityTest): the rights of content without rights, and the
 * Widevine licence request the player makes. A player pointed at the content hands out the
 * agents; the licence server is a server on this machine that refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmAgentTest {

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

    /** The licence request as the player makes it once the engine has read the stream's PSSH box. */
    @Test
    public void widevineLicenceRequestIsRefused() throws Exception {
        WidevineAgent agent = (WidevineAgent) player.getAgentWidevine();
        agent.setLicenseAcquisitionURL(server);
        agent.setDrmHeader(new byte[] {0, 0, 0, 32, 'p', 's', 's', 'h', 0, 0, 0, 0, (byte) 0xed, (byte) 0xef,
                (byte) 0x8b, (byte) 0xa9, 0x79, (byte) 0xd6, 0x4a, (byte) 0xce, (byte) 0xa3, (byte) 0xc8, 0x27,
                (byte) 0xdc, (byte) 0xd5, 0x1d, 0x21, (byte) 0xed, 0, 0, 0, 0});
        agent.setTrackType(WidevineAgent.TrackType.VIDEO);
        List<Integer> events = new CopyOnWriteArrayList<>();
        agent.setDrmManagerListener(events::add);
        agent.ensureNativeReady(context);
        agent.pause();
        waitFor(() -> events.contains(2));
        agent.release2();
        // key request, its one retry after the empty answer, then the error
        assertEquals(Arrays.asList(3, 3, 2), events);
        assertEquals(Arrays.asList("POST /drm", "POST /drm"), licenceServer.requests);
    }
}
