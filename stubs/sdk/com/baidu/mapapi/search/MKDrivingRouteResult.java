/** Stand-in for the Baidu map SDK v2 MKDrivingRouteResult: one plan from start to end. */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
    private MKPlanNode start;
    private MKPlanNode end;
    private MKRoutePlan plan;

    MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
        this.start = start;
        this.end = end;
        this.plan = plan;
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }

    /** Only plan 0 exists. */
    public MKRoutePlan getPlan(int index) {
        return plan;
    }
}
