// Stand-in for the Baidu search SDK's DrivingRouteLine: the stand-in's route is the straight line between its ends.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

    private final PlanNode starting;
    private final PlanNode terminal;
    private final int distance;
    private final int duration;

    DrivingRouteLine(PlanNode starting, PlanNode terminal, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
    }

    public PlanNode getStarting() {
        return starting;
    }

    public PlanNode getTerminal() {
        return terminal;
    }

    /** The points the line passes through, start first. */
    public List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(starting.getLocation());
        points.add(terminal.getLocation());
        return points;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }
}
