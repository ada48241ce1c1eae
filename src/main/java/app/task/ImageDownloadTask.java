package app.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;

/**
 * Takes a URL and downloads the image to the remote files directory
 */
public class ImageDownloadTask extends BaseTask {

    public interface DownloadCallback {
        void onError(String message);

        void onDownloaded(String localPath) throws ClassNotFoundException;
    }

    private static final String TAG = "e";

    private static Object downloadLock = new Object();

    private String url;
    private DownloadCallback callback;
    private String localPath;

    public ImageDownloadTask(String imageUrl, DownloadCallback downloadCallback) {
        url = imageUrl;
        callback = downloadCallback;
    }

    @Override
    public void run() {
        // A null or empty URL skips the download and is reported through onError.
        if (null != url && url.length() != 0) {

            InputStream webInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // Random UUID file names keep concurrent downloads apart. The file exists as soon
                // as the output stream opens, before the response is checked.
                File destDir = SASCollectorImpl.getSharedCollector().getRemoteFilesDir();
                // Verify the destination directory exists
                if (destDir.exists() || destDir.mkdirs()) {
                    // Create a local file with a UUID as the file name
                    File imageFile = new File(destDir, UUID.randomUUID().toString());
                    // Open a file stream for writing
                    fileOutputStream = new FileOutputStream(imageFile);
                    // Open a connection to the image host
                    URL rmtUrl = new URL(url);
                    Logger.debug(TAG, "Downloading %s", rmtUrl);
                    // openConnection does not contact the host; getResponseCode below sends the
                    // request.
                    URLConnection connection = rmtUrl.openConnection();
                    // Verify that the connection is HTTP and the response code was OK
                    if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
                        if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Read from the remote stream and write to the file stream
                            byte data[] = new byte[1024];
                            int count;
                            int total = 0;
                            webInputStream = connection.getInputStream();
                            // read returns -1 at end of stream. With a non-empty buffer it blocks
                            // rather than returning 0.
                            while ((count = webInputStream.read(data)) > 0) {
                                // The byte total is used only for the log line.
                                total += count;
                                fileOutputStream.write(data, 0, count);
                            }
                            // Log diagnostic data
                            Logger.debug(TAG, "Download complete %d bytes", total);
                            // Set the local path to the image on disk
                            localPath = imageFile.getAbsolutePath();
                        } else {
                            // This path never sets localPath, so onDownloaded is not called for
                            // it.
                            String errorMessage = "Unexpected HTTP response: " +
                                    httpUrlConnection.getResponseCode();
                            // The error body is not read, so the connection is closed here.
                            httpUrlConnection.disconnect();
                            // Log the error
                            Logger.error(TAG, errorMessage);
                            // Return the error if callback is set
                            if (null != callback) {
                                callback.onError(errorMessage);
                            }
                        }
                    } else {
                        // The connection was not HTTP, something went wrong. Return an error
                        String errorMessage = "Unexpected URLConnection type: " +
                                connection.getClass().getName();
                        // Log the error
                        Logger.error(TAG, errorMessage);
                        // Return the error if the callback is set
                        if (null != callback) {
                            callback.onError(errorMessage);
                        }
                    }
                } else {
                    String errorMessage = "Failed to create remote image dir structure at " +
                            destDir.getAbsolutePath();
                    Logger.error(TAG, errorMessage);
                    if (null != callback) {
                        callback.onError(errorMessage);
                    }
                }
            } catch (Throwable error) {
                // A malformed URL and I/O failures land here. onError receives only the exception
                // class name.
                Logger.exception(error, TAG, "Exception while downloading remote image.");
                // Return the error to the callback if callback is set
                if (null != callback) {
                    callback.onError("Exception while downloading remote image: " +
                            error.getClass().getName());
                }
            } finally {
                // Attempt to close the streams
                try {
                    // Close the output stream
                    if (null != fileOutputStream)
                        fileOutputStream.close();
                    // Close the input stream
                    if (null != webInputStream)
                        webInputStream.close();
                } catch (Exception error) {
                    // Close failures are only logged; they do not stop onDownloaded below.
                    Logger.exception(error, TAG, "Error closing remote download resources: " +
                            error.getMessage());
                }
                // Return the path for the downloaded file if possible
                if (null != callback && null != localPath) {
                    // localPath is assigned only after the whole body was written, and the file
                    // stream close has already been attempted.
                    try {
                        callback.onDownloaded(localPath);
                    } catch (Exception error) {
                        // Exceptions from onDownloaded are logged and not passed to onError.
                        Logger.exception(error, TAG, "Error executing download callback: %s",
                                error.getMessage());
                    }
                }
            }
        } else {
            // The null case shows up in the message as "null".
            String errorMessage = "Invalid input URL: " + url;
            Logger.error(TAG, errorMessage);

            if (null != callback) {
                callback.onError(errorMessage);
            }
        }
    }
}
