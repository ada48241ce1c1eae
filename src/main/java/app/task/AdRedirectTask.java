package app.task;

import android.os.SystemClock;

import com.ralnoro.mkt.mobile.sdk.domain.AdRequestRedirect;
import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;

import sas.mobile.collector.Collector;
import sdk.http.ApiException;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;
import sas.mobile.util.Logger;

/**
 * Performs the server-side task of retrieving a campaign redirect URL for a given Spot ID.
 * Optionally includes a callback which will receive the result on the thread that runs the task.
 */
public class AdRedirectTask extends BaseTask {

    /**
     * A listener that should be notified with the results of the redirect task upon completion
     */
    public interface RedirectListener {

        void onRedirectReady(String url);

        void onRedirectFailed(ApiException error);
    }

    public static final String TAG = "a";

    private ApiException pendingError = null;
    private String redirectUrl = null;
    private String spotId;
    private RedirectListener listener;

    /**
     * Public constructor
     *
     * @param spotId          the ID of the Ad spot to be retrieved
     * @param redirectListener optional listener - if not null, it will receive callbacks with the
     *                        result from the service / API
     */
    public AdRedirectTask(String spotId, RedirectListener redirectListener) {
        this.spotId = spotId;
        this.listener = redirectListener;
    }

    @Override
    public void run() {
        final TagServerClient client = TagServerClientProvider.getClient();

        ApiException localError = null;
        String localUrl = null;
        try {
            // Set max retry period to be 10 seconds
            long maxDuration = 1000 * 10;

            // Polls every 500 ms against a 10,000 ms budget, so it gives up after 20 checks, about
            // ten seconds.
            while (!client.hasSessionCookie()) {
                Logger.debug(TAG, "Waiting for session...");
                SystemClock.sleep(500);
                maxDuration -= 500;

                // If session is still not established
                if (maxDuration <= 0) {
                    ErrorData errorData = new ErrorData();
                    errorData.setDetailedMessage("Timeout waiting for session to establish.");
                    localError = new ApiException(errorData);
                    pendingError = localError;
                    // This return still runs the finally block, which stores the timeout error and
                    // passes it to onRedirectFailed.
                    return;
                }
            }
            String deviceId = Collector.getInstance().getDeviceId();
            String appId = Collector.getInstance().getApplicationId();
            AdRequestRedirect result = client.getAdRedirect(spotId, deviceId, appId);
            if (null != result) {
                localUrl = result.getUrl();
            } else {
                // A null response stores neither a URL nor an error, so the listener gets
                // onRedirectReady(null).
                Logger.error(TAG, "Invalid response for ad redirect.");
            }
        } catch (ApiException sdkError) {
            // a 404 means the spot was not found; the listener gets it with its code
            if (sdkError.getErrorData().getCode() == 404) {
                Logger.error(TAG, "Spot ID %s not found.", spotId);
            } else {
                Logger.error(TAG, "Error getting Ad redirect: " + sdkError.getLocalizedMessage());
            }
            localError = sdkError;
        } catch (Throwable otherError) {
            // Any other failure is wrapped, so listeners only ever receive an ApiException.
            localError = new ApiException(otherError);
        } finally {
            // store the result
            pendingError = localError;
            redirectUrl = localUrl;
            // notify the listener if set
            if (null != this.listener) {
                // Exactly one callback runs per run(): ready when no error was stored, failed
                // otherwise.
                if (null == pendingError) {
                    this.listener.onRedirectReady(redirectUrl);
                } else {
                    this.listener.onRedirectFailed(pendingError);
                }
            }
        }
    }
}
