// Stands in for the DRM agent library, the native side of com.telvanex.drm.impl.JniDrmManager. It keeps the
// personalisations, the open contents and the rights in memory and answers from them. Personalisation and rights
// acquisition post their request to the server URL they are given, through the SDK's own HTTP agent
// (JniCDxJavaHttpAgent) as the library does. This stand-in holds no device keys and trusts no server, so each such
// request is refused: with the agent's network status when no server answers, and with
// ERROR_NETWORK_COMMUNICATION_FAILURE when one does. Nothing is ever personalised and no rights are ever granted.
package com.telvanex.standin;

import android.util.Log;

import com.telvanex.drm.VOCommonDrmAgent.VODrmRightsInfo;
import com.telvanex.drm.impl.DrmAgent.EDrmFrameworkConfigurationKey;
import com.telvanex.drm.impl.DrmAgent.EDrmType;
import com.telvanex.drm.impl.JniDrmManager;
import com.telvanex.drm.impl.JniDrmUserMessage;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

@Implements(value = JniDrmManager.class, isInAndroidSdk = false)
public class ShadowJniDrmManager {

    private static final String TAG = "DrmAgentStandIn";
    /** Names the stand-in and the agents it carries: PlayReady and Widevine, and VoDRM. */
    private static final String VERSION = "standin-drm_PRWV_VODRM_1.0";
    private static final String IMPL = "com.telvanex.drm.impl.";

    private static boolean initialized = false;
    private static final Set<EDrmType> personalized = EnumSet.noneOf(EDrmType.class);
    /** Rights by "DRM type:content path"; filled only by a granted acquisition, which never comes. */
    private static final Map<String, List<VODrmRightsInfo>> rights = new HashMap<>();
    /** Open contents: handle to "DRM type:content path". */
    private static final Map<Integer, String> contents = new HashMap<>();
    private static int nextHandle = 1;

    @Implementation
    protected static synchronized void Init() {
        initialized = true;
    }

    @Implementation
    protected static synchronized VOStatusCode isOsTampered() {
        return initialized ? VOStatusCode.SUCCESS : VOStatusCode.ERROR_NOT_INITIALIZED;
    }

