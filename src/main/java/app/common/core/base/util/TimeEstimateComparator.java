/*
 * Orders UberManager time estimates by their estimate field, smallest first, for sorting pickup
 * options.
 */
package app.common.core.base.util;

import java.util.Comparator;

import uk.co.teldera.isubway.model.UberManager;

/**
 * Soonest pickup estimate first.
 */
public class TimeEstimateComparator implements Comparator<UberManager.TimeEstimate> {
    public final UberManager manager;

    public TimeEstimateComparator(UberManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(UberManager.TimeEstimate a, UberManager.TimeEstimate b) {
        // Integer.compare gives the order without the overflow that subtracting extreme values
        // could cause.
        return Integer.compare(a.estimate, b.estimate);
    }
}
