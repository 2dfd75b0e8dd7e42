/*
 * Mutable, Serializable bean that flattens one driver, the route they serve, that route's stations
 * and their car into a single record, alongside the driver's own position and rating. Route and
 * station data are copied in as plain fields rather than referring to a Route object. A
 * RouteDriver can therefore carry values that differ from a Route with the same routeId, and
 * nothing here keeps them in step. Every field is boxed and starts at null, and setters store what
 * they receive without checks, so unboxing an unset field throws NullPointerException. DriverList
 * carries these records as a list.
 */
package com.valrelia.client.app.beans.route;

import java.io.Serializable;

/**
 * 路线司机
 * 
 *
 */

public class RouteDriver implements Serializable
{
    /**
     * The driver id is a Long, while routeId below is an Integer like Route.getId(), so the two
     * kinds of id cannot be compared directly.
     */
    private Long    id = null;                                  // 司机ID
    private String  name = null;                                // 姓名
    /**
     * These are the driver's own coordinates, separate from the start and end station coordinates
     * further down.
     */
    private Double  longitude = null;                           // 经度
    private Double  latitude = null;                            // 纬度
    /**
     * No range is enforced on the rating; any Double, or null, is kept.
     */
    private Double  star = null;                                // 星级
    private Integer routeId = null;                             // 路线ID
    private String  routeName = null;                           // 路线名
    /**
     * The route's length and the driver's distance are separate values, and neither is computed
     * here from the coordinates.
     */
    private Double  routeDistance = null;                       // 路线距离
    private Double  distance = null;                            // 司机距离
    /**
     * The four amount fields are independent: the class does not keep lowest ≤ middle ≤ highest,
     * nor tie routeAmount to any of them.
     */
    private Double  routeAmount = null;                         // 路线额
    private Double  routeLowestAmount = null;                   // 最低价格
    private Double  routeMiddleAmount = null;                   // 中间价格
    private Double  routeHighestAmount = null;                  // 最高价格
    /**
     * Station ids are boxed Integers as in Route, so compare them with equals rather than ==,
     * which only matches reliably for small cached values.
     */
    private Integer bstationId = null;                          // 始点站ID
    private String  bstationName = null;                        // 始点站名
    private Double  bstationLongitude = null;                   // 始点站经度
    private Double  bstationLatitude = null;                    // 始点站纬度
    private Integer estationId = null;                          // 终点站ID
    private String  estationName = null;                        // 终点站名
    private Double  estationLongitude = null;                   // 终点站经度
    private Double  estationLatitude = null;                    // 终点站纬度
    private Integer brandId = null;                             // 车品牌ID
    private String  brandName = null;                           // 车品牌名
    private Integer modelId = null;                             // 车型号ID
    private String  modelName = null;                           // 车型号名
    /**
     * The picture is an opaque String; whether it holds a path or another reference is not defined
     * here.
     */
    private Long    carId = null;                               // 车ID
    private String  carPicture = null;                          // 车图片
    private String  plateNumber = null;                         // 车牌
    /**
     * No check keeps leftNumber between 0 and seatNumber. Seats taken is seatNumber - leftNumber
     * once both are known non-null; for example, 4 seats with 1 left gives 3.
     */
    private Short   seatNumber = null;                          // 座位数
    private Short   leftNumber = null;                          // 余座数

    public Long getId()
    {
        return id;
    }
    
    public void setId(Long id)
    {
        this.id = id;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public Double getLongitude()
    {
        return longitude;
    }
    
    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }
    
    public Double getLatitude()
    {
        return latitude;
    }
    
    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }
    
    public Double getStar()
    {
        return star;
    }
    
    public void setStar(Double star)
    {
        this.star = star;
    }

    public Integer getRouteId()
    {
        return routeId;
    }

    public void setRouteId(Integer routeId)
    {
        this.routeId = routeId;
    }

    public String getRouteName()
    {
        return routeName;
    }

    public void setRouteName(String routeName)
    {
        this.routeName = routeName;
    }

    public Double getRouteDistance()
    {
        return routeDistance;
    }

    public void setRouteDistance(Double routeDistance)
    {
        this.routeDistance = routeDistance;
    }

    /**
     * Returns the driver-level distance, not routeDistance; both getters return Double, so
     * swapping them compiles silently.
     */
    public Double getDistance()
    {
        return distance;
    }
    
    public void setDistance(Double distance)
    {
        this.distance = distance;
    }
    
    public Double getRouteAmount()
    {
        return routeAmount;
    }
    
    public void setRouteAmount(Double routeAmount)
    {
        this.routeAmount = routeAmount;
    }
    
    /**
     * Returns null, not 0.0, when no lowest amount has been set.
     */
    public Double getRouteLowestAmount()
    {
        return routeLowestAmount;
    }

    public void setRouteLowestAmount(Double routeLowestAmount)
    {
        this.routeLowestAmount = routeLowestAmount;
    }

    public Double getRouteMiddleAmount()
    {
        return routeMiddleAmount;
    }

    public void setRouteMiddleAmount(Double routeMiddleAmount)
    {
        this.routeMiddleAmount = routeMiddleAmount;
    }

    public Double getRouteHighestAmount()
    {
        return routeHighestAmount;
    }

    public void setRouteHighestAmount(Double routeHighestAmount)
    {
        this.routeHighestAmount = routeHighestAmount;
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
    
    public Integer getBrandId()
    {
        return brandId;
    }
    
    public void setBrandId(Integer brandId)
    {
        this.brandId = brandId;
    }
    
    public String getBrandName()
    {
        return brandName;
    }
    
    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }
    
    public Integer getModelId()
    {
        return modelId;
    }
    
    public void setModelId(Integer modelId)
    {
        this.modelId = modelId;
    }
    
    public String getModelName()
    {
        return modelName;
    }
    
    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }
    
    public Long getCarId()
    {
        return carId;
    }
    
    public void setCarId(Long carId)
    {
        this.carId = carId;
    }
    
    public String getCarPicture()
    {
        return carPicture;
    }
    
    public void setCarPicture(String carPicture)
    {
        this.carPicture = carPicture;
    }
    
    public String getPlateNumber()
    {
        return plateNumber;
    }
    
    public void setPlateNumber(String plateNumber)
    {
        this.plateNumber = plateNumber;
    }
    
    public Short getSeatNumber()
    {
        return seatNumber;
    }
    
    public void setSeatNumber(Short seatNumber)
    {
        this.seatNumber = seatNumber;
    }
    
    public Short getLeftNumber()
    {
        return leftNumber;
    }
    
    /**
     * Stores the value without comparing it to seatNumber, so a count above capacity or below zero
     * is kept as given.
     */
    public void setLeftNumber(Short leftNumber)
    {
        this.leftNumber = leftNumber;
    }
}
