/** Stand-in for the Baidu map SDK v2 MKWalkingRouteResult (a walking route search result; this app never asks for one). */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
