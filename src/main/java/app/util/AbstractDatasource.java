package app.util;

import config.ConfigStore;
import datasource.DatasourceType;
import device2.ConfigException;

/**
 * The settings of one data source of a device: its type, how it is compared, copied, saved and
 * loaded, and whether it is configured enough to start.
 */
public abstract class AbstractDatasource {

    public abstract DatasourceType getType();

    public abstract boolean matches(AbstractDatasource other);

    public abstract AbstractDatasource copy();

    public abstract void load(ConfigStore store, int version) throws ConfigException;

    public abstract void save(ConfigStore store, int version);

    /** False while a setting that the source needs still has its empty default. */
    public boolean isConfigured() {
        return true;
    }
}
