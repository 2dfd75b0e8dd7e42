package com.valrelia.client.app.activity.base;

/**
 * 通勤订单页面的基类
 */
public class CommuteOrderBase extends BaseActivity {
}
