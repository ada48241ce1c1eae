package app.resource;

/**
 * Parameter type of SharedResource's constructor.
 */
public interface ResourceHandle {
}
