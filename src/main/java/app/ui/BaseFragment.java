/*
 * Abstract fragment base that ties each screen to its hosting HomeActivity: on resume it hides the
 * red-dot badge, records its own tag as the activity's attached fragment and sets the action-bar
 * title. createIndexingAction decides whether a screen's URI gets app indexing by matching it
 * against any pending deep link on the activity. It returns either an AppIndexingAction backed by
 * a new GoogleApiClient or an UnindexedAction that only logs. Callers use the returned listener by
 * calling start before end, and AppIndexingAction enforces that order.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

import app.data.IndexingHolder;
import app.ui.map.MapFragment;
import app.util.AppChecks;
import app.util.AppLogger;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.Utils;
import uk.co.teldera.parismetro.R;

/**
 * Extend this base class to get standard fragment functionality.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Initialise the fragment.
     *
     * @param savedInstanceState passed in from android.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Permission results are not handled here; any that reach this fragment are only logged as a
     * warning with their request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLogger.warn("MXBaseFragment", "Unhandled permission response received " + requestCode);
    }

    /**
     * Sets the title from Utils.getTitle(rid), and does nothing when the fragment is detached or
     * the activity has no support action bar.
     */
    public void setTitleFromResource(int rid) {
        AppCompatActivity activity = getHomeActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(Utils.getTitle(rid));
            }
        }
    }

    /**
     * Ensures we set a correct title
     */
    @Override
    public void onResume() {
        super.onResume();
        // getHomeActivity() is not null-checked here, so this relies on onResume running while the
        // fragment is attached to a HomeActivity.
        getHomeActivity().resetRedDotBadge();
        getHomeActivity().attachedTag = getTag();
        setTitleFromResource(4);
    }

    /**
     * Casts the hosting activity, so it returns null when detached and throws ClassCastException
     * if the host is not a HomeActivity.
     */
    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * The base answer is false; subclasses may override it.
     */
    public boolean shouldIndex() {
        return false;
    }

    /**
     * Returns a non-null listener for the given URI: an AppIndexingAction only when
     * AppChecks.canIndex allows it, any pending deep link matches and the activity is still
     * attached; otherwise an UnindexedAction.
     */
    public IndexingListener createIndexingAction(Uri uri) {
        boolean canIndex = AppChecks.canIndex(getActivity());
        IndexingListener listener = null;
        if (canIndex) {
            IndexingHolder.getInstance();
            Uri deepLink = getHomeActivity().deepLinkUri;
            // Only index when there is no pending deep link or it matches this URI.
            boolean matches = true;
            if (deepLink != null) {
                matches = false;
                String path = uri.getPath();
                String expected = String.format("/%s/%s%s", deepLink.getScheme(), deepLink.getHost(), deepLink.getPath());
                // A URI with no path never matches while a deep link is pending, and the
                // comparison is not logged.
                if (path != null) {
                    if (path.compareToIgnoreCase(expected) == 0) {
                        matches = true;
                    }
                    AppLogger.debug("Indexing", matches + "=" + path + "(" + uri + ") vs " + expected + "(" + deepLink + ")");
                }
            }
            if (matches) {
                // The pending deep link is consumed on a match, so later calls for other URIs are
                // no longer restricted by it.
                if (deepLink != null) {
                    getHomeActivity().deepLinkUri = null;
                }
                // Rechecks attachment before building the client; if detached, listener stays null
                // and an UnindexedAction is returned.
                if (getActivity() != null) {
                    GoogleApiClient client = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API)
                            .build();
                    listener = new AppIndexingAction(client, uri);
                }
            }
        }
        return listener == null ? new UnindexedAction(uri) : listener;
    }

    /**
     * Tell the home activity to display the map fragment
     */
    public void showMapFragment() {
        // Switches to the fragment tagged MXMapFragment, then marks the map entry in the drawer
        // menu as selected.
        getHomeActivity().showFragment("MXMapFragment", null, null);
        getHomeActivity().drawerMenu.setSelectedMenuItem(R.id.drawer_map);
        // The badge reset and onMapShown only happen when the activity holds a map fragment
        // reference.
        if (getHomeActivity().mapFragment != null) {
            MapFragment map = getHomeActivity().mapFragment;
            map.getHomeActivity().resetRedDotBadge();
            map.onMapShown();
        }
    }

    /**
     * Calls the base Fragment onResume directly, bypassing this class's onResume, so the badge and
     * title are left alone; the tag is recorded only when forceTitle is false.
     */
    public void onResumeFragment(boolean forceTitle) {
        super.onResume();
        if (!forceTitle) {
            getHomeActivity().attachedTag = getTag();
        }
    }

    public Map<String, String> pathParams;

    /**
     * Used for listening for the start and end of indexing
     */
    public interface IndexingListener {

        void start(String title, String desc);

        void end();
    }

    /**
     * Each instance supports one start followed by end: start throws if an action already exists
     * and end throws if none was started, and because action is never cleared a second start on
     * the same instance always throws.
     */
    public static final class AppIndexingAction implements IndexingListener {

        public Action action;

        public final GoogleApiClient client;

        public final Uri uri;

        public AppIndexingAction(GoogleApiClient client, Uri uri) {
            this.client = client;
            this.uri = uri;
        }

        @Override
        public void start(String title, String desc) {
            if (action != null) {
                throw new IllegalStateException();
            }
            AppLogger.debug("Indexing", "start()=" + uri + " with " + title + " [" + desc + "]");
            // The title, description and URI form the indexed item, which is wrapped in a
            // ViewAction.
            Thing thing = new Thing.Builder().setName(title).setDescription(desc).setUrl(uri).build();
            action = new Action.Builder("http://schema.org/ViewAction").setObject(thing).build();
            // The client connects before the start call is issued, and end disconnects it after
            // reporting the end.
            client.connect();
            AppIndex.AppIndexApi.start(client, action);
        }

        @Override
        public void end() {
            if (action == null) {
                throw new IllegalStateException();
            }
            AppLogger.debug("Indexing", "end()=" + uri);
            AppIndex.AppIndexApi.end(client, action);
            client.disconnect();
        }
    }

    /**
     * Indicates we can't index
     */
    public static final class UnindexedAction implements IndexingListener {

        public final Uri uri;

        public UnindexedAction(Uri uri) {
            this.uri = uri;
        }

        /**
         * Only logs, so callers can run the same start/end sequence whether or not indexing is
         * possible.
         */
        @Override
        public void start(String title, String desc) {
            AppLogger.debug("Not Indexing", "start()=" + uri);
        }

        @Override
        public void end() {
            AppLogger.debug("Not Indexing", "end()=" + uri);
        }
    }
}
