/** Stand-in for the Baidu map SDK v2 MKShareUrlResult (a share-URL result; this app never asks for one). */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
