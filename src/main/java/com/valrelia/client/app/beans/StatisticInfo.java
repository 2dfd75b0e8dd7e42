/*
 * Plain totals record: float amounts and int counts, paired for carpool and carry.
 */
package com.valrelia.client.app.beans;

public class StatisticInfo {
	public int id;
	public float carpoolExpense;
	public float carryIncome;
	public float carpoolReduce;
	public float carryReduce;
	public int carpoolTimes;
	public int carryTimes;
}
