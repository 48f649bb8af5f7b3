/*
 * Gathers device facts for the benchmark reports. These are whether the model is on an exclusion
 * list, the CPU count and average maximum frequency read from files under /sys/devices/system/cpu,
 * and the codec name and color format. The codec values come from native code, given the path of
 * HWBenchmark.txt in the app's files directory, and are cached in static fields after the first
 * successful lookup. Further native calls give the library architecture, a NEON check and three
 * benchmark scores.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

class VOPlatformAnalyzer
{
    // STATIC VARIABLES
    private static final String[] EXCLUDED_MODELS =
        {"2710E", "X315", "Z710E"};

    private static final String[] EXCLUDED_MODEL_PREFIXES =
        {"HTC Sensation"};

    /**
     * Null means not looked up yet. A null from native code leaves it null, so the next call with
     * a context tries again.
     */
    private static String codecName = null;

    /**
     * Any negative value, including a negative native result, means unknown and triggers another
     * lookup.
     */
    private static int codecColorFormat = -1;

    protected static String getCodecName(Context context)
    {
        // With a null context the cached value is returned as it is, which may still be null.
        if(codecName == null && context != null)
        {
            File filesDirPath = context.getFilesDir();

            if(filesDirPath != null)
            {
                String outputFileName = filesDirPath.getAbsolutePath() + "/HWBenchmark.txt";

                codecName = getCodecNameFromNative(outputFileName);
            }
        }

        return codecName;
    }

    protected static boolean isDeviceSupported()
    {
        // Verify if device is supported
        String deviceModel = Build.MODEL;
        boolean skip = false;

        for( String model : EXCLUDED_MODELS )
        {
            // Exact model names are matched ignoring case.
            if( deviceModel.equalsIgnoreCase(model) )
            {
                skip = true;
                break;
            }
        }

        if(!skip)
        {
            for( String model : EXCLUDED_MODEL_PREFIXES )
            {
                // Both sides are lower-cased with Locale.US, so the match does not depend on the
                // device locale. A model that starts with a listed prefix and adds more text is
                // still excluded.
                if( deviceModel.toLowerCase(Locale.US).startsWith(model.toLowerCase(Locale.US)) )
                {
                    skip = true;
                    break;
                }
            }
        }

        return !skip;
    }

    protected static int getAverageCpuMaxFrequency()
    {
        // The sum covers only the cores actually read, and it is divided by the number of those
        // cores.
        int cpuMaxFrequency = 0;

        int cpu = 0;

        try
        {
            // Step 1 - Count CPU cores
            class CpuCoreFileFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    // Check if filename is "cpu", followed by a single digit number
                    if(Pattern.matches("cpu[0-9]", pathname.getName()))
                    {
                        return true;
                    }

                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFileFilter());

            // Step 2 - Read CPU Max frequency
            for (cpu = 0; cpu < files.length; cpu++)
            {
                // Cores are read by index from 0 up to the counted total. A missing file throws
                // and ends the loop with cpu at the failing index, so only the cores read before
                // it are averaged.
                File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line = bufferedReader.readLine();
                if(line != null)
                {
                    cpuMaxFrequency += Integer.parseInt(line.trim());
                }

                bufferedReader.close();
                fileReader.close();
            }
        }
        catch(FileNotFoundException e)
        {
        }
        catch(IOException e)
        {
        }

        // Average over the cores read so far
        if( cpu > 0 && cpuMaxFrequency != 0 )
        {
            // For four cores reporting 1800000, 1800000, 1200000 and 1200000, the result is
            // 6000000 / 4 = 1500000; when nothing was read the method returns -1.
            return cpuMaxFrequency / cpu;
        }

        return -1;
    }

    protected static int getCodecColorFormat(Context context)
    {
        if(codecColorFormat < 0 && context != null)
        {
            File filesDirPath = context.getFilesDir();

            if(filesDirPath != null)
            {
                String outputFileName = filesDirPath.getAbsolutePath() + "/HWBenchmark.txt";

                codecColorFormat = getCodecColorFormatFromNative(outputFileName);
            }
        }

        return codecColorFormat;
    }

    protected static int getCpuCount()
    {
        int cpuCount = -1;
        File file = new File("/sys/devices/system/cpu/present");
        FileReader fileReader;
        BufferedReader bufferedReader;

        try
        {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line = bufferedReader.readLine();
            if(line != null)
            {
                String cpuList[] = line.split("-");
                // The file holds a range such as "0-7", whose last number plus one gives 8; a
                // single "0" gives 1. Any read failure leaves -1.
                cpuCount = Integer.parseInt(cpuList[cpuList.length - 1]) + 1;
            }

            bufferedReader.close();
            fileReader.close();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return cpuCount;
    }

    protected static native String getLibraryArch();

    // returns true if it's a NEON CPU
    protected static native boolean isNeonCpu();

    protected static native int doCPUBenchmark();

    protected static native int doGPUBenchmark();

    protected static native int doCopyBenchmark();

    private static native String getCodecNameFromNative(String fileName);

    private static native int getCodecColorFormatFromNative(String fileName);
}
