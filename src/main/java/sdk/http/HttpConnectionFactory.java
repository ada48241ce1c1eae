package sdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connections to the tag server, with the timeouts the collector uses. */
public final class HttpConnectionFactory {

    private static final HttpConnectionFactory instance = new HttpConnectionFactory();

    private HttpConnectionFactory() {
    }

    public static HttpConnectionFactory getInstance() {
        return instance;
    }

    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }
}
