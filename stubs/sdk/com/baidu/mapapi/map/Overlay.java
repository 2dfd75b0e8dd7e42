/** Stand-in for the Baidu map SDK v2 Overlay: something the MapView holds in its overlay list. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
