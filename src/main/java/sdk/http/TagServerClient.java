/*
 * Sends JSON requests to the tag server, whose base URL and tenant come from the shared Collector,
 * and turns the replies into domain objects. Each public method builds a path under the base URL
 * with buildPathUri and passes it to sendRequest. sendRequest serializes the body, attaches
 * cookies from the Android CookieManager, reads the status and parses the reply. Because
 * sendRequest is synchronized on the instance, calls on one client run one at a time and share its
 * date formatter. Response cookies are saved back to CookieManager, and a session cookie also
 * updates the current session id and the static timeouts in SessionData.
 */
package sdk.http;

import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.collector.JsonMapper;

import android.net.Uri;
import android.webkit.CookieManager;

import com.ralnoro.mkt.mobile.sdk.domain.AdRequestRedirect;
import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;
import com.ralnoro.mkt.mobile.sdk.domain.EventList;
import com.ralnoro.mkt.mobile.sdk.domain.GeofenceContainer;
import com.ralnoro.mkt.mobile.sdk.domain.IdentityData;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.domain.TokenData;
import com.ralnoro.mkt.mobile.sdk.domain.VersionedAPIData;

import sas.mobile.util.Logger;
import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;

import javax.net.ssl.SSLException;

public class TagServerClient {

    private final static String TAG = "b";

