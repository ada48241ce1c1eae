/*
 * Buffers media bytes in a temporary .mp3 file in the app cache directory, with one handle for
 * writing and another for random reads. put writes at the writer's position and seek moves only
 * that position, while readAt repositions the separate reader, so reads never change where the
 * next write lands. Every operation locks on file; once clear has closed both handles and deleted
 * the file, put and seek do nothing and readAt and size return -1. IOExceptions are rethrown
 * unchecked through sneakyThrow.
 */
package com.valsafen.android.internal.mediadata;

import android.content.Context;
import android.util.Log;

import com.valsafen.android.internal.util2.TheoLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class MediaDataBuffer {

    private final String id;
    private final File file;
    private final RandomAccessFile fileHandleWriter;
    private final RandomAccessFile fileHandleReader;
    private boolean isClosed;

    public MediaDataBuffer(Context context) throws FileNotFoundException {
        try {
            id = UUID.randomUUID().toString();
            file = File.createTempFile(id, ".mp3", context.getCacheDir());
            // Mode rwd makes each content update reach the storage device synchronously.
            fileHandleWriter = new RandomAccessFile(file, "rwd");
            fileHandleReader = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            // The throw statement lets the compiler treat this path as ending, so the final fields
            // need no assignment here.
            throw sneakyThrow(e);
        }
    }

    public final void clear() {
        synchronized (file) {
            isClosed = true;
            try {
                fileHandleWriter.close();
                fileHandleReader.close();
                boolean success = file.delete();
                if (TheoLogger.INSTANCE.getIS_LOGGING_ENABLED()) Log.d("THEO_MediaDataSource", "file " + file + " deleted: " + success);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }

    public final synchronized void put(byte[] data) {
        synchronized (file) {
            if (!isClosed) {
                try {
                    fileHandleWriter.write(data);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    public final synchronized int readAt(long pos, byte[] buffer, int offset, int length) {
        synchronized (file) {
            if (!isClosed) {
                try {
                    fileHandleReader.seek(pos);
                    // Returns the byte count read, or -1 at end of file, which matches the closed
                    // case; for example pos 100 and length 50 on a 120-byte file returns 20.
                    return fileHandleReader.read(buffer, offset, length);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            return -1;
        }
    }

    public final synchronized void seek(long pos) throws IOException {
        synchronized (file) {
            if (!isClosed) {
                fileHandleWriter.seek(pos);
            }
        }
    }

    public final synchronized long size() {
        synchronized (file) {
            if (!isClosed) {
                try {
                    return fileHandleWriter.length();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            return -1L;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
