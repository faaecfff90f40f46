package config;

/**
 * A number paired with its {@link ConfigMode}, as billing.client.ResponseHelper.toConfig hands it on.
 */
public final class Config {
    public final int value;
    public final ConfigMode mode;

    public Config(int value, ConfigMode mode) {
        this.value = value;
        this.mode = mode;
    }
}
