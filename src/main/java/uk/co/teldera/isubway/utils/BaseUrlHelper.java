package uk.co.teldera.isubway.utils;

import app.MXApplication;
import uk.co.teldera.parismetro.R;

/**
 * The backend's base URL for the current server type, from the settings.
 */
public final class BaseUrlHelper {
    public enum BaseUrlType {
        PRODUCTION,
        DEVELOPMENT
    }

    /**
     * Static and mutable: a change applies from the next getBaseUrl call and lasts for the
     * process.
     */
    public static BaseUrlType currentType = BaseUrlType.PRODUCTION;

    public static String getBaseUrl() {
        return MXApplication.getContext().getString(currentType == BaseUrlType.DEVELOPMENT ? R.string.base_url_development : R.string.base_url_production);
    }
}
