/*
 * Wraps a List of Station, which stays null until assigned.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.route.Station;

import java.util.List;

public class StationList {
	// 站点列表
	public List<Station> stationList;
}
