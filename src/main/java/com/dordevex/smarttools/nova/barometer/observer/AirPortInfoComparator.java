/*
 * Orders AirPortInfo objects by handing both to TaskScheduler.compareByDistance; the private
 * constructor leaves INSTANCE as the one shared, stateless comparator.
 */
package com.dordevex.smarttools.nova.barometer.observer;

import com.dordevex.smarttools.nova.barometer.model.AirPortInfo;

import java.util.Comparator;

public final class AirPortInfoComparator implements Comparator {
    public static final AirPortInfoComparator INSTANCE = new AirPortInfoComparator();

    private AirPortInfoComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // The raw Comparator signature means any element that is not an AirPortInfo fails here
        // with ClassCastException.
        return TaskScheduler.compareByDistance((AirPortInfo) first, (AirPortInfo) second);
    }
}
