/*
 * Gathers a device profile into a VOSystemInfo: screen size with the longer side as width, build
 * identifiers, emulator and TV guesses, CPU architecture and platform strings, the first AVC
 * decoder and its secure counterpart, and CPU, GPU and copy benchmark scores. getSystemInfo is the
 * entry point. With a context it builds the profile once and keeps it in a static cache, and later
 * calls refill only the codec fields and the codec-type exception if they are still unset. With a
 * null context it builds a fresh, uncached profile on every call. runCpuBenchmarkOnce adds the CPU
 * benchmark score to the cached profile afterwards, and the two JNI methods pass the profile to
 * native code.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class VOSystemInfoRetriever {

    /**
     * Profile shared by every caller that passes a non-null context; it stays null until the first
     * such getSystemInfo call.
     */
    private static VOSystemInfo cachedSystemInfo = null;
    /**
     * Set once the CPU benchmark has written its score into the cached profile, so later calls
     * skip the benchmark.
     */
    private static boolean benchmarkDone = false;

    /**
     * Calls the hidden SystemProperties.get(String) through reflection. It returns null only when
     * the class, the method or the call cannot be reached; each such exception is printed and
     * swallowed.
     */
    private static String readSystemProperty(String propName) {
        String line = null;
        try {
            Method methodGet;
            Class<?> c = Class.forName("android.os.SystemProperties");
            try {
                methodGet = c.getDeclaredMethod("get",String.class);
                try {
                    line = (String)methodGet.invoke(null, propName);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Fills every field of systemInfo; failures in the screen and benchmark sections are
     * swallowed, so those fields can stay at their defaults. A null context makes
     * context.getSystemService throw inside the first try, which leaves the screen size unset and
     * isTV false.
     */
    private static void populateSystemInfo(Context context, VOSystemInfo systemInfo) {
        VOPlayer.getDRMAgentVersion();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // On API 23 and later, the physical size of the current display mode is read
            // reflectively; on 17 to 22, getRealMetrics is used. If the reflective lookup throws,
            // control jumps to the outer catch and the size stays unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display =  wm.getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Object mode = display.getClass().getMethod("getMode").invoke(display);
                    Class modeCls = Class.forName("android.view.Display$Mode");
                    Method getWidth = modeCls.getMethod("getPhysicalWidth");
                    Method getHeight = modeCls.getMethod("getPhysicalHeight");
                    systemInfo.screenWidth = (Integer) getWidth.invoke(mode);
                    systemInfo.screenHeight = (Integer) getHeight.invoke(mode);
                } else {
                    display.getRealMetrics(dm);
                    systemInfo.screenWidth = dm.widthPixels;
                    systemInfo.screenHeight = dm.heightPixels;
                }

                // Forced 4K resolution on these models
                if (Build.MODEL.equals("MIBOX3") || Build.MODEL.equals("globe")) {
                    systemInfo.screenWidth = 3840;
                    systemInfo.screenHeight = 2160;
                }
            } else {
                // Below API 17, the raw size getters are found by reflection. When they are
                // missing, the fallback fills width from heightPixels and height from widthPixels,
                // and the swap below then orders the two.
                try {
                    Method getRawH = Display.class.getMethod("getRawHeight");
                    Method getRawW = Display.class.getMethod("getRawWidth");
                    systemInfo.screenWidth = (Integer) getRawW.invoke(wm.getDefaultDisplay());
                    systemInfo.screenHeight = (Integer) getRawH.invoke(wm.getDefaultDisplay());
                } catch (Exception ex) {
                    wm.getDefaultDisplay().getMetrics(dm);
                    systemInfo.screenWidth = dm.heightPixels;
                    systemInfo.screenHeight = dm.widthPixels;
                }
            }
            // Make sure we have width>height in all cases
            if (systemInfo.screenHeight > systemInfo.screenWidth) {
                int tmp = systemInfo.screenHeight;
                systemInfo.screenHeight = systemInfo.screenWidth;
                systemInfo.screenWidth = tmp;
            }

        } catch (Exception ex) {
        }

        systemInfo.androidVersion = Build.VERSION.SDK_INT;
        systemInfo.deviceModel = Build.MODEL;
        systemInfo.deviceManufacturer = Build.MANUFACTURER;
        systemInfo.deviceProduct = Build.PRODUCT;
        systemInfo.deviceBrand = Build.BRAND;
        systemInfo.deviceName = Build.DEVICE;
        systemInfo.deviceBoard = Build.BOARD;
        // Any single match on these fingerprint, model, manufacturer, brand, device or product
        // patterns marks the device as an emulator.
        systemInfo.isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
        // The device counts as a TV only when all three features are absent; a null context or
        // package manager leaves it false.
        boolean tvFeature = false;
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                tvFeature = !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)  // android tv has no touchscreen
                        && !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)   // android tv has no phone
                        && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);     // android tv has no camera
            }
        }
        systemInfo.isTV = tvFeature;
        // The property is the first source. Only when it yields null is the architecture derived
        // from Build: "x86" if CPU_ABI2 is known and lacks "arm", or if CPU_ABI lacks "arm";
        // otherwise CPU_ABI itself. Example: CPU_ABI "armeabi-v7a" with CPU_ABI2 "armeabi" keeps
        // "armeabi-v7a".
        systemInfo.osArch = VOSystemInfoRetriever.readSystemProperty("ro.product.cpu.abi");
        if (systemInfo.osArch == null) {
            if ((!Build.CPU_ABI2.equalsIgnoreCase("unknown") && !Build.CPU_ABI2.contains("arm")) //ex: armeabi armeabi-v7a
                    || !Build.CPU_ABI.contains("arm"))
                systemInfo.osArch = new String("x86");
            else
                systemInfo.osArch = Build.CPU_ABI;
        }
        // After osArch, which tells how the secure codec name is derived
        VOSystemInfoRetriever.populateCodecInfo(context, systemInfo);

        // Three properties are tried in turn, and a value of length 0 or 1 counts as missing. Only
        // null is replaced by "unknown", so a short value from the last property is kept.
        systemInfo.devicePlatform=VOSystemInfoRetriever.readSystemProperty("ro.mediatek.platform");
        if (systemInfo.devicePlatform  == null || systemInfo.devicePlatform.length() <= 1)
            systemInfo.devicePlatform = VOSystemInfoRetriever.readSystemProperty("ro.chipname");
        if (systemInfo.devicePlatform  == null || systemInfo.devicePlatform.length() <= 1)
            systemInfo.devicePlatform = VOSystemInfoRetriever.readSystemProperty("ro.board.platform");
        if (systemInfo.devicePlatform  == null)
            systemInfo.devicePlatform = new String("unknown");

        // The hardware name is always appended, e.g. platform "p1" and hardware "h1" give "p1_h1".
        systemInfo.devicePlatform +=
                    Build.HARDWARE != null? "_"+Build.HARDWARE: "_unknown";

        try {
            systemInfo.cpuMaxFrequency = VOPlatformAnalyzer.getAverageCpuMaxFrequency();
            systemInfo.cpuCount = VOSystemInfoRetriever.countCpuCores();
            // Second attempt with Runtime
            if (systemInfo.cpuCount == 0) {
                systemInfo.cpuCount = Runtime.getRuntime().availableProcessors();
            }
            systemInfo.gpuTextureUpScore = VOPlatformAnalyzer.doGPUBenchmark();
            systemInfo.copyBenchmarkScore = VOPlatformAnalyzer.doCopyBenchmark();
            systemInfo.libArch = VOPlatformAnalyzer.getLibraryArch();
        } catch (Exception e) {
        }
        // Computed outside the try, so it uses whatever count and frequency were stored before any
        // benchmark exception.
        systemInfo.cpuScore = VODeviceAdaptation.getCpuScore(systemInfo.cpuCount, systemInfo.cpuMaxFrequency);
    }

    /**
     * Returns false only when a cached profile exists, the benchmark has not run, and the caller
     * is on the main thread; the caller can retry from a worker thread. It returns true without
     * running anything when no profile is cached yet, so a profile must exist first for a score to
     * be recorded. The lock stops two threads from running the benchmark together.
     */
    protected static synchronized boolean runCpuBenchmarkOnce() {
        if (null != VOSystemInfoRetriever.cachedSystemInfo && !VOSystemInfoRetriever.benchmarkDone) {
            if (Looper.myLooper() == Looper.getMainLooper())
              return false; // not run on the main thread
            VOSystemInfoRetriever.cachedSystemInfo.cpuBenchmarkScore = VOPlatformAnalyzer.doCPUBenchmark();
            VOSystemInfoRetriever.benchmarkDone = true; //avoid running more than once
        }
        return true;
    }

    /**
     * Counts entries under the sysfs CPU directory named "cpu" plus exactly one digit, so the
     * result is at most 10. An unreadable directory makes listFiles return null; the resulting
     * exception is caught, and 0 is returned.
     */
    private static int countCpuCores() {
        File dir = new File("/sys/devices/system/cpu/");
        final class CpuCoreFileFilter implements FileFilter {
            @Override
            public final boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            return dir.listFiles(new CpuCoreFileFilter()).length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // JNI
    private static native boolean nativeSI_IsAmlogicDecoderEnabled(Object sysInfoObj);
    private static native int nativeSI_GetCodecsType(Object sysInfoObj);

    /**
     * The profile from getSystemInfo, cached or freshly built, is handed to native code, which
     * makes the decision.
     */
    public static boolean isAmlogicDecoderEnabled(Context context) {
        return VOSystemInfoRetriever.nativeSI_IsAmlogicDecoderEnabled(VOSystemInfoRetriever.getSystemInfo(context));
    }

    public static int getCodecsType(Context context) {
        return VOSystemInfoRetriever.nativeSI_GetCodecsType(VOSystemInfoRetriever.getSystemInfo(context));
    }

    /**
     * Scans decoders only (encoders are skipped) for "video/avc". The first match supplies
     * codecName, its color format and the adaptive-playback flag. The secure name comes from the
     * first match that supports secure playback, or equals codecName when the ABI property reports
     * an x86 variant. The method returns as soon as both names are set. Any exception ends the
     * scan silently, with the fields as filled so far.
     */
    private static void populateCodecInfo(Context context, VOSystemInfo sysInfo) {
        try {
            sysInfo.codecColorFormat = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaCodecList mediaCodecList = null;
                int numberOfCodecs;
                // From API 21 the full codec list object is used; earlier releases use the static
                // count and index accessors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                    numberOfCodecs  = mediaCodecList.getCodecInfos().length;
                } else {
                    numberOfCodecs = MediaCodecList.getCodecCount();
                }
                for (int i = 0; i < numberOfCodecs; i++) {
                    MediaCodecInfo mediaCodecInfo;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        mediaCodecInfo = mediaCodecList.getCodecInfos()[i];
                    else
                        mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

                    if (!mediaCodecInfo.isEncoder()) {
                        String[] types = mediaCodecInfo.getSupportedTypes();
                        for (int j = 0; j < types.length; j++) {
                            if (types[j].equalsIgnoreCase("video/avc")) {
                                try {
                                    // Only the first AVC decoder that reports capabilities sets
                                    // the color format. The loop keeps overwriting the value while
                                    // formats are the flexible YUV 420 value or one of the two
                                    // listed constants (API 19 and up), and stops at the first
                                    // other format. Example: formats [flexible, 19] end with 19;
                                    // [flexible] alone ends with flexible.
                                    if (sysInfo.codecColorFormat == 0) {
                                        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
                                        sysInfo.codecColorFormat = codecCapabilities.colorFormats[0];
                                        for (int c = 0; c < codecCapabilities.colorFormats.length; c++) {
                                            if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible == codecCapabilities.colorFormats[c] ||
                                                ((2141391875 == codecCapabilities.colorFormats[c]) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) ||
                                                ((2141391876 == codecCapabilities.colorFormats[c]) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))) {
                                                sysInfo.codecColorFormat = codecCapabilities.colorFormats[c];
                                            }
                                            else {
                                                sysInfo.codecColorFormat =  codecCapabilities.colorFormats[c];
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Adaptive playback is read from the capabilities on API 19 and
                                // later and is false below that.
                                if (sysInfo.codecName == null) {
                                    sysInfo.codecName = mediaCodecInfo.getName();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                        sysInfo.codecAdaptivePlaybackSupported = mediaCodecInfo.getCapabilitiesForType(types[j]).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                                    else
                                        sysInfo.codecAdaptivePlaybackSupported = false;

                                    // Adaptive playback is disabled for these NVidia decoders on these devices
                                    if (null != sysInfo.codecName && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                                        && ("OMX.Nvidia.h264.decode".equals(sysInfo.codecName)
                                           || "OMX.Nvidia.h264.decode.secure".equals(sysInfo.codecName))) {
                                        if ("flounder".equals(Build.DEVICE)
                                            || "flounder_lte".equals(Build.DEVICE)
                                            || "grouper".equals(Build.DEVICE)
                                            || "tilapia".equals(Build.DEVICE)) {
                                            sysInfo.codecAdaptivePlaybackSupported = false;
                                        }
                                    }
                                }
                                // Reads the ABI property again rather than osArch, so an x86
                                // device whose property lookup fails falls through to the feature
                                // check.
                                if (sysInfo.secureCodecName == null) {
                                    // on Android x86, the secure codec is the regular codec
                                    String cpuAbi = VOSystemInfoRetriever.readSystemProperty("ro.product.cpu.abi");
                                    if (cpuAbi != null && (cpuAbi.contentEquals("i686")
                                        || cpuAbi.contentEquals("x86_64") || cpuAbi.contentEquals("x86"))) {
                                        sysInfo.secureCodecName = sysInfo.codecName;
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        MediaCodecInfo.CodecCapabilities capabilities =
                                            mediaCodecInfo.getCapabilitiesForType(types[j]);
                                        if (capabilities.isFeatureSupported(
                                            MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                                            sysInfo.secureCodecName = mediaCodecInfo.getName();
                                    }
                                }
                                if (sysInfo.codecName != null && sysInfo.secureCodecName != null)
                                    return;
                            }
                        }
                    }
                }

                // Reached when no decoder advertised secure playback. x86 architectures reuse the
                // regular name, and others append ".secure" to it. This is why osArch must already
                // be set; a null osArch throws here, and the exception is swallowed.
                if (sysInfo.secureCodecName == null) {
                    if(sysInfo.osArch.contentEquals("i686") ||
                            sysInfo.osArch.contentEquals("x86_64") || sysInfo.osArch.contentEquals("x86")) {
                        sysInfo.secureCodecName = sysInfo.codecName;
                    }
                    else {
                        sysInfo.secureCodecName = sysInfo.codecName + ".secure";
                    }
                }
            }

            // Also covers releases below API 16. The platform analyzer supplies the name and color
            // format, and the secure name is set equal to the regular one.
            if (sysInfo.codecName == null && null != context) { // fallback when no codec was detected
                sysInfo.codecName = VOPlatformAnalyzer.getCodecName(context);
                sysInfo.secureCodecName = sysInfo.codecName;
                sysInfo.codecColorFormat = VOPlatformAnalyzer.getCodecColorFormat(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not synchronized, so concurrent first calls can each build a profile, and the last one
     * assigned stays cached. A null context never touches the cache, and each such call reruns the
     * screen, codec and benchmark steps.
     */
    public static VOSystemInfo getSystemInfo(Context context)
    {
        if (VOSystemInfoRetriever.cachedSystemInfo!=null) {
            if (null != context) {
                // -1 marks a codec-type exception that has not been fetched yet; it is looked up
                // only when a context becomes available.
                if (-1 == VOSystemInfoRetriever.cachedSystemInfo.codecTypeException) {
                    VOSystemInfoRetriever.cachedSystemInfo.codecTypeException = VOFragmentationManager.getCodecTypeException(context, false);
                }
                // A profile first built without decoder information gets the codec scan repeated
                // once a context is supplied.
                if (null == VOSystemInfoRetriever.cachedSystemInfo.codecName) {
                    VOSystemInfoRetriever.populateCodecInfo(context, cachedSystemInfo);
                }
            }
            return VOSystemInfoRetriever.cachedSystemInfo;
        }
        else if (context==null)
        {
            VOSystemInfo sysInfo=new VOSystemInfo();
            VOSystemInfoRetriever.populateSystemInfo(null, sysInfo);
            return sysInfo;
        }

        VOSystemInfoRetriever.cachedSystemInfo=new VOSystemInfo();
        VOSystemInfoRetriever.populateSystemInfo(context, cachedSystemInfo);
        // Fetched after populating, so the cached profile is complete before it is returned.
        VOSystemInfoRetriever.cachedSystemInfo.codecTypeException = VOFragmentationManager.getCodecTypeException(context, false);
        return cachedSystemInfo;
    }
}
