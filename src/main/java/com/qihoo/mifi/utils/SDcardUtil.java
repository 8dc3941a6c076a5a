/*
 * Static helpers for external storage: its root path, whether it is mounted, a per-app cache
 * folder on it and its total capacity. The class cannot be instantiated.
 */
package com.qihoo.mifi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDcardUtil {

    public static String getSDcardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return true if sdcard available
     */
    public static boolean isAvailableSdcard() {
        return (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()));
    }

    /**
     * Prefers the platform's external cache directory. If that is unavailable or returns null, it
     * builds <external root>/Android/data/<package>/cache/ by hand. The directory is not created
     * here.
     */
    public static File getExternalCacheDir(Context context) {
        File tmp = null;
        if (Utils.hasFroyo()) {
            tmp = context.getExternalCacheDir();
        }
        if (tmp == null) {
            final String cacheDir = "/Android/data/" + context.getPackageName()
                    + "/cache/";
            tmp = new File(Environment.getExternalStorageDirectory().getPath()
                    + cacheDir);
        }
        return tmp;
    }

    /**
     * 获得sd卡总容量大小
     */
    public static long getSdcardTotalSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        int blockSize = sf.getBlockSize();
        int allBlocks = sf.getBlockCount();
        // The cast to long happens before the multiply. For example, 4096-byte blocks times
        // 1,000,000 blocks gives 4,096,000,000, which would overflow an int.
        return (long) allBlocks * blockSize;
    }

    private SDcardUtil() {
    }
}
