package com.valrelia.client.app;

/**
 * 应用常量
 */
public class AppConstant {

    /** 上报位置类型：启动 */
    public static final short REPORT_POSITION_TYPE_START = 1;
    /** 上报位置类型：空闲（无订单或订单已结束） */
    public static final short REPORT_POSITION_TYPE_DRIVER_START_WORK = 2;
    /** 上报位置类型：等待上车 */
    public static final short REPORT_POSITION_TYPE_BEFORE_TAKE_CAR = 3;
    /** 上报位置类型：搭乘中 */
    public static final short REPORT_POSITION_TYPE_IN_TAKE_CAR = 4;

    /** 应用内广播的权限（签名级，见 AndroidManifest.xml）：收发应用内广播都带上它，别的应用收发不了 */
    public static final String BROADCAST_PERMISSION = "com.valrelia.client.app.permission.BROADCAST";
}
