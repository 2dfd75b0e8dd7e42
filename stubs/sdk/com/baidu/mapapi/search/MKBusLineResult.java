/** Stand-in for the Baidu map SDK v2 MKBusLineResult (a bus line search result; this app never asks for one). */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
