package sdk.http;

/** Hands out the one TagServerClient, so that all requests run one at a time. */
public final class TagServerClientProvider {

    private static TagServerClient client;

    private TagServerClientProvider() {
    }

    public static synchronized TagServerClient getClient() {
        if (client == null) {
            client = new TagServerClient();
        }
        return client;
    }
}
