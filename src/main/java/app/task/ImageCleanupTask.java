/*
 * Deletes files in the collector's remote files directory that were last modified more than 24
 * hours ago. It counts and logs the deletions. Errors are logged and never leave run.
 */
package app.task;

import java.io.File;

import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;

public class ImageCleanupTask extends BaseTask {
    private final String tag = ImageCleanupTask.class.getSimpleName();

    @Override
    public void run() {
        Logger.debug(tag, "Begin remote image cleanup...");
        try {
            // get remote files directory
            File remoteDir = SASCollectorImpl.getSharedCollector().getRemoteFilesDir();
            // log if the dir does not exist
            if (!remoteDir.exists()) {
                Logger.debug(tag, "Remote image dir does not exist: " + remoteDir.getAbsolutePath());
            }
            int total = 0;
            // list all files in the directory
            File[] files = remoteDir.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    long age = System.currentTimeMillis() - file.lastModified();
                    // The limit is 86,400,000 ms. A file modified 25 hours ago has an age near
                    // 90,000,000 and is deleted. A file exactly 24 hours old is kept because the
                    // test is strict.
                    if (age > 24 * 60 * 60 * 1000) {
                        // The per-file try lets one failing file be logged without stopping
                        // cleanup of the rest.
                        try {
                            if (!file.delete()) {
                                Logger.error(tag, "" +
                                        "Failed to clean up remote image file: " + file.getAbsolutePath());
                            } else {
                                total++;
                            }
                        } catch (Throwable error) {
                            Logger.error(tag, "Error cleaning up remote image file: " + file.getAbsolutePath() +
                                    " :: " + error.getClass().getSimpleName() + " :: " + error.getMessage());
                        }
                    }
                }
            }
            Logger.debug(tag, "Cleanup completed.  Deleted " + total);
        } catch (Throwable error) {
            Logger.error(tag, "Error cleaning up remote files: " + error.getClass().getSimpleName() +
                    " :: " + error.getMessage());
        }
    }
}
