/*
 * Wrapper holding a list of RouteDriver records; the list starts null, so check it before
 * iterating.
 */
package com.valrelia.client.app.beans.shuttlebus.array;

import com.valrelia.client.app.beans.route.RouteDriver;

import java.util.List;

/**
 * 汽车司机数组
 * 
 *
 */

public class DriverList
{
    public List<RouteDriver> driverList = null;
}
