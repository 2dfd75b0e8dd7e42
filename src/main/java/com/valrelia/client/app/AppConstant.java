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
}
