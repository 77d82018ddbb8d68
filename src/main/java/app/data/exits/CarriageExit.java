package app.data.exits;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The carriage to ride in for a change or for some exits of a station.
 */
public class CarriageExit {
    public int carriageNumber;
    public int boardingStationId;
    public ArrayList<ExitDetail> exitDetails = new ArrayList<>();

    /** Equal when both describe the same carriage and exits. */
    @Override
    public boolean equals(Object o) {
        // boardingStationId is left out, so the same carriage and exits count as equal from
        // different boarding stations. hashCode uses the same two fields to stay consistent.
        return o instanceof CarriageExit && ((CarriageExit) o).carriageNumber == carriageNumber && ((CarriageExit) o).exitDetails.equals(exitDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hash(carriageNumber, exitDetails);
    }
}
