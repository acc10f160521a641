// Stand-in for the Baidu search SDK's DrivingRouteLine: the stand-in's route is the straight line between its ends.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

    private final PlanNode starting;
    private final PlanNode terminal;

    DrivingRouteLine(PlanNode starting, PlanNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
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
}
