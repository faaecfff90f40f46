package appsupport;

/**
 * Told when the managed app configuration (the application restrictions) changes.
 */
public interface AppConfigListener {

    void onAppConfigChanged();
}
