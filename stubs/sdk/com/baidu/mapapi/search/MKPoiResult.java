/** Stand-in for the Baidu map SDK v2 MKPoiResult (a POI search result; this app never asks for one). */
package com.baidu.mapapi.search;

public class MKPoiResult {
}
