package platform;

import services.ServiceRegistry;

/**
 * The process-wide holder of the platform services, created once by the application.
 */
public final class PlatformCharacteristics {
    public static PlatformCharacteristics instance;

    public ServiceRegistry serviceRegistry;

    public static PlatformCharacteristics getInstance() {
        if (instance == null) {
            throw new NullPointerException("Internal Error: PlatformCharacteristics instance must be created before use!");
        }
        return instance;
    }
}
