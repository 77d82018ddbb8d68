package app.transit.client.core.data;

import app.MXApplication;
import uk.co.teldera.parismetro.R;

/**
 * The region the app serves; its code is the deep-link scheme.
 */
public final class RegionConfig {
    static RegionConfig instance;

    public static synchronized RegionConfig getInstance() {
        if (instance == null) {
            instance = new RegionConfig();
        }
        return instance;
    }

    public String getRegionCode() {
        // Read from resources on each call. MXApplication.onCreate must have run.
        return MXApplication.getContext().getString(R.string.region_code);
    }
}
