/*
 * Measures and clears the app's internal and external cache directories. Size is summed
 * recursively over every file and then formatted as KB, MB or GB to one decimal. Clearing deletes
 * everything inside both directories depth-first but keeps the directories themselves. A missing
 * or null directory counts as zero size and is skipped when clearing.
 */
package com.alsavo.usend.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除缓存（应用的内部缓存目录和外部缓存目录）
 */
public class cacheTool {

    /**
     * 缓存总大小，如 "0KB"、"12.5KB"、"3.2MB"
     */
    public static String caculateCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir returns null when external storage is unavailable; getFolderSize
        // treats that as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * 清除缓存目录里的所有文件（目录本身保留）
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and such a directory then counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The subdirectory is emptied first because File.delete fails on a directory that is
            // not empty.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        // Anything under 1024 bytes shows as "0KB".
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            // For example, 12800 bytes is 12.5 KB and shows "12.5KB".
            return new BigDecimal(kb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            // For example, 1572864 bytes is 1536 KB, which is 1.5 MB and shows "1.5MB".
            return new BigDecimal(mb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(mb / 1024).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
