/*
 * Shows one station in a panel over the map. onCreateView builds a header with the bold station
 * name, an optional zone, home and work icon spans, the station's lines and a night-service mark,
 * then places a StationInfoFragment child in the content holder and tracks it in childStack.
 * Station master JSON arrives through the HttpRequest listener callbacks. It is cached in shared
 * preferences on success and read back from there on failure, then parsed into the static
 * stationMaster and announced to the observer child. onCreateView must run before onResume,
 * because updateFavouriteStars reads the name view and spans it creates.
 */
package app.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

import analytics.Analytics;
import app.MXApplication;
import app.data.AccessManager;
import app.data.network.NetworkData;
import app.data.network.NetworkHolder;
import app.data.network.NetworkRepository;
import app.transit.client.core.data.RegionConfig;
import app.transit.client.core.data.stationmaster.StationMasterData;
import app.transit.client.core.util.AppState;
import app.ui.map.MapFragment;
import app.util.AppChecks;
import app.util.AppLogger;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.LineCoverageView;
import uk.co.teldera.isubway.ui.SlidingRelativeLayout;
import uk.co.teldera.isubway.utils.Utils;
import uk.co.teldera.parismetro.R;

public class StationInfoHoldFragment extends BaseFragment implements HttpRequest.Listener {
    /**
     * Network index passed to NetworkRepository.get. It is static, so it outlives each instance,
     * and onCreateView keeps the previous value when its arguments carry no "active-map".
     */
    public static int activeMap = 0;
    /**
     * Parsed station master data, shared by every instance. loadStationMaster replaces it on each
     * non-null load and leaves it unchanged otherwise.
     */
    public static StationMasterData stationMaster = null;
    public FrameLayout contentHolder;
    public GestureDetectorCompat gestureDetector;
    public Drawable homeIcon;
    public Spannable homeSpan;
    public RelativeLayout header;
    public boolean isHomeFavourite;
    public boolean isWorkFavourite;
    public TextView nameView;
    /**
     * Kept only through the saved instance state, and written into statusNow when the view is
     * recreated.
     */
    public String nowStationStatus;
    /**
     * Set to the child fragment in onCreateView and cleared in onDestroy. loadStationMaster
     * notifies it after each replacement of stationMaster.
     */
    public StationMasterDataObserver observer;
    public HttpRequest request;
    public NetworkData dataManager;
    public SearchableLocation searchableLocation;
    public int stationId;
    public TextView statusNow;
    public Drawable workIcon;
    public Spannable workSpan;
    /**
     * Created and started in onStart, then ended and cleared in onStop.
     */
    public IndexingListener indexAction = null;
    /**
     * Children shown in the content holder. When it holds more than one, showMapFragment passes
     * the close to the top entry.
     */
    public final Stack<BaseFragment> childStack = new Stack<>();
    /**
     * Once the view has been laid out, this reports the panel height, content holder plus header,
     * to the map and then unregisters itself, so each onResume registration reports once. If the
     * call throws, the removal is skipped, so the listener stays attached and tries again on the
     * next layout pass.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                if (getView() != null) {
                    getHomeActivity().mapFragment.setStationInfoHeight(contentHolder.getHeight() + header.getHeight());
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface StationMasterDataObserver {
        void onStationMasterUpdated();
    }

    /**
     * onDown returns true so the detector goes on to receive the rest of the gesture. A fling
     * closes the panel only if it moves downward by more than 100 px at a vertical speed above 60
     * px/s. For example, 150 px down at 80 px/s closes it, while 150 px upward gives a negative
     * difference and does not.
     */
    public class StationGestureListener extends GestureDetector.SimpleOnGestureListener {
        public StationGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event2.getY() - event1.getY() > 100.0f && Math.abs(velocityY) > 60.0f) {
                pathParams = new HashMap<>();
                pathParams.put("station-name", dataManager.getStationName(stationId));
                Analytics.logEvent("Station Information Gesture Close", pathParams);
                showMapFragment();
            }
            return true;
        }
    }

    /**
     * Slides the view down over the system short animation time, and the map fragment is shown
     * from the animation's end callback. With no activity, or when loading the animation throws,
     * the map is shown at once instead.
     */
    public void closeWithAnimation() {
        if (getActivity() != null) {
            try {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            getHomeActivity().showFragment("MXMapFragment", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (getView() != null) {
                    getView().startAnimation(anim);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getHomeActivity().showFragment("MXMapFragment", null, null);
            }
        } else {
            getHomeActivity().showFragment("MXMapFragment", null, null);
        }
    }

    /**
     * A null argument leaves the current stationMaster in place. Otherwise the data is parsed and
     * the observer is told, and an exception from the observer is only logged, so the new data
     * stays loaded.
     */
    public final void loadStationMaster(String data) {
        if (data == null) {
            return;
        }
        stationMaster = new StationMasterData(data);
        if (this.observer != null) {
            try {
                this.observer.onStationMasterUpdated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call puts both icon spans back at the end of nameView. Zero bounds hide the icon of a
     * place that is not a favourite, and 20dp bounds show it. The spans are appended whether or not
     * the station is a favourite.
     */
    public final void updateFavouriteStars() {
        AccessManager.getInstance().reload();
        this.searchableLocation = new StationSearchResult(this.dataManager.getStationName(this.stationId), (short) this.stationId, SearchableLocation.Type.STATION);
        this.isHomeFavourite = AppChecks.isTaggedPlace(this.searchableLocation, "home");
        this.isWorkFavourite = AppChecks.isTaggedPlace(this.searchableLocation, "work");
        // The two icon spans that onCreateView or an earlier call appended are cut off first.
        CharSequence name = this.nameView.getText();
        // For a text of 16 characters whose last 4 are the two spans, this keeps the first 12.
        this.nameView.setText(name.subSequence(0, name.length() - this.homeSpan.length() - this.workSpan.length()));
        if (this.isHomeFavourite) {
            AppLogger.debug("StationInfoHoldFragment", "favourite found for home show filled in star");
            // The icon is 20dp square, converted to pixels for the screen density.
            this.homeIcon.setBounds(0, 0, (int) Utils.dpToPx(20.0f), (int) Utils.dpToPx(20.0f));
            this.nameView.append(this.homeSpan);
        } else {
            AppLogger.debug("StationInfoHoldFragment", "favourite doesnt exist show empty star");
            this.homeIcon.setBounds(0, 0, 0, 0);
            this.nameView.append(this.homeSpan);
        }
        if (this.isWorkFavourite) {
            AppLogger.debug("StationInfoHoldFragment", "favourite found for work show filled in star");
            this.workIcon.setBounds(0, 0, (int) Utils.dpToPx(20.0f), (int) Utils.dpToPx(20.0f));
            this.nameView.append(this.workSpan);
            return;
        }
        AppLogger.debug("StationInfoHoldFragment", "favourite doesnt exist show empty star");
        this.workIcon.setBounds(0, 0, 0, 0);
        this.nameView.append(this.workSpan);
    }

    @Override
    public void onRequestFailed(HttpRequest httpRequest, Exception e) {
        AppLogger.error("StationInfoHoldFragment", "refresh failed");
        if (httpRequest.requestType != null && httpRequest.requestType.equals("stationmaster")) {
            // Fall back to the cached station master data
            String jsonData = AppChecks.hasCachedStationMaster()
                    ? MXApplication.getContext().getSharedPreferences("stationinfoprefs", Context.MODE_PRIVATE).getString("stationmasterJson", null)
                    : null;
            loadStationMaster(jsonData);
        }
    }

    @Override
    public void onRequestSuccess(HttpRequest request, String result) {
        if (request.requestType != null && request.requestType.equals("stationmaster")) {
            // Kept as the cache that a later failed refresh falls back to.
            MXApplication.getContext().getSharedPreferences("stationinfoprefs", Context.MODE_PRIVATE).edit().putString("stationmasterJson", result).apply();
            loadStationMaster(result);
        } else {
            AppLogger.error("StationInfoHoldFragment", "Unknown request type " + request.requestType + " received");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Alert prompts are posted 500 ms later and return early, so route and login results are
        // only checked when there is no alert extra.
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("ShowAlertDialog") != null) {
            String alertExtra = "";
            // When the flag is set, the extra info follows the message after a blank line.
            if (data.getBooleanExtra("ShowAlertDialogExtra", false)) {
                alertExtra = "\n\n" + getString(R.string.nearby_alerts_info);
            }
            // The match ignores case, so "Home" and "HOME" both count. Any value other than home
            // or work returns without showing anything.
            if (data.getStringExtra("ShowAlertDialog").equalsIgnoreCase("home")) {
                new Handler().postDelayed(new ShowAlertRunnable(this, getString(R.string.nearby_alerts_add_home), getString(R.string.nearby_alerts_add_home_info) + alertExtra), 500);
                return;
            } else {
                if (data.getStringExtra("ShowAlertDialog").equalsIgnoreCase("work")) {
                    new Handler().postDelayed(new ShowAlertRunnable(this, getString(R.string.nearby_alerts_add_work), getString(R.string.nearby_alerts_add_work_info) + alertExtra), 500);
                    return;
                }
                return;
            }
        }
        // Result codes are compared with integer resources. For the route planner, NetworkHolder's
        // origin and destination are cleared, then RoutePlannerFragment opens with this station as
        // "from_station_id" and the current network as "selected_timezone". Navigation is updated
        // before and after the fragment is shown, and the station panel is closed last.
        if (resultCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER)) {
            this.pathParams = new HashMap<>();
            this.pathParams.put("station-name", this.dataManager.getStationName(this.stationId));
            Analytics.logEvent("Station Information Plan Route", this.pathParams);
            if (getHomeActivity() != null) {
                getHomeActivity().setSelectedItem(R.id.drawer_plan_route);
                NetworkHolder.origin = null;
                NetworkHolder.destination = null;
                Bundle results = new Bundle();
                results.putInt("from_station_id", this.stationId);
                results.putInt("selected_timezone", activeMap);
                getHomeActivity().updateNavigation();
                getHomeActivity().showFragment(RoutePlannerFragment.TAG, results, null);
                getHomeActivity().updateNavigation();
                getHomeActivity().mapFragment.closeStationInfo();
            }
            return;
        }
        // A login result closes the drawer without animation, shows the login fragment and logs
        // the upsell selection with source "route".
        if (resultCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_USER_LOGIN)) {
            if (getHomeActivity() != null) {
                HomeActivity activity = getHomeActivity();
                MXDrawerLayout drawer = activity.drawerMenu;
                drawer.closeImmediately = true;
                drawer.closeMenu();
                activity.showFragment("UserLoginFragment", null, null);
                getHomeActivity().updateNavigation();
                Bundle bundle = new Bundle();
                bundle.putString("source", "route");
                Analytics.logEvent("Favourite_place_upsell_selected", bundle);
            }
            return;
        }
        // For result 3434, the stars are redrawn at once and ActivityCallRunner is posted to run
        // after the current message.
        if (resultCode == 3434) {
            updateFavouriteStars();
            new Handler().post(new ActivityCallRunner(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The detector forwards events to StationGestureListener, so it reacts only to events
        // passed to it.
        this.gestureDetector = new GestureDetectorCompat(getActivity(), new StationGestureListener());
        setHasOptionsMenu(true);
        if (getHomeActivity() != null && getHomeActivity().drawerMenu != null) {
            getHomeActivity().drawerMenu.setSelectedMenuItem(R.id.drawer_map);
        }
        // Keys match those written in onSaveInstanceState. On a first creation, stationId comes
        // from the arguments in onCreateView instead.
        if (savedInstanceState != null) {
            this.stationId = savedInstanceState.getInt("station_id");
            this.nowStationStatus = savedInstanceState.getString("now_station_status");
        }
        // Posted on a Handler of the calling thread and run 500 ms later.
        new Handler().postDelayed(new StationMasterRefreshTask(this), 500);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items added before this call, so the panel adds no menu entries of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.station_info_fragment_layout, container, false);
        Bundle s = getArguments();
        this.header = v.findViewById(R.id.header);
        this.header.setOnTouchListener(new HeaderTouchListener(this));
        this.request = new HttpRequest(this);
        this.contentHolder = v.findViewById(R.id.station_info_content_holder);
        SlidingRelativeLayout baseLayout = v.findViewById(R.id.station_info_view);
        LayoutTransition lt = baseLayout.getLayoutTransition();
        // CHANGING also animates size changes of the children, not only views being added or
        // removed.
        lt.enableTransitionType(LayoutTransition.CHANGING);
        // Without arguments, nameView, the spans and the icons stay unset, and stationId keeps its
        // restored or earlier value.
        if (s != null) {
            this.stationId = s.getInt("station-id");
            activeMap = s.getInt("active-map", activeMap);
            this.nameView = v.findViewById(R.id.station_info_name);
            this.nameView.setText("");
            SpannableString name = new SpannableString(NetworkRepository.get(activeMap).getStationName(this.stationId));
            name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
            this.nameView.append(name);
            // An empty zone string means no zone text is added after the name.
            if (!NetworkRepository.get(activeMap).getStation(this.stationId).zone.equals("")) {
                SpannableString zText = new SpannableString(getString(R.string.zone) + " " + NetworkRepository.get(activeMap).getStation(this.stationId).zone);
                this.nameView.append(" ");
                this.nameView.append(zText);
            }
            this.homeSpan = new SpannableString("  ");
            if (getContext() != null) {
                this.homeIcon = getContext().getDrawable(R.drawable.home);
            }
            if (this.homeIcon != null) {
                // The icon replaces the second space, and the first space separates it from the
                // name.
                this.homeSpan.setSpan(new ImageSpan(this.homeIcon, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.nameView.append(this.homeSpan);
            }
            this.workSpan = new SpannableString("  ");
            if (getContext() != null) {
                this.workIcon = getContext().getDrawable(R.drawable.work);
            }
            if (this.workIcon != null) {
                this.workSpan.setSpan(new ImageSpan(this.workIcon, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.nameView.append(this.workSpan);
            }
        }
        // Set after the name block so it uses any activeMap value just read from the arguments.
        this.dataManager = NetworkRepository.get(activeMap);
        LineCoverageView lineCoverage = v.findViewById(R.id.station_info_line_coverage_view);
        ArrayList<Line> stationLines = this.dataManager.getLines(this.stationId, false);
        Collections.sort(stationLines, lineCoverage.new LineComparator());
        // Sorting comes first, so for each line code the first line in LineComparator order is
        // kept. For example, codes A, A, B become A, B.
        if (!lineCoverage.allowDuplicates) {
            // Keep only the first line for each line code
            lineCoverage.lines = new ArrayList<>();
            for (Line line : stationLines) {
                boolean isNewLine = true;
                for (Line shownLine : lineCoverage.lines) {
                    if (line.code.equals(shownLine.code)) {
                        isNewLine = false;
                    }
                }
                if (isNewLine) {
                    lineCoverage.lines.add(line);
                }
            }
        } else {
            lineCoverage.lines = stationLines;
        }
        this.statusNow = v.findViewById(R.id.station_info_status_now);
        this.statusNow.setText("");
        // The night icon is drawn to the left of the status text. Without night service, any
        // earlier compound drawable is removed.
        if (NetworkRepository.get(activeMap).getStation(this.stationId).hasNightService) {
            this.statusNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_night, 0, 0, 0);
        } else {
            this.statusNow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The status text is restored only after recreation. Otherwise it stays empty here.
        if (savedInstanceState != null) {
            this.statusNow.setText(this.nowStationStatus);
        }
        StationInfoFragment child = new StationInfoFragment();
        child.holder = this;
        Bundle childArgs = new Bundle();
        childArgs.putInt("station-id", this.stationId);
        child.setArguments(childArgs);
        if (getHomeActivity() != null) {
            // childStack outlives the view. When onCreateView runs again for the same instance,
            // its top may already be a StationInfoFragment, and the new child is then dropped.
            if (this.childStack.size() > 0 && this.childStack.peek().getClass().equals(StationInfoFragment.class)) {
                AppLogger.error("StationInfoHoldFragment", "duplicate child added, reject second instance");
            } else {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                try {
                    // Only a child that implements the observer interface becomes the observer for
                    // station master updates.
                    if (child instanceof StationMasterDataObserver) {
                        AppLogger.debug("StationInfoHoldFragment", "ADD: fragment is instance of StationMasterDataObserver, set it as active observer");
                        this.observer = (StationMasterDataObserver) child;
                        if (stationMaster == null) {
                            AppLogger.debug("StationInfoHoldFragment", "stationMaster data is null, attempt a refresh");
                        }
                    }
                    // The first child is added without animation. Later ones replace the shown
                    // child with a slide-up and fade-out.
                    if (this.childStack.isEmpty()) {
                        transaction.add(R.id.station_info_content_holder, child, "StationInfoFragment");
                    } else {
                        transaction.setCustomAnimations(R.anim.slide_up, R.anim.fade_out, 0, 0);
                        transaction.replace(R.id.station_info_content_holder, child, "StationInfoFragment");
                    }
                    // The child is pushed before commit. If commit throws IllegalStateException,
                    // the entry stays on the stack and the exception is only logged.
                    this.childStack.add(child);
                    transaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        FloatingActionButton routeFab = v.findViewById(R.id.route_fab);
        // Copying through the constant state and then mutating gives this button its own drawable,
        // so the colour filter does not reach other users of the same resource.
        Drawable routeFabDrawable = getResources().getDrawable(R.drawable.ic_route, null).getConstantState().newDrawable().mutate();
        // MULTIPLY with white keeps the icon's own colours.
        routeFabDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        routeFab.setImageDrawable(routeFabDrawable);
        routeFab.setOnClickListener(new RouteFabClickListener(this));
        ImageButton moreFab = v.findViewById(R.id.more_options);
        // Tinted with the accent colour.
        moreFab.setImageDrawable(Utils.tintedDrawable(R.drawable.ic_multifunction, R.color.accent_colour));
        moreFab.setOnClickListener(new MoreOptionsClickListener(this));
        return v;
    }

    @Override
    public void onDestroy() {
        // The observer is cleared so later station master loads do not call into a destroyed
        // child. Only the top child is removed, and any exception is swallowed.
        super.onDestroy();
        try {
            this.observer = null;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!this.childStack.isEmpty()) {
                transaction.remove(this.childStack.pop());
                transaction.commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // Cancels any request still in flight so no callback reaches a paused fragment.
        if (this.request != null) {
            this.request.cancel();
        }
        Analytics.endScreen("Station Information Screen");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the stars on each resume, so favourites changed elsewhere show up. This needs
        // the spans that onCreateView created.
        updateFavouriteStars();
        MapFragment mapFragment = getHomeActivity().mapFragment;
        AppLogger.debug("MXMapFragment", "onStationInfoResumed");
        if (mapFragment.getActivity() != null) {
            mapFragment.getActivity().setTitle(mapFragment.getString(R.string.map_title));
        }
        mapFragment.getHomeActivity().updateToolbar();
        // Padding and margins of the map container, and padding of the line scroll view, are reset
        // to zero while the panel is shown.
        mapFragment.mapContainer.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapFragment.mapContainer.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        mapFragment.mapContainer.setLayoutParams(layoutParams);
        mapFragment.mapContainer.setPadding(0, 0, 0, 0);
        HorizontalScrollView lineScrollView = mapFragment.lineScrollView;
        if (lineScrollView != null) {
            lineScrollView.setPadding(0, 0, 0, 0);
        }
        this.pathParams = new HashMap<>();
        this.pathParams.put("station-name", this.dataManager.getStationName(this.stationId));
        // Starts the timed screen event with the station name, which onPause ends.
        Analytics.logTimedEvent("Station Information Screen", this.pathParams, true);
        Analytics.setScreen(this, "Station - Popup");
        if (getView() != null) {
            // Registered again on each resume, so the panel height reaches the map after every
            // return.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putInt("station_id", this.stationId);
        outState.putString("now_station_status", this.nowStationStatus);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This panel is not shown in landscape, so the map is shown instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getHomeActivity().showFragment("MXMapFragment", null, null);
        } else {
            if (this.dataManager != null) {
                // Refreshed only when already set, so it follows the current activeMap.
                this.dataManager = NetworkRepository.get(activeMap);
            }
            if (getActivity() != null) {
                this.indexAction = createIndexingAction(Uri.parse("android-app://" + getActivity().getPackageName() + "/" + RegionConfig.getInstance().getRegionCode() + "/station/" + this.stationId));
                String stationName = this.dataManager.getStationName(this.stationId);
                this.indexAction.start(String.format(getString(R.string.app_index_station_info_title), stationName), String.format(getString(R.string.app_index_station_info_description), stationName));
            }
        }
    }

    @Override
    public void onStop() {
        // Ends the indexing action started in onStart so each start is paired with one end.
        if (this.indexAction != null) {
            this.indexAction.end();
            this.indexAction = null;
        }
        super.onStop();
    }

    @Override
    public void showMapFragment() {
        // With zero or one child, the panel itself closes. If AppState.finishOnClose is set, the
        // flag is reset and the activity finishes. Otherwise the map closes the station info. With
        // more children, the top one handles the close, and it stays on the stack.
        if (this.childStack.isEmpty() || this.childStack.size() == 1) {
            if (AppState.finishOnClose) {
                AppState.finishOnClose = false;
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
                return;
            }
            if (getHomeActivity() != null && getHomeActivity().mapFragment != null) {
                getHomeActivity().mapFragment.closeStationInfo();
                return;
            }
            return;
        }
        this.childStack.peek().showMapFragment();
    }
}