    /** The legacy player id is the player's own ("QP"); the others are derived from the Android ID. */
    @Implementation
    protected static Entry<VOStatusCode, String> GetDeviceUniqueID(VOPlayer.EUniqueIdentifierType idKind) {
        if (idKind == VOPlayer.EUniqueIdentifierType.LEGACY_QUICKPLAYER_ID) {
            return entry(VOStatusCode.SUCCESS, "QP");
        }
        try {
            String seed = idKind + ":" + call(IMPL + "PlatformUtils", "getAndroidID", new Class<?>[0], null);
            return entry(VOStatusCode.SUCCESS, UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
        } catch (VOException e) {
            return entry(e.getStatus(), null);
        }
    }

    @Implementation
    protected static Entry<VOStatusCode, String> GetDrmVersion() {
        return entry(VOStatusCode.SUCCESS, VERSION);
    }

    /** The settings (log verbosity, head-end URL, household) are accepted; nothing in the stand-in depends on them. */
    @Implementation
    protected static VOStatusCode SetConfigurationWithInteger(EDrmFrameworkConfigurationKey key, int value) {
        return VOStatusCode.SUCCESS;
    }

    @Implementation
    protected static VOStatusCode SetConfigurationWithString(EDrmFrameworkConfigurationKey key, String value) {
        return VOStatusCode.SUCCESS;
    }

    @Implementation
    protected static synchronized Entry<VOStatusCode, Integer> OpenDrmContentByPath(EDrmType drmType, String contentPath) {
        if (contentPath == null || !new File(contentPath).canRead()) {
            return entry(VOStatusCode.ERROR_FILE_ACCESS, 0);
        }
        int handle = nextHandle++;
        contents.put(handle, drmType + ":" + contentPath);
        return entry(VOStatusCode.SUCCESS, handle);
    }

    @Implementation
    protected static synchronized void DisposeContentHandler(int handle) {
        contents.remove(handle);
    }

    @Implementation
    protected static synchronized VOStatusCode VerifyRightsByHandler(int handle) {
        String content = contents.get(handle);
        if (content == null) {
            return VOStatusCode.ERROR_BAD_ARGUMENTS;
        }
        return rights.containsKey(content) ? VOStatusCode.SUCCESS : VOStatusCode.ERROR_DRM_NO_RIGHTS;
    }

    @Implementation
    protected static synchronized VOStatusCode DeleteRightsByHandler(int handle) {
        String content = contents.get(handle);
        if (content == null) {
            return VOStatusCode.ERROR_BAD_ARGUMENTS;
        }
        rights.remove(content);
        return VOStatusCode.SUCCESS;
    }

    /** The licence URL parameters are appended to the URL as they are. */
    @Implementation
    protected static VOStatusCode AcquireRightsByHandler(int handle, String customData, String url, String urlParameters,
            String cookies, JniDrmUserMessage userMessage) {
        String content;
        synchronized (ShadowJniDrmManager.class) {
            content = contents.get(handle);
        }
        if (content == null || url == null) {
            return VOStatusCode.ERROR_BAD_ARGUMENTS;
        }
        String challenge = "licence-request content=" + content + " customData=" + customData;
        return askServer(urlParameters == null ? url : url + urlParameters, cookies, challenge);
    }

    @Implementation
    protected static synchronized VOStatusCode PrepareRightsObjectIterationByHandler(int handle) {
        return contents.containsKey(handle) ? VOStatusCode.SUCCESS : VOStatusCode.ERROR_BAD_ARGUMENTS;
    }

    @Implementation
    protected static synchronized Entry<VOStatusCode, Integer> GetRightsObjectCountByHandler(int handle) {
        String content = contents.get(handle);
        if (content == null) {
            return entry(VOStatusCode.ERROR_BAD_ARGUMENTS, 0);
        }
        List<VODrmRightsInfo> list = rights.get(content);
        return entry(VOStatusCode.SUCCESS, list == null ? 0 : list.size());
    }

    @Implementation
    protected static synchronized Entry<VOStatusCode, VODrmRightsInfo> GetRightsObjectAtIndexByHandler(EDrmType drmType,
            int handle, int index) {
        List<VODrmRightsInfo> list = rights.get(contents.get(handle));
        if (list == null || index < 0 || index >= list.size()) {
            return entry(VOStatusCode.ERROR_BAD_ARGUMENTS, null);
        }
        return entry(VOStatusCode.SUCCESS, list.get(index));
    }

    @Implementation
    protected static synchronized VOStatusCode DeletePersonalization(EDrmType drmType) {
        personalized.remove(drmType);
        return VOStatusCode.SUCCESS;
    }

    /** The DRM store of a type: its personalisation and all its rights. */
    @Implementation
    protected static synchronized VOStatusCode DeleteDrmAssets(EDrmType drmType) {
        personalized.remove(drmType);
        rights.keySet().removeIf(content -> content.startsWith(drmType + ":"));
        return VOStatusCode.SUCCESS;
    }

    @Implementation
    protected static VOStatusCode PerformPersonalization(EDrmType drmType, String appVersion, String serverUrl,
            String publicData, String privateCustomData, String config) {
        String challenge = "personalization-request drm=" + drmType + " appVersion=" + appVersion
                + " publicData=" + publicData + " privateData=" + privateCustomData;
        return askServer(serverUrl, null, challenge);
    }

    @Implementation
    protected static synchronized VOStatusCode VerifyPersonalization(EDrmType drmType) {
        return personalized.contains(drmType) ? VOStatusCode.SUCCESS : VOStatusCode.ERROR_DRM_PROVISIONING_NOT_SET;
    }

    /**
     * Posts the request through JniCDxJavaHttpAgent, as the library does, and refuses whatever comes back: the
     * stand-in can check no server's answer.
     */
    private static VOStatusCode askServer(String url, String cookies, String challenge) {
        try {
            int timeoutMs = 1000 * (Integer) call(IMPL + "DrmHelperUtils", "getHttpTimeoutInSec", new Class<?>[0], null);
            Object agent = construct(IMPL + "JniCDxJavaHttpAgent", new Class<?>[] {int.class}, timeoutMs);
            Class<?> method = Class.forName(IMPL + "JniEDxHttpMethod");
            Object request = construct(IMPL + "JniCDxHttpRequest",
                    new Class<?>[] {String.class, method, String[].class, String[].class, byte[].class},
                    url, Enum.valueOf(method.asSubclass(Enum.class), "DX_HTTP_METHOD_POST"),
                    cookies == null ? new String[] {"Content-Type"} : new String[] {"Content-Type", "Cookie"},
                    cookies == null ? new String[] {"text/plain"} : new String[] {"text/plain", cookies},
                    challenge.getBytes(StandardCharsets.UTF_8));
            call(IMPL + "JniCDxJavaHttpAgent", "sendRequest",
                    new Class<?>[] {Class.forName(IMPL + "JniCDxHttpRequest"), Map.class}, agent, request, null);
            int result = (Integer) call(IMPL + "JniCDxJavaHttpAgent", "getHttpResult", new Class<?>[0], agent);
            call(IMPL + "JniCDxJavaHttpAgent", "closeResponse", new Class<?>[0], agent);
            Log.w(TAG, "server " + url + " answered HTTP " + result + ": refused");
            return VOStatusCode.ERROR_NETWORK_COMMUNICATION_FAILURE;
        } catch (VOException e) {
            Log.w(TAG, "server " + url + " not reached: " + e.getStatus());
            return e.getStatus();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <K, V> Entry<K, V> entry(K key, V value) {
        return new SimpleImmutableEntry<>(key, value);
    }

    /** Calls a member of the SDK's package-private classes, as the native side does through JNI. */
    private static Object call(String className, String name, Class<?>[] types, Object target, Object... args)
            throws VOException {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof VOException) {
                throw (VOException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object construct(String className, Class<?>[] types, Object... args) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
