/*
 * Changes setRct so short delays use a non-waking alarm.
 */
package com.valrelia.client.app.utils.alarm;

import android.app.PendingIntent;
import android.content.Context;

public class AlarmCustomAdapter extends AlarmAdapter {

	/**
	 * 如果 delayMillis 小于 5 分钟，则用 set 发送，否则用父类的 setRct
	 */
	@Override
	public void setRct(Context context, long delayMillis,
					   PendingIntent operation) {

		// The limit is 300000 ms: a 120000 ms delay uses set, while a 600000 ms delay uses the
		// waking setRct.
		if (delayMillis < 5 * 60 * 1000) {

			super.set(context, delayMillis, operation);

		} else {

			super.setRct(context, delayMillis, operation);
		}
	}

}
