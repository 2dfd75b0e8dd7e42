/*
 * Serializable passenger profile with name, sex (1 for male), phone and city id. Fields start null
 * and are boxed, so absent values stay null.
 */
package com.valrelia.client.app.beans.passenger;

import java.io.Serializable;

/**
 * 乘客信息
 */
public class Passenger implements Serializable {
    private String name = null;     // 姓名
    private Short sex = null;       // 性别：1 男
    private String phone = null;    // 手机号
    private String cityId = null;   // 城市id

    public String getName() {
        return name;
    }

    public Short getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }
}
