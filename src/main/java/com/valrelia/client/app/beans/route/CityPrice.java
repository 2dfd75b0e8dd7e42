/*
 * Plain holder of one city's fare parameters (base distance and price, step distance and price,
 * ceiling, description), with public fields and no logic.
 */
package com.valrelia.client.app.beans.route;

/**
 * 城市价格
 * 
 *
 */

public class CityPrice
{
    public String cityName = null;            // 城市名
    public double baseDistance = 0d;          // 基础距离
    public double basePrice = 0d;             // 基础价格
    public double stepDistance = 0d;          // 每次增加距离
    public double stepPrice = 0d;             // 每次增加价格
    public double maxPrice = 0d;              // 最高上限
    public String description = null;         // 描述
}
