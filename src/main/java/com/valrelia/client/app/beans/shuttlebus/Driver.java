/*
 * Public-field, Serializable record of a driver on a route with car, rating, price and station
 * data. Unlike RouteDriver, its ids are Strings and most numbers are primitives defaulting to 0,
 * so an unset coordinate or price reads as 0 rather than null.
 */
package com.valrelia.client.app.beans.shuttlebus;

import java.io.Serializable;

/**
 * 线路司机
 * 
 *
 */

public class Driver implements Serializable
{
    public String  id; 
    public String  name = null;
    public double  longitude = 0d;
    public double  latitude = 0d;
    public String  brandName = null;
    public String  modelName = null;
    public String  plateNumber = null;
    public String  frontPicture = null;
    public String  sidePicture = null;
    public int     seatNumber = 0;
    public double  grade = 0d;
    public String  routeId = null;
    public String  routeName = null;
    public double  routePrice = 0d;
    public double  routeDistance = 0d;
    public String  beginStationId = null;
    public String  beginStationName = null;
    public double  beginStationLongitude = 0d;
    public double  beginStationLatitude = 0d;
    public String  endStationId = null;
    public String  endStationName = null;
    public double  endStationLongitude = 0d;
    public double  endStationLatitude = 0d;
    /**
     * Direction is the only boxed number here; it stays null until assigned, and its values are
     * not defined in this class.
     */
    public Short   direction;
}
