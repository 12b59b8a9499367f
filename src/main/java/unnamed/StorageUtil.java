/*
 * Reports total and free space, in bytes, for the data partition and the primary external storage
 * using StatFs. On API 18 and above it uses the long-valued StatFs getters, and below that the
 * int-valued ones. A missing path or any StatFs error yields 0.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    public static long getDataTotalSize(Context context) {
        return getTotalSize(Environment.getDataDirectory());
    }

    public static long getExternalTotalSize(Context context) {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static long getDataAvailableSize(Context context) {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getExternalAvailableSize(Context context) {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableSize(File file) {
        long availableBlocks;
        long blockSize;

        try {
            if (file.exists()) {
                StatFs root = new StatFs(file.getAbsolutePath());
                // Older APIs only have the int getters. Assigning them to long variables keeps the
                // multiplication in 64 bits.
                if (Build.VERSION.SDK_INT >= 18) {
                    availableBlocks = root.getAvailableBlocksLong();
                    blockSize = root.getBlockSizeLong();
                } else {
                    availableBlocks = root.getAvailableBlocks();
                    blockSize = root.getBlockSize();
                }
                // Available blocks times block size: for example, 1000 blocks of 4096 bytes gives
                // 4,096,000 bytes.
                return availableBlocks * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the path does not exist or StatFs throws, so 0 also stands for unknown.
        return 0L;
    }

    public static long getTotalSize(File file) {
        long blockCount;
        long blockSize;

        try {
            if (file.exists()) {
                StatFs root = new StatFs(file.getAbsolutePath());
                if (Build.VERSION.SDK_INT >= 18) {
                    blockCount = root.getBlockCountLong();
                    blockSize = root.getBlockSizeLong();
                } else {
                    blockCount = root.getBlockCount();
                    blockSize = root.getBlockSize();
                }
                // Counts every block on the file system, free or used, so this is capacity rather
                // than free space.
                return blockCount * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }
}
