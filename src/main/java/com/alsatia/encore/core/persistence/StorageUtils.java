package com.alsatia.encore.core.persistence;

import com.alsatia.encore.utils.Logger;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {
    public static final String TAG = StorageUtils.class.getSimpleName();

    private static final String[] SIZE_UNITS = new String[]{"B", "kB", "MB", "GB", "TB"};

    /**
     * Size for people to read, in steps of 1024: 1536 gives "1.5 kB". Zero or unknown (negative)
     * sizes give "0 B".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), SIZE_UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    /** Bytes of all the files under the given file or folder (0 if it does not exist). */
    public static long getSizeOfRecursive(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();

        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSizeOfRecursive(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the folder, which itself stays.
     * @return bytes of the files actually deleted
     */
    public static long deleteDirectoryContents(File dir) {
        long deleted = 0;
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) return 0;

        for (File child : children) {
            if (child.isDirectory()) {
                deleted += deleteDirectoryContents(child);
                if (!child.delete()) Logger.w(TAG, "Couldn't delete folder " + child);
            } else {
                long length = child.length();
                if (child.delete()) {
                    deleted += length;
                } else {
                    Logger.w(TAG, "Couldn't delete file " + child);
                }
            }
        }
        return deleted;
    }
}
