package app.resource;

/**
 * The type of the provider that InstanceHolder keeps.
 */
public interface InstanceProvider {
}
