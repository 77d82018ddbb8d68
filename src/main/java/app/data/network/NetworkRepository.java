package app.data.network;

import app.MXApplication;

/**
 * The networks the app knows; Paris has one, at index 0.
 */
public final class NetworkRepository {
    static final String[] ASSETS = {"network.json"};
    static final NetworkData[] networks = new NetworkData[ASSETS.length];

    public static synchronized NetworkData get(int index) {
        // Each network is parsed once, under the class lock. An index outside ASSETS throws.
        if (networks[index] == null) {
            networks[index] = new NetworkData(MXApplication.getContext(), ASSETS[index]);
        }
        return networks[index];
    }
}
