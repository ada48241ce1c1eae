/*
 * Static helpers for deleting file trees, listing a directory's subdirectories or regular files,
 * and writing bytes to a file. Write failures are logged, and only when TheoLogger allows it,
 * never thrown.
 */
package com.valsafen.android.internal.util2;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {

    public static final FileUtil INSTANCE = new FileUtil();

    public static boolean isDirectory(File file) {
        return file.isDirectory();
    }

    public static boolean isFile(File file) {
        return file.isFile();
    }

    /**
     * Depth first: children go before their parent because a non-empty directory cannot be
     * deleted; list() returns null for a plain file, which ends the recursion there. Failed
     * deletes are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        String[] childs = fileOrDirectory.list();
        if (childs != null)
            for (String child : childs)
                deleteRecursive(new File(fileOrDirectory, child));
        fileOrDirectory.delete();
    }

    /**
     * Deletes a directory recursively
     */
    public static void deleteDirectory(File dir) {
        deleteRecursive(dir);
        dir.delete();
    }

    public static File[] getDirectories(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // A missing path gives null, and listFiles can also return null, so callers must
            // handle null as well as an empty array.
            return null;
        }
        return dir.listFiles(FileUtil::isDirectory);
    }

    public static File[] getFiles(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        return dir.listFiles(FileUtil::isFile);
    }

    public static void write(File file, byte[] data, boolean append) {
        // append chooses between adding to the end and truncating; try-with-resources closes the
        // stream even when write fails.
        try (FileOutputStream outputStream = new FileOutputStream(file, append)) {
            outputStream.write(data);
        } catch (IOException e) {
            // The IOException is swallowed, so callers cannot tell that the write failed.
            if (TheoLogger.INSTANCE.getIS_LOGGING_ENABLED()) {
                Log.e("FileUtil", "IOException writing to file: " + file.getPath() + " | message: " + e.getMessage());
            }
        }
    }
}
