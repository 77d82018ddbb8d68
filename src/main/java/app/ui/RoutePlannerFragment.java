/*
 * Lets the user pick an origin and a destination from a dialog listing every station, copies each
 * choice into NetworkHolder so it outlives the fragment, and on planning computes a RouteResult
 * and opens the result screen. The planning itself is a static shortest-path search over (station,
 * line) states, each packed into one long. A walk back over the found path then builds the stops,
 * legs and times. Both ends must be set and must differ before planning starts; otherwise the
 * missing fields are marked.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import app.data.network.NetworkData;
import app.data.network.NetworkHolder;
import app.data.network.NetworkRepository;
import app.data.network.RouteStop;
import app.data.route.RouteResult;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.parismetro.R;

/**
 * The route planner: choose the two ends, swap them, and plan the route between them.
 */
public class RoutePlannerFragment extends BaseFragment {
    public static final String TAG = "RoutePlannerFragment";
    /** Minutes per stop ridden and per change of line. */
    static final int STOP_MINUTES = 2;
    static final int CHANGE_MINUTES = 4;
    public SearchableLocation origin;
    public SearchableLocation destination;
    public View rootView;
    public TextView originContainer;
    public TextView destinationContainer;
    /**
     * A copy of the arguments when they carry an mxd_title; it is shown through
     * PendingDialogRunner on resume.
     */
    public Bundle pendingMessage;
    public NetworkData network;
    /** Whether the station dialog chooses the origin, else the destination. */
    public boolean choosingOrigin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only on a fresh create, so the message is not shown again after the fragment is
        // recreated.
        if (savedInstanceState == null && args != null && args.getString("mxd_title") != null) {
            pendingMessage = new Bundle(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.route_planner_layout, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The selected_timezone argument picks the network index; when it is absent the index is
        // 0, the only network NetworkRepository lists.
        network = NetworkRepository.get(args.getInt("selected_timezone", 0));
        originContainer = rootView.findViewById(R.id.origin_container);
        destinationContainer = rootView.findViewById(R.id.destination_container);
        originContainer.setOnClickListener(v -> chooseStation(true));
        destinationContainer.setOnClickListener(v -> chooseStation(false));
        ImageButton swap = rootView.findViewById(R.id.swap_button);
        swap.setOnClickListener(new RoutePlannerToggleListener(this, swap));
        rootView.findViewById(R.id.plan_button).setOnClickListener(v -> planRoute());
        // Restores the ends chosen earlier from NetworkHolder; a from_station_id argument applied
        // after this then replaces the origin.
        setOrigin(NetworkHolder.origin);
        setDestination(NetworkHolder.destination);
        // Skipped on recreation, so an origin the user has picked since then is not overwritten by
        // the argument again.
        if (savedInstanceState == null && args.containsKey("from_station_id")) {
            setOrigin(station(args.getInt("from_station_id")));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleFromResource(1);
        if (pendingMessage != null) {
            // Posted to the view's queue, so it runs after onResume has returned.
            rootView.post(new PendingDialogRunner(this));
        }
    }

    public SearchableLocation station(int stationId) {
        // The station id is narrowed to short, so ids must fit in that range.
        return new StationSearchResult(network.getStationName(stationId), (short) stationId, SearchableLocation.Type.STATION);
    }

    public void chooseStation(boolean forOrigin) {
        // Set before the dialog shows, so the later selection knows which end it fills.
        choosingOrigin = forOrigin;
        new AlertDialog.Builder(requireContext()).setTitle(R.string.route_planner_choose_station).setItems(network.getStationNames(), new DialogChoiceListener(this)).show();
    }

    public void onDialogOptionSelected(int index) {
        if (choosingOrigin) {
            // The dialog index is used as the station id, which holds because getStationNames
            // lists the stations in id order.
            setOrigin(station(index));
        } else {
            setDestination(station(index));
        }
    }

    public void setOrigin(SearchableLocation location) {
        // Writes the field and NetworkHolder together so this screen and later screens see the
        // same ends; a null location clears the text.
        origin = NetworkHolder.origin = location;
        originContainer.setText(location == null ? null : location.getName());
        // Clears any missing-station mark left by handleMissingStations.
        originContainer.setError(null);
    }

    public void setDestination(SearchableLocation location) {
        destination = NetworkHolder.destination = location;
        destinationContainer.setText(location == null ? null : location.getName());
        destinationContainer.setError(null);
    }

    /** Marks each end that is not chosen yet. */
    public void handleMissingStations() {
        String missing = getString(R.string.route_planner_missing_station);
        originContainer.setError(origin == null ? missing : null);
        destinationContainer.setError(destination == null ? missing : null);
    }

    public void planRoute() {
        // The same station at both ends is refused as well; if both ends are set,
        // handleMissingStations marks nothing and only the snackbar shows.
        if (origin == null || destination == null || origin.isSameLocation(destination)) {
            handleMissingStations();
            Snackbar.make(rootView, R.string.route_planner_missing_station, Snackbar.LENGTH_LONG).show();
            return;
        }
        // The result goes through NetworkHolder because the result screen is opened by name with
        // no arguments.
        NetworkHolder.result = planRoute(network, origin, destination, new Date());
        getHomeActivity().showFragment("RoutePlannerResultFragment", null, null);
    }

    /**
     * The route with the fewest minutes: a shortest path over states (station, line), where riding
     * to the next stop costs STOP_MINUTES and changing line CHANGE_MINUTES; ties go to the lower
     * line number.
     */
    public static RouteResult planRoute(NetworkData network, SearchableLocation from, SearchableLocation to, Date departure) {
        // Both ends' station ids must be ids of this network.
        int start = from.getStationId();
        int end = to.getStationId();
        // cost holds the best known minutes for each state and previous holds the state it was
        // reached from; both are keyed by the packed long from state.
        Map<Long, Long> cost = new HashMap<>();
        Map<Long, Long> previous = new HashMap<>();
        // Ordered by minutes, then by line number (state % 1000), so among equal costs the lower
        // line is expanded first.
        PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1] % 1000, b[1] % 1000));
        // Every line through the start becomes a zero-cost start state, so the first ride pays no
        // change penalty; a start served by no line leaves the queue empty.
        for (Line line : network.getLines(start, true)) {
            cost.put(state(start, line), 0L);
            queue.add(new long[]{0, state(start, line)});
        }
        long last = -1;
        while (!queue.isEmpty()) {
            long[] head = queue.poll();
            long s = head[1];
            // Skips stale entries: relax adds a new entry instead of updating one, so a state can
            // be queued several times and only its cheapest entry counts.
            if (head[0] > cost.get(s)) {
                continue;
            }
            int stationId = (int) (s / 1000);
            // Stops at the first end state polled; since no cost is negative, no cheaper arrival
            // can come later.
            if (stationId == end) {
                last = s;
                break;
            }
            // s % 1000 recovers the line number, which requires every line number to be below
            // 1000.
            Line line = network.getLine((int) (s % 1000));
            // Every position of the station on the line is used, so a line that lists it twice
            // gets the neighbours of each position.
            for (int i = 0; i < line.stations.length; i++) {
                if (line.stations[i] == stationId) {
                    // j takes i - 1 and then i + 1, the previous and the next stop, so travel goes
                    // either way; the ends of a line have only one neighbour.
                    for (int j = i - 1; j <= i + 1; j += 2) {
                        if (j >= 0 && j < line.stations.length) {
                            relax(queue, cost, previous, s, state(line.stations[j], line), head[0] + STOP_MINUTES);
                        }
                    }
                }
            }
            // Changing line at the same station costs CHANGE_MINUTES; the current line is included
            // too, but relax rejects it because it is never cheaper.
            for (Line other : network.getLines(stationId, true)) {
                relax(queue, cost, previous, s, state(stationId, other), head[0] + CHANGE_MINUTES);
            }
        }
        // If the end was never reached, last stays -1 and the loop adds nothing, so the route has
        // no stops, no legs and zero duration.
        ArrayList<Long> path = new ArrayList<>();
        // Follows previous back from the end; start states have no previous entry, so get returns
        // null and the loop stops.
        for (Long s = last; s != null && s >= 0; s = previous.get(s)) {
            path.add(s);
        }
        Collections.reverse(path);

