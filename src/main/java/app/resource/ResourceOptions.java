package app.resource;

/**
 * Parameter type of SharedResource.getInstance.
 */
public interface ResourceOptions {
}
