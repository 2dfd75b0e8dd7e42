/*
 * Serializable wrapper around a list of Route records; routeList is null until assigned, not
 * empty.
 */
package com.valrelia.client.app.beans.shuttlebus.array;

import com.valrelia.client.app.beans.route.Route;

import java.io.Serializable;
import java.util.List;

/**
 * 线路数组
 * 
 *
 */

public class RouteList implements Serializable
{
    public List<Route> routeList = null;
}