        RouteResult result = new RouteResult();
        result.start = from;
        result.destination = to;
        // time advances in milliseconds: STOP_MINUTES for each new station and CHANGE_MINUTES for
        // each change.
        long time = departure.getTime();
        RouteResultLeg leg = null;
        for (int i = 0; i < path.size(); i++) {
            int stationId = (int) (path.get(i) / 1000);
            Line line = network.getLine((int) (path.get(i) % 1000));
            // Lines are compared by reference, which works because getLine returns the same array
            // element for a given number; (D, L1) followed by (D, L2) is a change at D.
            if (leg != null && leg.line != line) {
                // A change: the leg ends here and the next starts after the walk between lines.
                leg.arrivalTime = new Date(time);
                time += CHANGE_MINUTES * 60000L;
                leg = null;
            }
            // A change repeats the station with another line, so a stop is added only when the
            // station differs from the last one.
            if (result.stops.isEmpty() || result.stops.get(result.stops.size() - 1).stationId != stationId) {
                if (!result.stops.isEmpty()) {
                    // The first stop adds no time; three stations on one line give 2 ×
                    // STOP_MINUTES = 4 minutes.
                    time += STOP_MINUTES * 60000L;
                }
                result.stops.add(new RouteStop(stationId));
            }
            // A leg opens only when the next state moves to another station, so a state followed
            // by a change, or the final state, opens none.
            if (leg == null && i + 1 < path.size() && path.get(i + 1) / 1000 != stationId) {
                leg = new RouteResultLeg();
                leg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Subway;
                leg.isOnLine = true;
                leg.line = line;
                leg.startLocation = new StationSearchResult(network.getStationName(stationId), (short) stationId, SearchableLocation.Type.STATION);
                leg.departureTime = new Date(time);
                int next = (int) (path.get(i + 1) / 1000);
                // For direction: if the next station comes later in the line's list, the leg heads
                // to the last listed station, otherwise to the first.
                leg.towardsStation = network.getStationName(indexOf(line, next) > indexOf(line, stationId) ? line.stations[line.stations.length - 1] : line.stations[0]);
                result.legs.add(leg);
            }
            // endLocation and arrivalTime are rewritten at each station, so they end up at the
            // leg's last station.
            if (leg != null) {
                leg.endLocation = new StationSearchResult(network.getStationName(stationId), (short) stationId, SearchableLocation.Type.STATION);
                leg.arrivalTime = new Date(time);
            }
        }
        // Riding 3 stops (6), changing (4) and riding 2 stops (4) gives 14 minutes.
        result.durationMinutes = (int) ((time - departure.getTime()) / 60000L);
        return result;
    }

    static long state(int stationId, Line line) {
        return stationId * 1000L + line.number;
    }

    static int indexOf(Line line, int stationId) {
        for (int i = 0; i < line.stations.length; i++) {
            if (line.stations[i] == stationId) {
                return i;
            }
        }
        // -1 when the station is not on the line.
        return -1;
    }

    static void relax(PriorityQueue<long[]> queue, Map<Long, Long> cost, Map<Long, Long> previous, long from, long to, long newCost) {
        Long old = cost.get(to);
        // Only a strictly cheaper cost replaces the old one, so the first path found at a given
        // cost is kept.
        if (old == null || newCost < old) {
            cost.put(to, newCost);
            previous.put(to, from);
            // Adds a new entry rather than updating the old one; the stale entry is dropped when
            // it is polled.
            queue.add(new long[]{newCost, to});
        }
    }
}
