/*
 * Holds a single AppConfig, created on the first getInstance call under the class lock.
 */
package app.common.core.base.util;

/**
 * The app's configuration.
 */
public final class AppConfig {
    static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
