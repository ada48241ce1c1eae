package app.resource;

/**
 * The provider InstanceHolder starts with.
 */
public class DefaultInstanceProvider implements InstanceProvider {

    public DefaultInstanceProvider(Object source) {
    }
}
