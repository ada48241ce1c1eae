package app.task;

import android.content.Context;
import android.util.Log;

import com.ralnoro.mkt.mobile.sdk.domain.IdentityData;

import java.util.Map;

import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.collector.IdentityHelper;
import sdk.http.ApiException;
import sdk.http.TagServerClientProvider;
import sdk.http.TagServerClient;

/**
 * Uploads an identity to the server.
 */
public class IdentityUploadTask extends BaseTask {
    private final String TAG = IdentityUploadTask.class.getSimpleName();
    private String deviceId;
    private Context context;
    private String identityValue;
    private String identityType;
    private Collector.IdentityResultCallback callback;

    /**
     * Private constructor
     *
     * @param context       the app context
     * @param identityValue the value of the identity token
     * @param identityType  type of token
     * @param deviceId      the device the identity belongs to
     */
    private IdentityUploadTask(Context context, String identityValue, String identityType, String deviceId) {
        this.context = context;
        this.identityValue = identityValue;
        this.identityType = identityType;
        this.deviceId = deviceId;
    }

    /**
     * Public constructor
     *
     * @param deviceId         the device the identity belongs to
     * @param identityValue    the value of the identity token
     * @param identityType     the type of identity token
     * @param context          the app context
     * @param resultcallback   callback to notify success / failure of the identity upload operation
     */
    public IdentityUploadTask(Context context, String identityValue, String identityType, String deviceId, Collector.IdentityResultCallback resultcallback) {
        // Sets the fields through the private constructor, then stores the callback, which may be
        // null.
        this(context, identityValue, identityType, deviceId);
        this.callback = resultcallback;
    }

    @Override
    public void run() {

        TagServerClient requestProvider = TagServerClientProvider.getClient();

        try {
            Map vars = IdentityHelper.getVariables(context);
            IdentityData identity = new IdentityData();
            identity.setType(identityType);
            identity.setValue(identityValue);
            identity.setAppId(Collector.getInstance().getApplicationId());
            // Ties the uploaded identity to the current load of the session.
            identity.setLoadId(SASCollectorImpl.getSharedCollector().getSession().getCurrentLoadId());
            identity.setVariables(vars);

            // The callback hears true only if this call returns without throwing.
            requestProvider.postIdentity(deviceId, identity);

            if (null != callback) {
                try {
                    // Callback exceptions are caught here so they don't fall into the handlers
                    // below, which would clear the last identity and call onComplete(false) a
                    // second time.
                    callback.onComplete(true);
                } catch (Exception ex) {
                    Log.e(TAG, "callback exception: " + ex.getLocalizedMessage());
                }
            }
        } catch (ApiException sdkError) {
            Log.e(TAG, "Error sending identity: " + sdkError.getLocalizedMessage());

            int status = sdkError.getErrorData().getCode();
            String message = sdkError.getLocalizedMessage();
            // Clear the last identity
            SASCollectorImpl.getSharedCollector().getSession().clearLastIdentity();

            try {
                if (null != callback) {
                    // Both failure paths clear the last identity before reporting false.
                    callback.onComplete(false);
                }

                String error = "Remote request failed with error " + status;

                if (null != message) {
                    error += ", ";
                    error += message;
                }

            } catch (Exception ex) {
                Log.e(TAG, "callback exception: " + ex.getLocalizedMessage());
            }

        } catch (Exception error) {
            // Clear the last identity
            SASCollectorImpl.getSharedCollector().getSession().clearLastIdentity();

            // Other exceptions get the same cleanup and false result but are not logged. Errors
            // that are not Exceptions are not caught at all.
            try {
                if (null != callback) {
                    callback.onComplete(false);
                }
            } catch (Exception ex) {
                Log.e(TAG, "callback exception: " + ex.getLocalizedMessage());
            }
        }
    }
}
