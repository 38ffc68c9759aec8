/*
 * Reads memory figures from ActivityManager, and the total and free space of the data and external
 * storage directories through StatFs. Each figure comes back as a decimal byte count followed by
 * "B", in fixed-position String arrays rather than as numbers. Below API 18 the storage methods
 * use the int-returning StatFs getters. Below API 16, total memory is reported as "0" without the
 * suffix.
 */
package com.youdao.sdk.other;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 获取内存与磁盘信息
 */
public class DeviceInfo {
    /**
     * 获取总内存大小(API 16以下为"0")、可用内存大小、低内存阈值、当前内存是否为低内存运行
     */
    public static String[] getMemoryInfo2(Context context) {
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // Both values are in bytes; for example, 1073741824 becomes "1073741824B".
        String availMem = String.format("%dB", memInfo.availMem);
        String threshold = String.format("%dB", memInfo.threshold);
        boolean lowMemory = memInfo.lowMemory;
        // Stays the bare string "0" below API 16, where MemoryInfo.totalMem does not exist, so
        // callers cannot rely on the "B" suffix in this slot.
        String totalMemory = "0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMemory = getTotalMemory(context);
        }
        return new String[]{totalMemory, availMem, threshold, Boolean.toString(lowMemory)};
    }

    /**
     * API>=16
     * 获取总内存大小
     * 使用ActivityManager的getMemoryInfo（）方法获取android设备运行时内存状况
     * 仅在Android 4.1 即API=16以上这个支持
     */
    @TargetApi(16)
    public static String getTotalMemory(Context context) {
        //构造一个内存信息的类MemoryInfo对象
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        //得到一个ActivityManager，调用其getMemoryInfo方法，将MemoryInfo对象和内存信息联系起来
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        // getMemoryInfo2 checks the API level before calling this.
        return String.format("%dB", memInfo.totalMem);
    }


    /**
     * 获取data目录磁盘信息
     */
    public static String[] getDataStorageInfo(Context context) {
        File dataDir = Environment.getDataDirectory();
        StatFs localStatFs = new StatFs(dataDir.getPath());

        long mTotalSize;//总容量
        long mAvailableSize;//可用容量

        // The Long getters exist from API 18; they return block counts and sizes as long instead
        // of int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockCount = localStatFs.getBlockCountLong();
            long blockSize = localStatFs.getBlockSizeLong();
            long availableBlocks = localStatFs.getAvailableBlocksLong();

            mTotalSize = blockCount * blockSize;
            mAvailableSize = availableBlocks * blockSize;
        } else {
            // Each int result is widened to long on assignment, so the products below are computed
            // in long. For example, 1000000 blocks of 4096 bytes gives "4096000000B" without
            // overflow.
            long blockCount = localStatFs.getBlockCount();
            long blockSize = localStatFs.getBlockSize();
            long availableBlocks = localStatFs.getAvailableBlocks();

            mTotalSize = blockCount * blockSize;
            mAvailableSize = availableBlocks * blockSize;
        }
        // Returns {total, available}, both in bytes.
        return new String[]{String.format("%dB", mTotalSize), String.format("%dB", mAvailableSize)};
    }

    /**
     * 获取外部磁盘容量（适配API18）
     */
    public static String[] getExternalStorageInfo(Context context) {
        long mTotalSize;//总容量
        long mAvailableSize;//可用容量

        // Applies the same block arithmetic as getDataStorageInfo to the primary external storage
        // path.
        File path = Environment.getExternalStorageDirectory();
        final StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockCount = stat.getBlockCountLong();
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();

            mTotalSize = blockCount * blockSize;
            mAvailableSize = availableBlocks * blockSize;
        } else {
            long blockCount = stat.getBlockCount();
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            mTotalSize = blockCount * blockSize;
            mAvailableSize = availableBlocks * blockSize;
        }
        return new String[]{String.format("%dB", mTotalSize), String.format("%dB", mAvailableSize)};
    }
}
