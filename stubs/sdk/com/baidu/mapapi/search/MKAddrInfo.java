/** Stand-in for the Baidu map SDK v2 MKAddrInfo (a geocoding result; this app never asks for one). */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
