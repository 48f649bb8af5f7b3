package com.telvanex.voplayer;

/**
 * Device description filled by VOSystemInfoRetriever and read by the player engine.
 */
public class VOSystemInfo {
    public int screenWidth;
    public int screenHeight;
    public int androidVersion;
    public String deviceModel;
    public String deviceManufacturer;
    public String deviceProduct;
    public String deviceBrand;
    public String deviceName;
    public String deviceBoard;
    public boolean isEmulator;
    public boolean isTV;
    public String osArch;
    public String devicePlatform;
    public int cpuMaxFrequency;
    public int cpuCount;
    public int cpuScore;
    public int cpuBenchmarkScore;
    public int gpuTextureUpScore;
    public int copyBenchmarkScore;
    public String libArch;
    public String codecName;
    public String secureCodecName;
    public int codecColorFormat;
    public boolean codecAdaptivePlaybackSupported;
    /**
     * -1 until the FAAS codec exception has been computed.
     */
    public int codecTypeException = -1;
    /**
     * -1 when no codec type is forced for the session.
     */
    public int codecTypeForce = -1;
}
