/*
 * Mutable, Serializable bean for one route within a city: its start and end stations with
 * coordinates, the route running the opposite way, status, distance, driver count and an estimated
 * amount. Every field is a boxed type initialised to null, so each getter returns null until the
 * matching setter runs. A caller that unboxes an unset value, such as assigning getDistance() to a
 * double, throws NullPointerException. Setters store what they receive without checks, and there
 * is no equals or hashCode, so two instances compare by identity.
 */
package com.valrelia.client.app.beans.route;

import java.io.Serializable;

/**
 * 路线信息
 * 
 *
 */

public class Route implements Serializable
{
    private Integer     id = null;                              // 路线ID
    private Integer     cityId = null;                          // 城市ID
    private String      cityName = null;                        // 城市名
    private Integer     bstationId = null;                      // 起点站ID
    private String      bstationName = null;                    // 起点站名
    /**
     * Longitude and latitude are separate boxed Doubles, and either may be null independently of
     * the other, so check both before using a station position.
     */
    private Double      bstationLongitude = null;               // 起点站经度
    private Double      bstationLatitude = null;                // 起点站纬度
    private Integer     estationId = null;                      // 终点站ID
    private String      estationName = null;                    // 终点站名
    private Double      estationLongitude = null;               // 终点站经度
    private Double      estationLatitude = null;                // 终点站纬度
    /**
     * Both the id and the name of the opposite route are held here; nothing keeps them consistent
     * with each other or with that route's own record.
     */
    private Integer     oppositeId = null;                      // 对向路线ID
    private String      oppositeName = null;                    // 对向路线名
    private String      name = null;                            // 路线名
    /**
     * Status values are opaque here: the class stores whatever Short it is given and defines no
     * codes.
     */
    private Short       status = null;                          // 状态
    private Double      distance = null;                        // 距离
    private Integer     driverCount = null;                     // 司机数
    /**
     * The estimate is stored as given; nothing in this class derives it from distance or from
     * CityPrice.
     */
    private Double      amount = null;                          // 预估金额

    public Integer getId()
    {
        return id;
    }
    
    public void setId(Integer id)
    {
        this.id = id;
    }
    
    public Integer getCityId()
    {
        return cityId;
    }
    
    public void setCityId(Integer cityId)
    {
        this.cityId = cityId;
    }
    
    public String getCityName()
    {
        return cityName;
    }
    
    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }
    
    public Integer getBstationId()
    {
        return bstationId;
    }
    
    public void setBstationId(Integer bstationId)
    {
        this.bstationId = bstationId;
    }
    
    public String getBstationName()
    {
        return bstationName;
    }
    
    public void setBstationName(String bstationName)
    {
        this.bstationName = bstationName;
    }
    
    public Double getBstationLongitude()
    {
        return bstationLongitude;
    }
    
    public void setBstationLongitude(Double bstationLongitude)
    {
        this.bstationLongitude = bstationLongitude;
    }
    
    public Double getBstationLatitude()
    {
        return bstationLatitude;
    }
    
    public void setBstationLatitude(Double bstationLatitude)
    {
        this.bstationLatitude = bstationLatitude;
    }
    
    public Integer getEstationId()
    {
        return estationId;
    }
    
    public void setEstationId(Integer estationId)
    {
        this.estationId = estationId;
    }
    
    public String getEstationName()
    {
        return estationName;
    }
    
    public void setEstationName(String estationName)
    {
        this.estationName = estationName;
    }
    
    public Double getEstationLongitude()
    {
        return estationLongitude;
    }
    
    public void setEstationLongitude(Double estationLongitude)
    {
        this.estationLongitude = estationLongitude;
    }
    
    public Double getEstationLatitude()
    {
        return estationLatitude;
    }
    
    public void setEstationLatitude(Double estationLatitude)
    {
        this.estationLatitude = estationLatitude;
    }
    
    public Integer getOppositeId()
    {
        return oppositeId;
    }
    
    public void setOppositeId(Integer oppositeId)
    {
        this.oppositeId = oppositeId;
    }
    
    public String getOppositeName()
    {
        return oppositeName;
    }
    
    public void setOppositeName(String oppositeName)
    {
        this.oppositeName = oppositeName;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public Short getStatus()
    {
        return status;
    }
    
    public void setStatus(Short status)
    {
        this.status = status;
    }
    
    /**
     * Returns the boxed value, so null means not set rather than zero.
     */
    public Double getDistance()
    {
        return distance;
    }
    
    public void setDistance(Double distance)
    {
        this.distance = distance;
    }
    
    /**
     * Null and 0 stay distinct: an unset count is never replaced by zero.
     */
    public Integer getDriverCount()
    {
        return driverCount;
    }
    
    public void setDriverCount(Integer driverCount)
    {
        this.driverCount = driverCount;
    }
    
    public Double getAmount()
    {
        return amount;
    }
    
    /**
     * Accepts null, which puts the estimate back in its initial unset state.
     */
    public void setAmount(Double amount)
    {
        this.amount = amount;
    }
}
