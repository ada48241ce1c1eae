/*
 * Supplies a device ID string; DeviceIdGenerator returns a new random UUID on each call.
 */
package device;

public interface DeviceIdProvider {
    String provideDeviceId();
}
