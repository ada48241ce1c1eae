package device;

import java.util.UUID;

/** New random device IDs: UUIDs, which start and end with hex digits as the seed needs. */
public class DeviceIdGenerator implements DeviceIdProvider {

    @Override
    public String provideDeviceId() {
        return UUID.randomUUID().toString();
    }
}
