package config;

/**
 * The mode paired with a number in a {@link Config}; a holder made by
 * billing.client.ResponseHelper.createDefault starts with DEFAULT.
 */
public enum ConfigMode {
    DEFAULT
}