    private JsonMapper jsonMapper = new JsonMapper();
    /**
     * Formats the Date request header in GMT with a US locale, so day and month names stay in
     * English whatever the device locale is. SimpleDateFormat is not thread-safe, and its only use
     * is inside the synchronized block of sendRequest.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    { dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); }

    TagServerClient() {}

    /**
     * Returns the parsed reply only for a 2xx status when responseClass is given. It returns null
     * when there is no responseClass or when the status is 422. A null jsonRequestData sends no
     * body. Every failure leaves as ApiException. A 404, whether from the status or from a
     * FileNotFoundException, carries code 404, so callers such as getGeofences can handle it
     * separately.
     */
    private Object sendRequest(final HttpMethod httpMethod, final Uri requestUri, final Object jsonRequestData, final Class responseClass) {
        synchronized (this) {
            Logger.debug(TAG, "Outbound request: %s %s", httpMethod.toString().toUpperCase(), requestUri.toString());
            byte[] bodyDataAsBytes = null;
            HttpURLConnection connection = null;
            try {
                final URL url = new URL(requestUri.toString());
                connection = HttpConnectionFactory.getInstance().openConnection(url);
                connection.setRequestMethod(httpMethod.toString().toUpperCase());

                String requestContentType = "application/json";
                // A VersionedAPIData annotation on the body's class overrides the default JSON
                // content type. The same annotation on responseClass decides the Accept header
                // below.
                if( jsonRequestData != null ) {
                    VersionedAPIData vd = jsonRequestData.getClass().getAnnotation(VersionedAPIData.class);
                    if( vd != null ) requestContentType = vd.contentType();
                    Logger.debug(TAG, "JSON data for %s : %s",
                            jsonRequestData.getClass().getName(), jsonMapper.toJson(jsonRequestData));
                    // The body is serialized into memory first so its exact byte count is known
                    // for Content-Length before anything is written to the connection.
                    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                    OutputStreamWriter output = new OutputStreamWriter(outputBuffer);
                    jsonMapper.toJsonWriter(jsonRequestData, output);
                    output.flush();
                    bodyDataAsBytes = outputBuffer.toByteArray();
                    final int length = bodyDataAsBytes == null ? 0 : bodyDataAsBytes.length;

                    Logger.debug(TAG, "Content-Length: %d", length);
                    if( length == 0 ) Logger.debug(TAG, "Empty content");

                    connection.setRequestProperty("Content-Length", Integer.toString(length));
                    connection.setDoOutput(true);
                }
                // Stays null unless responseClass carries VersionedAPIData, in which case no
                // Accept header is sent.
                String responseTypeAsString = null;
                if( responseClass != null ) {
                    VersionedAPIData vd = (VersionedAPIData)responseClass.getAnnotation(VersionedAPIData.class);
                    if( vd!= null ) responseTypeAsString = vd.contentType();
                    connection.setDoInput(true);
                }
                // Only a warning is logged here. The request still goes out with whatever cookie
                // the manager holds for this URL.
                if( !CookieManager.getInstance().acceptCookie() ) Logger.warn(TAG, "Unable to accept session cookie.");
                connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url.toString()));
                connection.setRequestProperty("Content-Type", requestContentType);
                connection.setRequestProperty("User-Agent", "ExampleAgent/Android/1.82.2");
                connection.setRequestProperty("Date", dateFormat.format(new Date()));
                if( responseTypeAsString != null ) {
                    connection.setRequestProperty("Accept", responseTypeAsString);
                }
                // getOutputStream connects the request, so every header has to be set before this
                // point. Properties set after it would be rejected.
                if( bodyDataAsBytes != null ) {
                    OutputStream out = connection.getOutputStream();
                    out.write(bodyDataAsBytes);
                }
                // When there is no body, this call is what actually sends the request.
                final int statusCode = connection.getResponseCode();
                Logger.debug(TAG, "Response Code: %d", statusCode);
                // Every Set-Cookie value is saved under the request URL below, so later requests
                // and hasSessionCookie can see it.
                for( Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet() ) {
                    if( "Set-Cookie".equals(header.getKey()) ) {
                        for( String cookie : header.getValue() ) {
                            // Only the session cookie carries session id and timeouts; every cookie is stored.
                            if( cookie.indexOf("_SI_M_SID") != -1 ) {
                                // Worked example: for _SI_M_SID=abc.30.240; Path=/ the first part
                                // splits into the name and abc.30.240. That splits on dots into
                                // session id abc, a 30 minute timeout and a 240 minute maximum,
                                // stored as 1800000 and 14400000 ms. A part whose value contains
                                // another = splits into more than two pieces and is skipped.
                                String [] parts = cookie.split(";");
                                if( parts != null ) {
                                    for( String part : parts ) {
                                        String [] subParts = part.split("=");
                                        Logger.debug(TAG, "Part %s %d", part, subParts.length);
                                        if( subParts.length == 2 ) {
                                            if( "_SI_M_SID".equals(subParts[0] ) ) {
                                                String [] fields = subParts[1].split("\\.");
                                                Logger.debug(TAG, "Subpart %s %d", subParts[1], fields.length);
                                                if( fields.length == 3 ) {
                                                    try {
                                                        SASCollectorImpl.getSharedCollector().getSession().setCurrentSessionId(fields[0]);
                                                        // Surrounding double quotes are stripped from the
                                                        // two timeout fields, so a value such as "30" still
                                                        // parses.
                                                        if( fields[1].endsWith("\"") ) {
                                                            fields[1] = fields[1].substring(0, fields[1].length() - 1);
                                                        }
                                                        if( fields[1].startsWith("\"") ) {
                                                            fields[1] = fields[1].substring(1);
                                                        }
                                                        if( fields[2].endsWith("\"") ) {
                                                            fields[2] = fields[2].substring(0, fields[2].length() - 1);
                                                        }
                                                        if( fields[2].startsWith("\"") ) {
                                                            fields[2] = fields[2].substring(1);
                                                        }
                                                        // Multiplying by a long keeps
                                                        // minutes-to-milliseconds from overflowing int. A
                                                        // non-integer field throws NumberFormatException,
                                                        // which only logs a warning, and the session id set
                                                        // above is kept.
                                                        long sessionTimeout = Integer.parseInt(fields[1]) * 60000L;
                                                        long sessionMax = Integer.parseInt(fields[2]) * 60000L;
                                                        Logger.debug(TAG, "Timeout update session: %d max: %d", sessionTimeout, sessionMax);
                                                        // These are static, so the new timeouts apply to
                                                        // every SessionData at once.
                                                        SessionData.sessionTimeout = sessionTimeout;
                                                        SessionData.sessionMax = sessionMax;
                                                    } catch (NumberFormatException err) {
                                                        Logger.warn(TAG, "Error parsing session timeouts: " + err.getMessage());
                                                    }
                                                }
                                                // Stops scanning the cookie's parts once the session
                                                // pair is found, whether or not it had exactly three
                                                // fields.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            Logger.debug(TAG, "Setting cookie %s %s", url.toString(), cookie);
                            CookieManager.getInstance().setCookie(url.toString(), cookie);
                        }
                    }
                }
                // Any 2xx status counts as success. For example, 204 still opens the input stream,
                // which try-with-resources closes even when nothing is read.
                final boolean success = statusCode / 100 == 2;
                if( success ) {
                    // If we aren't expecting contents, we have already done what needs to be done.
                    try (Reader reader = new InputStreamReader(connection.getInputStream())) {
                        if( responseClass != null ) {
                            return jsonMapper.fromJsonReader(reader, responseClass);
                        }
                    }
                }
                else {
                    // 422 shuts the collector down and then falls through to return null instead
                    // of throwing.
                    if( statusCode == 422 ) {
                        Logger.debug(TAG, "Global shutdown signaled.");
                        Collector.getInstance().shutdown();
                    }
                    else if( statusCode == 404 ) {
                        // A 404 and every other non-2xx status except 422 throw ApiException
                        // carrying the status code and the URL. Only the other codes are logged as
                        // errors.
                        ErrorData data = new ErrorData();
                        data.setCode(statusCode);
                        ApiException ex = new ApiException(data);
                        ex.setUrl(url.toString());
                        throw ex;
                    }
                    else {
                        Logger.error(TAG, "Unexpected status code from server: " + statusCode);
                        ErrorData data = new ErrorData();
                        data.setCode(statusCode);
                        ApiException ex = new ApiException(data);
                        ex.setUrl(url.toString());
                        throw ex;
                    }
                }
            }
            catch(SSLException ex) {
                // An SSL failure shuts the collector down before it is rethrown. Other I/O errors
                // only get wrapped.
                Logger.error(TAG, "SSLException ("+ex+")in HTTPS comms: " + ex.getMessage());
                Collector.getInstance().shutdown();
                throw new ApiException(ex);
            } catch (MalformedURLException e) {
                throw new ApiException(e);
            } catch (ApiException e) {
                // ApiException thrown by the status handling must be caught before the generic
                // Exception handler, so it is rethrown as it is instead of being wrapped again.
                throw e;
            } catch (FileNotFoundException e) {
                // HttpURLConnection throws FileNotFoundException when reading the body of a
                // missing resource. It is given code 404 to match the status-based path.
                ApiException te = new ApiException(e);
                te.getErrorData().setCode(404);
                throw te;
            } catch(Exception ae) {
                throw new ApiException(ae);
            }
            finally {
                // Runs on every exit, including the early return of the parsed reply, so the
                // connection is always released.
                if( connection != null ) {
                    try { connection.disconnect(); }
                    catch(Exception ex) {
                        Logger.error(TAG, "Error closing HTTP connection: "+ex.getMessage());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the collector's server URL. It throws ApiException with code -1 when the URL is null
     * or blank, and wraps a malformed one.
     */
    private URL getBaseUrl() throws ApiException {
        try {
            String sURL = Collector.getInstance().getServerUrl();
            if( sURL != null && sURL.trim().length() > 0 ) {
                Logger.debug(TAG, "Using base server URL: " + sURL);
                return new URL(sURL);
            }
            ErrorData data = new ErrorData();
            data.setCode(-1);
            data.setMessage("Invalid tag server URL");
            data.setDetailedMessage("Invalid tag server URL ("+sURL+")");
            throw new ApiException(data);
        } catch (MalformedURLException e) {
            throw new ApiException(e);
        }
    }

    private String getServerHost() throws ApiException {
        return getBaseUrl().getHost();
    }

    /**
     * Starts from the collector's server URL and appends each given segment. appendPath encodes
     * each segment, so a slash inside an id is escaped rather than splitting the path.
     */
    private Uri.Builder buildPathUri(String ... pathSegments) {
        final Uri.Builder uriBuilder = Uri.parse(Collector.getInstance().getServerUrl()).buildUpon();
        if( pathSegments != null ) {
            for (String pathSegment : pathSegments) {
                uriBuilder.appendPath(pathSegment);
            }
        }
        return uriBuilder;
    }

    /**
     * Only checks that the host name resolves through DNS; no connection is opened. Just
     * IOException is caught, so a blank or malformed server URL throws ApiException instead of
     * returning false.
     */
    public boolean isServerReachable() throws ApiException {
        try {
            String hostname = getServerHost();
            Logger.debug(TAG, "Resolving host " + hostname);
            InetAddress address = InetAddress.getByName(hostname);
            Logger.debug(TAG, "Resolved to " + address.getHostAddress());
            return true;
        }
        catch(IOException ex) {
            Logger.info(TAG, "Connection unavailable: " + ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Sends DELETE to device/tenant/deviceId with crossChannel set to true or false. It sends no
     * body and reads no reply.
     */
    public void deleteDevice(final String deviceId, boolean acrossChannels) {
        final Uri requestUri = buildPathUri()
                .appendPath("device")
                .appendPath(Collector.getInstance().getTenantId())
                .appendPath(deviceId)
                .appendQueryParameter("crossChannel", Boolean.toString(acrossChannels).toLowerCase())
                .build();
        sendRequest(HttpMethod.DELETE, requestUri, null, null);
    }
    
    public AdRequestRedirect getAdRedirect(final String spotId, final String deviceId, final String appId) {
        // Path order is spots, tenant, device, app, spot.
        final Uri requestUri = buildPathUri("spots", Collector.getInstance().getTenantId(), deviceId, appId, spotId).build();
        // A 2xx reply is parsed into AdRequestRedirect. A 422 yields null, and other errors, 404
        // included, propagate as ApiException.
        return (AdRequestRedirect)sendRequest(HttpMethod.GET, requestUri, null, AdRequestRedirect.class);
    }

    /**
     * A 404 means no geofences are registered and becomes an empty container; any other failure is
     * rethrown. A 422 makes sendRequest return null, so the result can be null.
     */
    public GeofenceContainer getGeofences(double latitude, double longitude) throws ApiException {
        final Uri requestUri = buildPathUri("geofences", Collector.getInstance().getTenantId(), Collector.getInstance().getApplicationId())
                .appendQueryParameter("latitude", Double.toString(latitude))
                .appendQueryParameter("longitude", Double.toString(longitude))
                .build();
        GeofenceContainer container;
        try {
            container = (GeofenceContainer)sendRequest(HttpMethod.GET, requestUri, null, GeofenceContainer.class);
        }
        catch(ApiException ex) {
            if( ex.getErrorData().getCode() == 404) {
                // Not an error to not have any geofences registered.
                Logger.debug(TAG, "No fences registered for tenant "+Collector.getInstance().getTenantId()+" application "+Collector.getInstance().getApplicationId());
                container = new GeofenceContainer();
                container.setRegions(new SimpleGeofence[0]);
            }
            else {
                Logger.debug(TAG, "Exception getting geofences: "+ex.getErrorData().getCode());
                throw ex;
            }
        }
        return container;
    }

    /**
     * Looks up the cookies stored for the bare server URL, which is buildPathUri with no segments.
     * It is a substring check for the session cookie name, so a match anywhere in the cookie
     * string counts.
     */
    public boolean hasSessionCookie() {
        final Uri.Builder requestUri = buildPathUri();
        final String host = requestUri.toString();
        Logger.debug(TAG, "Checking for cookie for URL "+host);
        String cookie = CookieManager.getInstance().getCookie(host);
        return cookie != null ? cookie.contains("_SI_M_SID") : false;
    }

    /**
     * POSTs the identity to device/tenant/deviceId. Any reply body is ignored.
     */
    public void postIdentity(String deviceId, IdentityData identity) {
        final Uri requestUri = buildPathUri().appendPath("device")
                .appendPath(Collector.getInstance().getTenantId())
                .appendPath(deviceId).build();

        sendRequest(HttpMethod.POST, requestUri, identity, null);
    }

    /**
     * Fills in the session id and app id only on events lacking them, so events that already carry
     * their own keep them. The list is changed in place before being posted to e/tenant.
     */
    public void sendEvents(EventList events) {
        final String tenantId = Collector.getInstance().getTenantId();
        final Uri requestUri = buildPathUri("e", tenantId).build();
        SessionData session = SASCollectorImpl.getSharedCollector().getSession();
        String appId = SASCollectorImpl.getSharedCollector().getApplicationId();
        for( MobileEvent e : events ) {
            if( !StringUtils.hasText(e.getSessionId()) ) {
                e.setSessionId(session.getCurrentSessionId());
            }
            if( !StringUtils.hasText(e.getAppId()) ) {
                e.setAppId(appId);
            }
        }
        sendRequest(HttpMethod.POST, requestUri, events, null);
    }

    /**
     * The token is sent with an Android prefix and a dash, so token abc becomes Android-abc, and
     * it is PUT to tokens/tenant/deviceId.
     */
    public void updatePushToken(String deviceId, String token, String appId) {
        TokenData data = new TokenData();
        data.setDeviceId(deviceId);
        data.setToken(String.format("%s-%s", "Android", token));
        data.setAppId(appId);
        final String tenantId = Collector.getInstance().getTenantId();
        final Uri requestUri = buildPathUri().appendPath("tokens").appendPath(tenantId).appendPath(deviceId).build();

        sendRequest(HttpMethod.PUT, requestUri, data, null);
    }

    /**
     * sendRequest upper-cases these names before using them as the HTTP request method.
     */
    static private enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
