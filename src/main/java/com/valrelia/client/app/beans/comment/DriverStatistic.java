package com.valrelia.client.app.beans.comment;

/**
 * 司机评价统计
 */
public class DriverStatistic {
}
