package sdk.http;

/** Hands out the one TagServerClient, so that all requests run one at a time. */
public final class PushClientProvider {

    private static TagServerClient client;

    private PushClientProvider() {
    }

    public static synchronized TagServerClient getClient() {
        if (client == null) {
            client = new TagServerClient();
        }
        return client;
    }
}
