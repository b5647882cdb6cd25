/*
 * Static helpers that report free and total space on internal and external storage as short
 * strings, or "NA" where no figure is available. Each getter needs API 18 for StatFs's long block
 * methods. It multiplies the block size by the block count, and formatSize turns the bytes into a
 * comma-grouped number with a unit.
 */
package com.talsavia.piping.ariswidget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageHelper
{
    /**
     * Divides by 1024 up to three times, stopping at GB, then inserts commas every three digits
     * from the right and appends the unit with no space. 1,500,000 bytes becomes 1464 KB, shown as
     * "1,464KB"; values under 1024 get no suffix; 2048 GB stays "2,048GB".
     */
    public static String formatSize(long size)
    {
        String suffix = null;

        if (size >= 1024)
        {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024)
            {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024)
                {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Works back from the end in steps of three; for "1464" the only insertion is at offset 1.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static boolean isExternalMounted()
    {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getInternalFreeSpace()
    {
        String freeSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            File internalDir = Environment.getDataDirectory();
            // Internal figures read NA when the data directory is the same path as external
            // storage.
            if (internalDir.equals(Environment.getExternalStorageDirectory()))
            {
                return "NA";
            }
            StatFs stat = new StatFs(internalDir.getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            freeSpace = formatSize(bytesAvailable);
        }
        else
        {
            freeSpace = "NA";
        }
        return freeSpace;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getInternalTotalSpace()
	{
		String totalSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            File internalDir = Environment.getDataDirectory();
            if (internalDir.equals(Environment.getExternalStorageDirectory()))
            {
                return "NA";
            }
            StatFs stat = new StatFs(internalDir.getPath());
            long bytesTotal = stat.getBlockSizeLong() * stat.getBlockCountLong();
            totalSpace = formatSize(bytesTotal);
        }
        else
        {
            totalSpace = "NA";
        }
        return totalSpace;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getExternalFreeSpace()
	{
		String freeSpace;
        // External figures need API 18 and mounted storage; otherwise the result is NA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isExternalMounted())
        {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDir.getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            freeSpace = formatSize(bytesAvailable);
        }
        else
        {
            freeSpace = "NA";
        }
        return freeSpace;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String getExternalTotalSpace()
	{
		String totalSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isExternalMounted())
        {
            File externalDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDir.getPath());
            long bytesTotal = stat.getBlockSizeLong() * stat.getBlockCountLong();
            totalSpace = formatSize(bytesTotal);
        }
        else
        {
            totalSpace = "NA";
        }
        return totalSpace;
    }
}
