/*
 * Builds the journey-detail screen for a planned route. onCreateView reads the shared route result
 * and turns its legs into an ordered list of display segments: a start, a ride and a change for
 * each intermediate leg, then a final ride and an end. When carriage exits are owned, it matches
 * those segments against exit data stored as JSON in preferences and attaches exits to each ride
 * and to the final station. A summary header and a per-carriage exit footer are also built. The
 * static routeResult is shared with the options menu and toggleFavourite, which add or remove the
 * start/destination pair as a favourite and keep the menu icon in step.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.Analytics;
import app.ExitManager;
import app.MXApplication;
import app.data.AccessManager;
import app.data.FavouriteCallback;
import app.data.FavouritesHelper;
import app.data.FavouritesStore;
import app.data.exits.CarriageExit;
import app.data.exits.ExitDetail;
import app.data.exits.ExitSource;
import app.data.exits.StationExits;
import app.data.network.NetworkData;
import app.data.network.NetworkHolder;
import app.data.network.NetworkRepository;
import app.data.network.RouteStop;
import app.data.route.RouteResult;
import app.data.route.RouteSegment;
import app.data.route.RouteSegmentAdapter;
import app.nav.NavActions;
import app.util.AppLogger;
import common.util.text.LocationText;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.utils.Utils;
import uk.co.teldera.parismetro.R;

public class RoutePlannerResultFragment extends BaseFragment {
    /**
     * Static, so every instance and the menu callbacks read the same result; onCreateView reloads
     * it from NetworkHolder.result each time the view is built.
     */
    public static RouteResult routeResult;
    public Snackbar snackbar;
    public View snackBarAnchor;
    public NetworkData network;
    /**
     * Number of intermediate stops shown in the header; the start and end stops are not counted,
     * and it is forced to 0 for a single walking leg.
     */
    public int stationCount;
    /**
     * Number of legs shown in the header, or 0 when the route has no intermediate stops; the
     * header displays legCount - 1 as the number of changes.
     */
    public int legCount;
    public int journeyMinutes = 0;
    /**
     * True unless the billing lookup threw; when it is false, both the exit matching and the
     * purchase click are disabled.
     */
    public boolean carriageExitsAllowed;
    /**
     * Whether the user owns carriage exits according to BillingHandler; it is false whenever the
     * lookup throws.
     */
    public boolean hasCarriageExits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated with a null parent so that it can be handed to
        // ListView.addHeaderView later; it is filled in even when it is never added.
        View view = inflater.inflate(R.layout.planner_result_activity_layout, container, false);
        View header = inflater.inflate(R.layout.planner_result_activity_header_layout, null, false);
        header.setClickable(false);

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.route_planner_result_title));
        }

        if (getContext() != null) {
            // Counts how many times this screen has been built, using a read, increment and write
            // on a private preferences file; apply() writes the value asynchronously.
            SharedPreferences prefs = getContext().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            int currentCount = prefs.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0);
            prefs.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", (currentCount + 1)).apply();
        }


        //should we show exits ?
        try {
            // Exits are allowed by default; only an exception from the billing lookup turns them
            // off, together with ownership.
            carriageExitsAllowed = true;
            hasCarriageExits = BillingHandler.getInstance().hasCarriageExits();

            AppLogger.debug("RoutePlannerResultFragment", "user has carriage exits? " + hasCarriageExits);

        } catch (Exception e) {
            carriageExitsAllowed = false;
            hasCarriageExits = false;
        }


        // onStart reloads the same network; addSegment needs it to look up line codes and names.
        network = NetworkRepository.get(0);

        routeResult = NetworkHolder.result;

        // With no route there is nothing to list, so the bare layout is returned without a header,
        // an adapter or menu invalidation.
        if (routeResult == null) {
            return view;
        }

        SearchableLocation.Type stationType = SearchableLocation.Type.STATION;

        //display segments
        ArrayList<RouteSegment> displayResults = new ArrayList<RouteSegment>();

        ArrayList<RouteResultLeg> legs = routeResult.legs;

        // Runs legs.size() + 1 times, so that each leg boundary gets a row. For two legs the types
        // come out as 0, 4, 1, 4, 2: start, ride on leg 0, change, ride on leg 1, end.
        for (int i = 0; i < legs.size() + 1; i++) {
            String poiName = null;

            // Iteration i describes the end of leg i - 1. Iteration 0 has no previous leg, so it
            // is clamped to leg 0 and used for the departure.
            int curr = i - 1;

            if (curr < 0) {
                curr = 0;
            }

            RouteResultLeg leg = legs.get(curr);

            // A leg that lacks a start, an end or a line adds no rows, so one invalid leg removes
            // its boundary from the list.
            if (leg.startLocation != null && leg.endLocation != null && leg.line != null) {
                //display departure from A to start
                if (i == 0) {
                    String timeString = formatTime(leg.departureTime);

                    //If it is not a station, display near station

                    //Check for current location flag
                    if (routeResult.usesCurrentLocation) {
                        // When the trip starts from the current location and that location is not
                        // a station, the start row gets a label that names the nearest station.
                        if (routeResult.start.getType() != stationType) {
                            //if point of interest shown to the user
                            poiName = getString(R.string.route_planner_nearest_station) + " " + routeResult.start.getName();
                        }
                    }

                    // A point of interest as the leg start overrides the nearest-station label
                    // with its own display name.
                    if (leg.startLocation instanceof PointOfInterest) {
                        poiName = ((PointOfInterest) leg.startLocation).getDisplayName();
                    }

                    addSegment(displayResults, 0, leg.startLocation.getStationId(), leg.startLocation.getName(), leg.line.number, "", timeString, poiName, leg.line.code);

                } else if (i == legs.size()) {
                    // The end row shows the final leg's arrival time, while the start and change
                    // rows use departure times.
                    String timeString = formatTime(leg.arrivalTime);

                    //Check for current location flag
                    if (routeResult.usesCurrentLocation) {
                        if (routeResult.destination.getType() != stationType) {
                            //if point of interest shown to the user
                            poiName = getString(R.string.route_planner_nearest_station) + " " + routeResult.destination.getName();
                        }
                    }

                    if (leg.endLocation instanceof PointOfInterest) {
                        poiName = ((PointOfInterest) leg.endLocation).getDisplayName();
                    }

                    //display arrival from final station to end
                    addSegment(displayResults, 4, leg.endLocation.getStationId(), leg.endLocation.getName(), leg.line.number, leg.getDescription(), timeString, poiName, leg.line.code);
                    // The final boundary adds two rows: the ride (type 4) that carries the leg
                    // description, then the end station (type 2).
                    addSegment(displayResults, 2, leg.endLocation.getStationId(), leg.endLocation.getName(), leg.line.number, "", timeString, poiName, leg.line.code);
                } else {
                    // A change row shows when the next leg departs, not when this leg arrives. The
                    // ride and change rows are added in that order, which the exit matching below
                    // relies on.
                    String timeString = formatTime(legs.get(curr + 1).departureTime);
                    //display arrival at this leg's final station and then the change there
                    addSegment(displayResults, 4, leg.endLocation.getStationId(), leg.endLocation.getName(), leg.line.number, leg.getDescription(), timeString, null, leg.line.code);
                    addSegment(displayResults, 1, leg.endLocation.getStationId(), leg.endLocation.getName(), leg.line.number, "", timeString, null, leg.line.code);
                }//end check if leg is final
            }//end check leg is valid
        }//end loop through routeLegs


        // Counts intermediate stops only, excluding the first and last. For example, 7 stops give
        // 5, and 0 or 1 stop is clamped to 0.
        stationCount = routeResult.stops.size() - 2;

        if (stationCount < 0) {
            stationCount = 0;
        }

        legCount = routeResult.legs.size();

        if (stationCount == 0) {
            legCount = 0;
        }

        // A single walking leg passes no stations, so the stop count is hidden even when the stops
        // list has entries.
        if (routeResult.legs.size() == 1) {
            RouteResultLeg leg = routeResult.legs.get(0);

            if (leg.mode == RouteResultLeg.JourneyPlannerResultLegMode.Walking) {
                stationCount = 0;
            }
        }

        journeyMinutes = routeResult.durationMinutes;

        //handling of route planner exits, need to list the stations we've boarded and alighted at.
        //exit data is associated with alight<->board segments and read from the JSON stored in the preferences
        if (carriageExitsAllowed && hasCarriageExits) {

            // The returned exit source is not used below; the exits are parsed from preferences
            // through ExitManager's static methods.
            ExitSource exitManager = MXApplication.instance.getExitSource();

            ArrayList<RouteStop> routeStops = routeResult.stops;
            ArrayList<Integer> stationIds = new ArrayList<>();

            // Station ids in route order; indexOf on this list finds where a boarding station sits
            // in the trip and which stop comes before it.
            for (RouteStop stop : routeStops) {
                stationIds.add(stop.stationId);
            }

            ArrayList<Integer> boardingIds = new ArrayList<>();
            ArrayList<Integer> alightingIds = new ArrayList<>();


            //first we grab the boarding <-> alights information so we know the range of stations to parse
            for (RouteSegment s : displayResults) {
                // Collects the station id of every start, change and end row in list order. For
                // the two-leg example this gives [start, change station, end].
                if (s.type == 0 || s.type == 1 || s.type == 2) {
                    boardingIds.add(s.id);
                }
            }

            for (RouteSegment s : displayResults) {
                // addSegment stores the line number as the id of ride and walking rows, so this
                // list holds one line per leg in order, such as [line of leg 0, line of leg 1].
                if (s.type == 4 || s.type == 3) {
                    alightingIds.add(s.id);
                }
            }

            ArrayList<StationExits> carriageExits;

            //get start/end segment pairs and find corresponding block in JSON
            String jsonString = MXApplication.instance.getSharedPreferences("CarriageExitPrefs", Context.MODE_PRIVATE).getString("json", null);

            // Without stored JSON the list stays empty, so no exits are attached and no footer is
            // built.
            if (jsonString == null) {
                carriageExits = new ArrayList<>();
            } else {


                // Keyed by the boarding id of the station where a leg ends (a change or the end),
                // so each leg's arrival station gets at most one set of exits.
                HashMap<Integer, StationExits> alightingExits = new HashMap<>();

                try {

                    // The stored JSON string read above must hold
                    // msptl_response.server_response.stations; any missing key or parse error
                    // jumps to the catch and keeps whatever stations were matched so far.
                    JSONObject json = new JSONObject(jsonString).getJSONObject("msptl_response").getJSONObject("server_response");
                    JSONArray stations = json.getJSONArray("stations");

                    for (int x = 0; x < stations.length(); x++) {
                        JSONObject station = stations.getJSONObject(x);

                        int addedStationId = station.getInt("station_id"); //note index offset

                        // The shifted id is what gets compared with boardingIds and passed to
                        // parseExit.
                        addedStationId -= 1;

                        //we dont want the first station
                        for (int y = 1; y < boardingIds.size(); y++) {
                            int boardingId = boardingIds.get(y);

                            if (boardingId == addedStationId) {
                                //create the exits for the alighting station of the previous segment

                                AppLogger.debug("ParisExitManager", station.getString("name"));

                                StationExits exitsForStation = new StationExits();
                                // For boarding index y, the leg that arrives there is leg y - 1.
                                // Its line is alightingIds.get(y - 1), and the station it boarded
                                // at is boardingIds.get(y - 1).
                                final int BOARDING = y - 1;
                                int optionalAlightId = alightingIds.get(BOARDING);

                                boolean isFinalStop = false;

                                // The station is final when it is the last stop of the route; in
                                // that case exits are parsed for the whole station, not per exit
                                // entry.
                                if (stationIds.indexOf(boardingId) == stationIds.size() - 1) {
                                    isFinalStop = true;
                                }

                                //index of the stop before this station
                                int stationEndIndex = stationIds.indexOf(boardingId) - 1;

                                // The previous stop is passed to the parser along with the line,
                                // so a station that is the route's first stop is skipped here.
                                if (stationEndIndex >= 0) {
                                    int previousBoardingId = boardingIds.get(BOARDING);

                                    if (isFinalStop) {
                                        // For the final station there is no next leg, so only the
                                        // arriving line and the previous stop are given to
                                        // ExitManager.
                                        ArrayList<CarriageExit> alightingExitList = ExitManager.parseStationExits(station, optionalAlightId, stationIds.get(stationEndIndex));

                                        //pull exits from station and add them to stationexit object
                                        for (CarriageExit exit : alightingExitList) {
                                            exit.boardingStationId = previousBoardingId;
                                            exitsForStation.exits.add(exit);
                                        }
                                    } else {
                                        // At a change, each metro_exits entry is parsed against
                                        // the arriving line, the previous stop, this station and
                                        // the departing line alightingIds.get(y); a null result
                                        // means the entry does not apply.
                                        JSONArray exitArray = station.getJSONArray("metro_exits");

                                        for (int z = 0; z < exitArray.length(); z++) {
                                            CarriageExit exit = ExitManager.parseExit(exitArray.getJSONObject(z), optionalAlightId, stationIds.get(stationEndIndex), addedStationId, alightingIds.get(y));
                                            if (exit != null) {
                                                exit.boardingStationId = previousBoardingId;

                                                //dont duplicate exits
                                                if (!exitsForStation.exits.contains(exit)) {
                                                    exitsForStation.exits.add(exit);
                                                }
                                            }
                                        }
                                    }
                                    AppLogger.debug("ParisExitManager", "exit size for " + station.getString("name") + " = " + exitsForStation.getExitCount());

                                    // Entries stored later for the same boarding id replace
                                    // earlier ones.
                                    alightingExits.put(boardingId, exitsForStation);
                                }//end if data not correct

                            }// end if boarding id

                        }//end boarding ids loop

                        // Ends the station scan early once the map holds as many entries as there
                        // are boarding ids.
                        if (alightingExits.size() == boardingIds.size()) {
                            break;
                        }


                    }//end station list


                } catch (Exception e) {
                    // A parse failure keeps whatever the map holds so far; the list is still built
                    // from it below.
                    e.printStackTrace();

                }


                carriageExits = new ArrayList<>();

                // Starts at index 1 because the start station has no arriving leg. For boardingIds
                // [A, B, C] this gives [exits at B, exits at C]. HashMap.get returns null for a
                // station with no match in the JSON.
                for (int x = 1; x < boardingIds.size(); x++) {
                    carriageExits.add(alightingExits.get(boardingIds.get(x)));
                }


            }//end no json in pref


            //now apply to display results
            if (carriageExits.size() > 0) {

                //now add the alighting exits to the segments
                int stationNo = 0;
                // The n-th ride or walking row gets the n-th entry, which lines up because each
                // ride row is followed by the station it arrives at. Extra rows beyond the list
                // get no exits.
                for (int i = 0; i < displayResults.size(); i++) {

                    RouteSegment segment = displayResults.get(i);

                    //attach to alightings
                    if (segment.type == 4 || segment.type == 3) {

                        //alighting station
                        if (stationNo < carriageExits.size()) {
                            segment.exits = carriageExits.get(stationNo);
                            stationNo++;
                        }

                    }

                }

                //add final station during adapter creation
                StationExits stationExits = carriageExits.get(carriageExits.size() - 1);

                // The last entry can be null when the final station had no match in the JSON.
                if (stationExits != null) {

                    boolean dataFoundForStation = false;
                    for (CarriageExit exit : stationExits.exits) {
                        if (exit.exitDetails != null && exit.exitDetails.size() > 0) {
                            dataFoundForStation = true;
                        }
                    }

                    if (dataFoundForStation) {
                        // Attached to the last row, which is the end (type 2) row when the final
                        // leg is valid. The footer below is built from it only when at least one
                        // carriage has exit details.
                        displayResults.get(displayResults.size() - 1).finalExits = stationExits;
                    }

                }
            }

        }//end carriage info

        snackBarAnchor = view.findViewById(R.id.snack_bar_layout);


        //display route
        ListView listView = (ListView) view.findViewById(R.id.routeList);
        // The header views are filled in either way; they are only left out of the list.
        if (!routeResult.hideSummaryHeader) {
            listView.addHeaderView(header, null, false);
        }

        TextView timeRemain = (TextView) header.findViewById(R.id.route_timezone_summary);

        TextView mins = (TextView) header.findViewById(R.id.route_summary_minutes);
        mins.setText("" + journeyMinutes);

        TextView stops = (TextView) header.findViewById(R.id.route_summary_stations);
        stops.setText(stationCount + "");

        TextView changes = (TextView) header.findViewById(R.id.route_summary_changes);

        // Shows legs minus one as changes, so 3 legs show 2 changes, and 0 stays 0.
        changes.setText((legCount != 0 ? legCount - 1 : legCount) + "");

        TextView stopsHead = (TextView) header.findViewById(R.id.route_summary_stations_title);

        // Stops and changes are hidden when there is nothing to count; one leg means no changes,
        // so changes need at least two legs.
        if (stationCount <= 0) {
            stops.setVisibility(View.GONE);
            stopsHead.setVisibility(View.GONE);
        } else {
            stops.setVisibility(View.VISIBLE);
            stopsHead.setVisibility(View.VISIBLE);
        }

        TextView changesHead = (TextView) header.findViewById(R.id.route_summary_changes_title);

        if (legCount <= 1) {
            changes.setVisibility(View.GONE);
            changesHead.setVisibility(View.GONE);
        } else {
            changes.setVisibility(View.VISIBLE);
            changesHead.setVisibility(View.VISIBLE);
        }

        timeRemain.setVisibility(View.GONE);


        // The adapter gets the same exit flags so that its rows can render exits or a purchase
        // prompt.
        RouteSegmentAdapter routeSegmentAdapter = new RouteSegmentAdapter(getActivity(), R.layout.route_item, displayResults);
        routeSegmentAdapter.carriageExitsAllowed = carriageExitsAllowed;
        routeSegmentAdapter.hasCarriageExits = hasCarriageExits;
        listView.setAdapter(routeSegmentAdapter);

        //listener for buying exits
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only users who can buy exits but don't own them are sent to the purchase screen,
                // and only from list position 2; that position counts the header when the header
                // was added.
                if (carriageExitsAllowed && !hasCarriageExits) {
                    if (position == 2) {
                        //launch buy screen
                        Bundle bundle = new Bundle();
                        getHomeActivity().navigate(NavActions.PURCHASE_EXITS, bundle, null);
                    }
                }
            }
        });

        //add carriage information
        RouteSegment lastSegment = null;

        if (displayResults.size() > 0) {
            lastSegment = displayResults.get(displayResults.size() - 1);
        }

        // The footer is built only when the final station has exits; carriages are sorted by
        // number, and each carriage with at least one exit detail becomes a row.
        if (hasCarriageExits && lastSegment != null) {

            if (lastSegment.finalExits != null) {

                ArrayList<CarriageExit> carriages = lastSegment.finalExits.exits;

                if (carriages.size() > 0) {
                    View exitPanel = inflater.inflate(R.layout.route_results_station_exit_layout, null, false);
                    LinearLayout exitScroller = (LinearLayout) exitPanel.findViewById(R.id.exit_layout);
                    ImageView segmentImage = (ImageView) exitPanel.findViewById(R.id.segmentImage);

                    //sort exits
                    Collections.sort(carriages, new Comparator<CarriageExit>() {
                        @Override
                        public int compare(CarriageExit lhs, CarriageExit rhs) {
                            // Ascending carriage number; subtraction is used as the comparison
                            // result.
                            return lhs.carriageNumber - rhs.carriageNumber;
                        }
                    });

                    //carriages
                    for (CarriageExit carriage : carriages) {
                        ArrayList<ExitDetail> exitList = carriage.exitDetails;

                        if (exitList != null && exitList.size() > 0) {

                            // Sorts the exits by number, compared numerically through
                            // ExitNumberComparator.
                            Collections.sort(exitList, new ExitNumberComparator());

                            LinearLayout carriageLayout = (LinearLayout) inflater.inflate(R.layout.route_carriage_item, null, false);
                            TextView cNumber = (TextView) carriageLayout.findViewById(R.id.carriageNumber);
                            TextView title = (TextView) carriageLayout.findViewById(R.id.exitTitle);
                            cNumber.setText(getString(R.string.carriage) + " " + carriage.carriageNumber);

                            LinearLayout exitsForCarriage = (LinearLayout) carriageLayout.findViewById(R.id.station_exit_linear_layout);


                            //exits
                            for (ExitDetail exit : exitList) {

                                View stationExit = inflater.inflate(R.layout.station_exit_layout, null, false);

                                TextView exId = (TextView) stationExit.findViewById(R.id.exit_number);
                                TextView exName = (TextView) stationExit.findViewById(R.id.exit_name);

                                // The exit number is always shown; the name view is filled only
                                // when the name is non-empty.
                                exId.setText(exit.number);
                                exId.setTextColor(getResources().getColor(R.color.white));

                                if (exit.name != null && exit.name.length() > 0) {
                                    exName.setText(exit.name);
                                }

                                exitsForCarriage.addView(stationExit);

                            }

                            exitScroller.addView(carriageLayout);


                        }

                    }
                    // Added after the adapter, as a footer below the last segment row.
                    listView.addFooterView(exitPanel);

                    // mutate() gives this drawable its own state, so repeating the tile vertically
                    // does not change other views that share the same bitmap background.
                    Drawable bg = segmentImage.getBackground();
                    if (bg != null && bg instanceof BitmapDrawable) {
                        BitmapDrawable drawable = ((BitmapDrawable) bg);
                        drawable.mutate();
                        drawable.setTileModeY(Shader.TileMode.REPEAT);
                    }

                }
            }
        }

        // Rebuilds the menu so the favourite icon matches the route that was just loaded.
        getActivity().invalidateOptionsMenu();

        //count how often the route planner result has been viewed
        SharedPreferences prefs = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE);
        // Separate counter from the one above, kept in another preferences file; it is incremented
        // only when a route was present.
        int numOfViews = prefs.getInt("HasUserViewedRoutePlannerCounter", 0);
        numOfViews++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HasUserViewedRoutePlannerCounter", numOfViews);
        editor.apply();
        return view;
    }

    /**
     * Orders ExitDetail objects by their number parsed as an integer, so "3" sorts before "12",
     * which string order would reverse.
     */
    public class ExitNumberComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ExitDetail detail1 = (ExitDetail) o1;
            ExitDetail detail2 = (ExitDetail) o2;
            int compare = 0;

            try {
                // Example: "3" against "12" gives -9. If either number does not parse, the
                // exception is printed and the pair is treated as equal, so its relative order
                // depends on the sort.
                compare = Integer.valueOf(detail1.number) - Integer.valueOf(detail2.number);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return compare;
        }
    }

    /**
     * Adds the current route as a favourite, or removes it if it already is one.
     */
    public final boolean toggleFavourite(boolean silent) {

        // Without a route there is nothing to add or remove, so the method returns false and
        // leaves the menu alone.
        if (routeResult == null) {
            return false;
        }

        SearchableLocation startLocation = routeResult.start;
        SearchableLocation endLocation = routeResult.destination;

        boolean result = false;

        try {

            // A start named as the current location is replaced by the station found from its
            // normalised location text, so that the favourite stores a real station.
            if (startLocation.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                String station = routeResult.start.getLocation();
                station = LocationText.normalise(station);

                //get correct station
                startLocation = FavouritesHelper.findStation(station);
            }

            if (routeResult.destination.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                String station = routeResult.destination.getLocation();
                station = LocationText.normalise(station);

                //get correct station
                endLocation = FavouritesHelper.findStation(station);
            }

            //Check if a favourite exists.
            if (FavouritesHelper.isFavourite(startLocation, endLocation)) {
                // Removes locally first; the remote store is updated only when AccessManager
                // reports it enabled, with FavouriteCallback handling the reply.
                result = FavouritesHelper.removeFavourite(startLocation, endLocation);

                FavouritesStore store = FavouritesStore.getInstance();
                if (AccessManager.getInstance().isEnabled()) {
                    store.removeFavourite(new FavouriteCallback(store), startLocation, endLocation);
                }

                if (!silent) {
                    // The undo action calls toggleFavourite(true), which flips the state back
                    // without another snackbar. Here the snackbar is shown only when a context is
                    // available.
                    snackbar = Snackbar.make(snackBarAnchor, R.string.favourite_removed, Snackbar.LENGTH_LONG);
                    if (getContext() != null) {
                        snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                        snackbar.setAction(R.string.undo, undoListener).show();
                    }
                }
            } else {
                //Add favourite.
                result = FavouritesHelper.addFavourite(startLocation, endLocation);
                // Adding always goes to both the local helper and the store, unlike removal, which
                // checks AccessManager.
                FavouritesStore.getInstance().addFavourite(startLocation, endLocation);

                if (!silent) {
                    snackbar = Snackbar.make(snackBarAnchor, R.string.favourite_added, Snackbar.LENGTH_LONG);
                    if (getContext() != null) {
                        snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                    }
                    snackbar.setAction(R.string.undo, undoListener).show();

                    //favourites analytics
                    final String CONST_STATION_SPLIT = " - ";
                    Bundle b = new Bundle();
                    // Logs the pair as "start - end" using the resolved locations, and only for
                    // non-silent adds.
                    b.putString("Station_Chosen", startLocation.getLocation() + CONST_STATION_SPLIT + endLocation.getLocation());
                    Analytics.logEvent("Set_Favourites", b);
                }
            }

        } catch (Exception e) {
            // Any failure, such as a station lookup that returns null, is printed, and result
            // keeps its last value.
            e.printStackTrace();
        }

        // The menu is rebuilt on every path except the early return, so the add/remove icon
        // follows the new state.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        return result;
    }

    /**
     * Undo re-runs the toggle silently; because it reads the stored favourite state, it reverses
     * whichever change was just made.
     */
    public final View.OnClickListener undoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFavourite(true);
        }
    };

    /**
     * General function to add a station to the results list.
     * Start, change and end segments store the station id, alighting segments store the line number.
     */
    public final void addSegment(ArrayList<RouteSegment> displayResults, int segmentType, int stationId, String stationName, int lineNo, String lineDescription, String time, String poiName, String line) {

        // poiName and time are set for every type, so a type that matches no case still adds a row
        // that carries only those two fields.
        RouteSegment segment = new RouteSegment();
        segment.poiName = poiName;
        segment.time = time;
        if (line == null) {
            // Without a line code, the code is looked up from the network by line number; every
            // image name below embeds it.
            line = network.getLine(lineNo).code;
        }
        switch (segmentType) {
            case 0: {
                AppLogger.verbose("RoutePlannerResultFragment", "segment add start " + stationId);
                segment.id = stationId;
                segment.type = 0;
                segment.title = stationName;
                segment.segmentImage = getString(R.string.segment_images) + "Route-Planner-Top_" + line + "@2x.png";
            }
            break;
            case 1: {
                AppLogger.verbose("RoutePlannerResultFragment", "segment add change " + stationId);
                segment.id = stationId;
                segment.type = 1;
                segment.title = stationName;
                segment.segmentImage = getString(R.string.segment_images) + "Route-Planner-Station@2x.png";
            }
            break;
            case 2: {
                AppLogger.verbose("RoutePlannerResultFragment", "segment add end " + stationId);
                segment.id = stationId;
                segment.type = 2;
                segment.title = stationName;
                segment.segmentImage = getString(R.string.segment_images) + "Route-Planner-Bottom_" + line + "@2x.png";
            }
            break;
            case 4: {
                if (stationName == null) {
                    stationName = network.lines[lineNo].name;
                }
                // Ride rows store the line number as their id instead of a station id; the exit
                // matching relies on this to read each leg's line.
                segment.id = lineNo;
                segment.type = 4;
                segment.title = lineDescription;
                segment.segmentImage = getString(R.string.segment_images) + "Route-Planner-Half_" + line + "@2x.png";
                segment.lineIcon = getString(R.string.line_icons) + "Line-Icon_" + line + "@2x.png";
                //walking legs get their own segment type
                if (line.equals("walking")) {
                    segment.type = 3;
                }
            }
            break;
        }
        displayResults.add(segment);
    }

    @Override
    public void showMapFragment() {
    }

    /**
     * Formats the time of a date as HH:mm
     *
     * @param date Date to format
     * @return String representation of the time, empty if there is no date
     */
    public final String formatTime(Date date) {
        // Uses the default time zone. Hours and minutes are zero-padded to two digits, so 9:05
        // becomes "09:05" and 14:30 becomes "14:30".
        if (date != null) {
            Calendar c = GregorianCalendar.getInstance();

            c.setTime(date);

            int hour = c.get(Calendar.HOUR_OF_DAY);
            StringBuilder sb = new StringBuilder();

            if (hour < 10) {
                sb.append("0");
            } else {
                sb.append("");
            }

            String hourText = sb.append(hour).toString();

            int mins = c.get(Calendar.MINUTE);

            String minutesText;
            if (mins < 10) {
                minutesText = "0" + mins;
            } else {
                minutesText = "" + mins;
            }

            return hourText + ":" + minutesText;
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set for this fragment's onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The menu is cleared first so that items from the activity or an earlier pass don't
            // stack up. Any exception, including one from a null routeResult, is printed and
            // leaves the menu as inflated so far.
            menu.clear();
            inflater.inflate(R.menu.route_result, menu);

            // Only one favourite item is kept, matching the stored state; the other one is hidden
            // and then removed.
            if (FavouritesHelper.isFavourite(routeResult.start, routeResult.destination)) {
                menu.findItem(R.id.menu_remove_favourite).setIcon(Utils.getIcon(R.drawable.ic_plan_route_remove));
                menu.findItem(R.id.menu_add_favourite).setVisible(false);
                menu.findItem(R.id.menu_remove_favourite).setVisible(true);
                menu.removeItem(R.id.menu_add_favourite);
            } else {
                menu.findItem(R.id.menu_add_favourite).setIcon(Utils.getIcon(R.drawable.ic_plan_route_add));
                menu.findItem(R.id.menu_remove_favourite).setVisible(false);
                menu.findItem(R.id.menu_add_favourite).setVisible(true);
                menu.removeItem(R.id.menu_remove_favourite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_favourite) {
            Analytics.logEvent("Route Planner Result Add Favourite");
            // Both items call the same toggle, which decides between adding and removing from the
            // stored state and not from the item tapped.
            toggleFavourite(false);
        } else if (item.getItemId() == R.id.menu_remove_favourite) {
            Analytics.logEvent("Route Planner Result Remove Favourite");
            toggleFavourite(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        onResumeFragment(true);
        Analytics.logTimedEvent("Route Planner Result Screen", null, true);
        Analytics.setScreen(this, "Menu - JP - Summary");
        if (getActivity() != null) {
            // Rebuilds the menu so the favourite icon reflects changes made while this screen was
            // not showing.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {

        // Closes the timed screen event started in onResume.
        Analytics.endScreen("Route Planner Result Screen");
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads the network each time the fragment starts; addSegment depends on it when a leg
        // has no line code.
        network = NetworkRepository.get(0);
    }
}
