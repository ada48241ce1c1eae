package util;

/** Process-wide settings that the collector hands on at initialization. */
public final class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private volatile String tenantId;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
