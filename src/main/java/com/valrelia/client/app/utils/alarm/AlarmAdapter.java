/*
 * Schedules and cancels AlarmManager alarms for a PendingIntent, either relative to elapsed time
 * since boot or at an absolute wall-clock time. Every scheduling method does nothing unless both
 * context and operation are non-null. It then cancels that same operation first, so a new call
 * replaces any earlier alarm for it rather than adding a second one.
 */
package com.valrelia.client.app.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.valrelia.client.app.EDJApp;

public class AlarmAdapter {

	/**
	 * Fetched once at class load from the application instance, so that instance must exist before
	 * this class is first used.
	 */
	static AlarmManager sAlarmManager = (AlarmManager) EDJApp.getInstance()
			.getSystemService(Context.ALARM_SERVICE);

	public void set(Context context, long delayMillis, PendingIntent operation) {
		if (context != null && operation != null) {
			cancel(operation);
			sAlarmManager.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + delayMillis, operation);
		}
	}

	public void setRct(Context context, long delayMillis, PendingIntent operation) {
		if (context != null && operation != null) {
			cancel(operation);
			sAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + delayMillis, operation);
		}
	}

	public void setRepeating(Context context, long delayMillis,
							 long intervalMillis, PendingIntent operation) {
		if (context != null && operation != null) {
			cancel(operation);
			sAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + delayMillis,
					intervalMillis, operation);
		}
	}

	public void setRepeatingRct(Context context, long delayMillis,
								long intervalMillis, PendingIntent operation) {
		if (context != null && operation != null) {
			cancel(operation);
			sAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + delayMillis,
					intervalMillis, operation);
		}
	}

	/**
	 * Unlike the other methods, time is an absolute epoch time in milliseconds, not a delay.
	 */
	public void setRctWakeUp(Context context, long time, PendingIntent operation) {
		if (context != null && operation != null) {
			cancel(operation);
			sAlarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
		}
	}

	public void cancel(PendingIntent operation) {
		sAlarmManager.cancel(operation);
	}
}
